/*
 * Wraps every layout passed to setContentView(int) under a shared title bar and keeps references
 * to its back icon, title text and right icon. The setters act on those references and do nothing
 * until setContentView(int) has run, because the fields stay null before that.
 */
package com.meldalin.app.mvp.view.activity;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldalin.app.R;
import com.meldalin.app.base.BaseActivity;
import com.meldalin.app.mvp.presenter.MvpBasePresenter;

/**
 * 带标题栏的Activity基类。setContentView(int)把标题栏(layout_toolbar)和页面布局放进同一个竖直容器，
 * 所以ButterKnife.bind(this)也能绑定到标题栏里的控件（如right_imageView）。
 */
public abstract class BaseToolbarActivity<P extends MvpBasePresenter> extends BaseActivity<P> {

    private ImageView navigationImageView;
    private TextView titleTextView;
    private ImageView rightImageView;

    @Override
    public void setContentView(int layoutResID) {
        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflating with the parent but attachToRoot false keeps the layout params from the XML
        // root, and the view is added once, by the next line.
        View toolbarView = inflater.inflate(R.layout.layout_toolbar, rootLayout, false);
        rootLayout.addView(toolbarView);
        View contentView = inflater.inflate(layoutResID, rootLayout, false);
        // 页面内容占满标题栏以下的剩余高度
        rootLayout.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        super.setContentView(rootLayout);

        navigationImageView = toolbarView.findViewById(R.id.navigation_imageView);
        titleTextView = toolbarView.findViewById(R.id.title_textView);
        rightImageView = toolbarView.findViewById(R.id.right_imageView);
        // 默认返回键关闭页面，可由setNavigationOnClickListener替换
        navigationImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * A String overload beside Activity's setTitle(CharSequence); calls with a String argument
     * pick this one and write into the custom title view instead of the window title.
     */
    public void setTitle(String title) {
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
    }

    /**
     * 传null隐藏返回图标
     */
    public void setNavigationIcon(Drawable icon) {
        if (navigationImageView != null) {
            if (icon == null) {
                navigationImageView.setVisibility(View.GONE);
            } else {
                navigationImageView.setImageDrawable(icon);
                navigationImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setNavigationOnClickListener(View.OnClickListener listener) {
        if (navigationImageView != null) {
            // Replaces the default listener that calls finish; passing null leaves the icon with
            // no click action.
            navigationImageView.setOnClickListener(listener);
        }
    }

    public void showRightImageView(boolean show) {
        if (rightImageView != null) {
            // GONE also frees the icon's space in the title bar layout.
            rightImageView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
