/*
 * Converts dp to pixels with the display density, adding 0.5 before truncation so positive results
 * round to nearest: 10dp at density 2.75 gives 28.
 */
package com.meldalin.app.utils;

import android.content.Context;

/**
 * Description:尺寸换算工具类
 */
public class DensityUtils {

    /**
     * dp转px，四舍五入
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
