/*
 * Reads the screen size in pixels from the display metrics.
 */
package com.welverex.majiabao.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 设备信息。
 */
public class SystemUtils {

    /**
     * 屏幕宽高（px）
     */
    public static int[] getDeviceWh(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width sits at index 0 and height at index 1.
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
