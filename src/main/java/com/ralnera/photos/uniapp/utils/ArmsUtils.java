/*
 * Reads the screen height and converts dp to px from the context's display metrics.
 */
package com.ralnera.photos.uniapp.utils;

import android.content.Context;

public class ArmsUtils {
    // 屏幕高度(px)
    public static int getScreenHeidth(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds: 10 dp at density 2.75 is 27.5, which gives 28.
        return (int) (dpValue * scale + 0.5f);
    }
}
