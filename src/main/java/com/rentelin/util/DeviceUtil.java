/*
 * Converts between dp, sp and pixels using the display metrics of the context's resources, and
 * reports the screen size in pixels. Each conversion rounds by adding 0.5 before truncating to
 * int.
 */
package com.rentelin.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与单位换算
 */
public class DeviceUtil {

    /**
     * dp转px，四舍五入
     */
    public static int dip2px(Context context, double dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Example: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5. The +0.5 only
        // rounds correctly for non-negative results.
        return (int) (dpValue * density + 0.5f);
    }

    /**
     * px转dp，四舍五入
     */
    public static int px2dip(Context context, float pxValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / density + 0.5f);
    }

    /**
     * sp转px，用于Paint字体大小
     */
    public static int sp2px(Context context, float spValue) {
        // Uses scaledDensity, which includes the user's font scale, unlike dip2px.
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scaledDensity + 0.5f);
    }

    /**
     * 屏幕宽度(px)
     */
    public static int getWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * 屏幕高度(px)
     */
    public static int getHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
