/*
 * Feeds a RecyclerView with activity entries: each row uses the layout id given at construction,
 * shows the entry's small image and reports taps through an OnItemClickListener. The caller
 * supplies the list and the listener through the setters. The list is kept by reference, and no
 * notify call is made here, so the caller must refresh the view after setting a new list.
 */
package com.meldalin.app.mvp.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meldalin.app.R;
import com.meldalin.app.mvp.bean.ActivityInfoData;
import com.meldalin.app.utils.AppUtils;

import java.util.List;

public class BusinessListAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private Context mContext;
    private int layoutId;
    private List<ActivityInfoData.ActivityInfoBean> activityData;
    private OnItemClickListener onItemClickListener;

    public BusinessListAdapter(Context context, int layoutId) {
        this.mContext = context;
        this.layoutId = layoutId;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return BaseViewHolder.createViewHolder(mContext, parent, layoutId);
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, final int position) {
        // The list must be set before binding; while it is null getItemCount returns 0, so no row
        // is bound.
        final ActivityInfoData.ActivityInfoBean data = activityData.get(position);
        AppUtils.loadPic(mContext, data.getActivityImgLittle(), (ImageView) holder.getView(R.id.activity_imageView), R.drawable.img_default_three, R.drawable.img_default_three);
        // The listener is replaced on every bind, so a recycled row reports the position it is
        // showing now, not the one it showed before.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps made before a listener is set are dropped.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(holder.getConvertView(), position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return activityData == null ? 0 : activityData.size();
    }

    public void setActivityData(List<ActivityInfoData.ActivityInfoBean> activityData) {
        this.activityData = activityData;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
