/*
 * Popup shown at the end of an order that renders a share message given as HTML into
 * share_textView.
 */
package com.meldalin.app.common;

import android.app.Activity;
import android.os.Build;
import android.text.Html;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meldalin.app.R;

public class OrderDetailActivityWindow extends BasePopWindow {

    @BindView(R.id.share_textView)
    TextView shareTextView;

    public OrderDetailActivityWindow(Activity context) {
        super(context);
    }

    @Override
    protected void init() {
        setContentView(R.layout.popupwindow_order_over);
        // Binding must follow setContentView, because getContentView is null before it.
        ButterKnife.bind(this,getContentView());
    }

    public void setShareTextView(String shareText) {
        CharSequence htmlText;
        //适配android 7.0  fromhtml
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            // Android N and later take a flags argument; FROM_HTML_MODE_LEGACY matches the
            // behaviour of the older single-argument call.
            htmlText = Html.fromHtml(shareText, Html.FROM_HTML_MODE_LEGACY);
        }else{
            htmlText = Html.fromHtml(shareText);
        }

        shareTextView.setText(htmlText);
    }
}
