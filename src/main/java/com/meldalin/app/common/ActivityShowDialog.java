/*
 * Dialog that shows a promotional image and opens its linked page. The dialog only appears once
 * Glide delivers the image, so a failed load shows nothing. Tapping the image closes the dialog
 * and starts WebViewActivity with the item's H5 address, and the close icon only dismisses it.
 */
package com.meldalin.app.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.meldalin.app.R;
import com.meldalin.app.mvp.bean.ActivityInfoData;
import com.meldalin.app.mvp.view.activity.WebViewActivity;

public class ActivityShowDialog extends Dialog{
    private Context context;
    private ImageView picImageView;

    public ActivityShowDialog(Context context) {
        // The normalDialog style sets the window look; the layout params below make the content
        // full width.
        super(context, R.style.normalDialog);
        this.context = context;
        init();
    }

    private void init(){
        // Inflated with a null parent, so the size comes from the params passed to setContentView.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.activity_dailog,null);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(dialogView,lp);
        picImageView = dialogView.findViewById(R.id.pic_imageView);
        dialogView.findViewById(R.id.close_imageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void loadPic(final ActivityInfoData.ActivityInfoBean activityInfoBean){
        // RESULT caches the decoded, transformed image on disk rather than the source bytes.
        Glide.with(context).load(activityInfoBean.getActivityImg()).diskCacheStrategy(DiskCacheStrategy.RESULT).into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                picImageView.setBackgroundDrawable(resource);
                // show is called from inside the load callback, so the dialog is displayed only
                // after the picture is ready.
                show();
            }
        });

        // A listener is set on every loadPic call, replacing the previous one, so a tap opens the
        // most recently loaded item's page.
        picImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The cast requires the dialog to have been built with an Activity context.
                WebViewActivity.show((Activity) context,activityInfoBean.getActivityH5());
            }
        });
    }

}
