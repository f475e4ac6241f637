// Stand-in for AndroidPicker (cn.qqtheme.framework, 1.5.x): ConvertUtils, only the member this app
// calls.
package cn.qqtheme.framework.util;

import android.content.Context;

public final class ConvertUtils {

    private ConvertUtils() {
    }

    /** dp 转 px */
    public static int toPx(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
