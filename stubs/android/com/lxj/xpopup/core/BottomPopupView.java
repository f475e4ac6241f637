// Stand-in for XPopup (com.lxj.xpopup): BottomPopupView, a popup shown full width at the bottom.
package com.lxj.xpopup.core;

import android.content.Context;

/**
 * No slide-in or drag-down dismissal here, unlike XPopup.
 */
public abstract class BottomPopupView extends BasePopupView {
    public BottomPopupView(Context context) {
        super(context);
    }
}
