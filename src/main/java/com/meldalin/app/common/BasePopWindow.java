/*
 * Base for bottom-sheet style popups. It builds a full-width focusable PopupWindow around
 * popwindow_base, a root layout holding a tap-to-close background view and a container. It also
 * calls the subclass init() as the last step of construction. Because init() runs before the
 * subclass constructor body, subclass field initializers run after it and would overwrite anything
 * init() assigned. Subclasses add their own layout through setContentView and reach its views with
 * $ or getContentView.
 */
package com.meldalin.app.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.meldalin.app.R;
import com.meldalin.app.utils.AppUtils;

/**
 * 封装PopupWindow，使用自定义window布局
 * <p>
 * 底部入场，点击外面，返回键退出
 */
public abstract class BasePopWindow {
    protected Context mContext;
    /**
     * Protected so subclasses can adjust the window, and is also exposed through getPopWindow.
     */
    protected PopupWindow mPopupWindow;
    private View mContentView; // 内容布局
    private View mAnchor;

    private ViewGroup mRootView;
    private FrameLayout mFlContainer;
    private View mVBackground; // 外层背景View

    public BasePopWindow(Context context) {
        this.mContext = context;

        // Full screen width, height wrapping the root layout.
        mPopupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // An ARGB colour whose alpha is about half, giving a dimmed half-transparent backdrop.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x7f000000));
        // Focus lets the popup receive the back key, which dismisses it.
        mPopupWindow.setFocusable(true); // 设置焦点
        mPopupWindow.setOutsideTouchable(true);

        // 设置布局动画
        mRootView = (ViewGroup) View.inflate(mContext, R.layout.popwindow_base, null);
        // The root layout is the window content; subclass layouts go into its fl_container child.
        mPopupWindow.setContentView(mRootView);

        // The Y offset runs from 1 to 0 of the parent's height, so the content slides up from one
        // full height below into place over 200 ms.
        Animation animation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_PARENT, 1,
                Animation.RELATIVE_TO_PARENT, 0);
        animation.setDuration(200);
        mRootView.setAnimation(animation);

        mFlContainer = mRootView.findViewById(R.id.fl_container);
        mVBackground = mRootView.findViewById(R.id.v_window_background);

        // Tapping the background view outside the content closes the popup through the shared
        // listener.
        mVBackground.setOnClickListener(mOnClickListener);

        // Called last so mFlContainer exists when the subclass calls setContentView.
        init();
    }

    public void show(View anchor) {
        mAnchor = anchor;
        try {
            // The popup is placed at the top, shifted down by the status-bar height; the cast
            // needs an Activity context, and any exception is printed and swallowed so a failed
            // show does not crash.
            mPopupWindow.showAtLocation(mAnchor, Gravity.TOP, 0, AppUtils.getStatusHeight((Activity) mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        try {
            mPopupWindow.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call adds another child to the container, and mContentView keeps only the latest one.
     */
    public void setContentView(int layoutId) {
        mContentView = View.inflate(mContext, layoutId, null);
        mFlContainer.addView(mContentView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    }


    /*----------------- 供子类使用 -----------*/

    /**
     * 查找mContentView中的组件
     */
    protected <T extends View> T $(int id) {
        // Only valid after setContentView, since mContentView is null before it.
        return mContentView.findViewById(id);
    }

    protected abstract void init();


    /*-------------- 对外开放组件 ----------------------*/
    public PopupWindow getPopWindow() {
        return mPopupWindow;
    }

    /**
     * 获取显示布局
     */
    public View getContentView() {
        // Null until a subclass has called setContentView.
        return mContentView;
    }

    /**
     * This field initializer runs before the constructor body, so the listener already exists when
     * the constructor attaches it.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismiss();
        }
    };
}
