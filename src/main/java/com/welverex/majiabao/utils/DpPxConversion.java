/*
 * Converts dp to pixels using the display density.
 */
package com.welverex.majiabao.utils;

import android.content.Context;

/**
 * dp 与 px 换算。
 */
public class DpPxConversion {

    private static DpPxConversion instance;

    public static synchronized DpPxConversion getInstance() {
        if (instance == null) {
            instance = new DpPxConversion();
        }
        return instance;
    }

    public int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to nearest: 10 dp at density 2.75 gives 27.5 +
        // 0.5, so 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
