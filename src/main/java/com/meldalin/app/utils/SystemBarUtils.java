/*
 * Sizes and colours the status bar across API levels. On KitKat it makes the bar translucent,
 * draws a tinted view behind it through SystemBarTintManager and pads the layout root by the bar
 * height. From Lollipop on it sets the window's status bar colour directly. One static flag, set
 * through setContainStatus, decides whether the Lollipop path keeps the translucent-status flag,
 * so it must be set before tintSystemBar and it then applies to every activity. Below KitKat only
 * getStatusBarHeight does anything.
 */
package com.meldalin.app.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * Description:系统栏工具类
 */
@SuppressLint("InlinedApi")
public class SystemBarUtils {
    /**
     * Shared by all activities; false by default and read only by the Lollipop branch of
     * tintSystemBar.
     */
    private static boolean isContainStatus = false;

    /**
     * 获取状态栏高度
     *
     * @param activity
     * @return
     */
    public static int getStatusBarHeight(Activity activity) {
        // A tint manager is built here only to read the bar height from its config.
        SystemBarTintManager tintManager = new SystemBarTintManager(activity);
        SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
        return config.getStatusBarHeight();
    }

    /**
     * 修改状态栏颜色，沉浸式状态栏
     *
     * @param activity
     * @param colorRes
     */
    @SuppressWarnings("deprecation")
    public static void tintSystemBar(Activity activity, int colorRes) {
        if (enableTransStatusBar()) {
            try {
                // Exactly API 19 takes this branch; API 20 passes the outer check but fails both
                // inner tests, so nothing changes there.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                    // 透明状态栏
                    translucentStatusBar(activity);
                    // 创建状态栏的管理实例
                    SystemBarTintManager tintManager = new SystemBarTintManager(activity);
                    // 激活状态栏设置
                    tintManager.setStatusBarTintEnabled(true);
                    // 设置一个颜色给系统栏
                    tintManager.setStatusBarTintResource(colorRes);
                    // 获取系统栏配置
                    SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
                    ViewGroup contentLayout = activity.findViewById(android.R.id.content);
                    // The first child of the content frame is the activity's root view, and it is
                    // absent until a content view is set, hence the null check.
                    View view = contentLayout.getChildAt(0);
                    if (view != null) {
                        try {
                            int statusBarHeight = config.getStatusBarHeight();
                            // This replaces all four paddings, so left, right and bottom become 0
                            // and top equals the bar height.
                            view.setPadding(0, statusBarHeight, 0, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = activity.getWindow();
                    // setStatusBarColor only takes effect while this flag is set.
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    // True keeps the translucent-status flag so content can lay out beneath the
                    // bar; false clears it.
                    if (isContainStatus)
                        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    else
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    // colorRes must be a colour resource id; a bad id throws into the catch below,
                    // leaving only the flags above applied.
                    window.setStatusBarColor(activity.getResources().getColor(colorRes));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 安卓4.4以上支持沉浸式状态栏
     *
     * @return
     */
    public static boolean enableTransStatusBar() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * 使状态栏透明
     *
     * @param activity
     */
    public static void translucentStatusBar(Activity activity) {
        // A null activity is ignored.
        if (activity == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Devices whose manufacturer string matches this literal, ignoring case, get the
            // translucent flag instead of the transparent-colour route.
            if ("HUAWEI".equalsIgnoreCase(Build.MANUFACTURER)) {
                Window win = activity.getWindow();
                WindowManager.LayoutParams winParams = win.getAttributes();
                final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                // OR-ing into the current flags keeps the other flags, and setAttributes applies
                // the change.
                winParams.flags |= bits;
                win.setAttributes(winParams);
            } else {
            /* l、L、M */
                Window window = activity.getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // LAYOUT_FULLSCREEN lets content draw under the bar, and LAYOUT_STABLE keeps the
                // insets fixed as system bars show and hide.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // A transparent colour together with the draws-background flag lets content show
                // through the bar.
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            Window win = activity.getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
            win.setAttributes(winParams);
        }
    }

    public static void setContainStatus(boolean isContainStatus) {
        SystemBarUtils.isContainStatus = isContainStatus;
    }

}
