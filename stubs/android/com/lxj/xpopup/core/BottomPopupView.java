// Stand-in for XPopup (com.lxj.xpopup): BottomPopupView, a BasePopupView shown full width at the
// bottom of the screen. Only the members this app calls.
package com.lxj.xpopup.core;

import android.content.Context;

/**
 * 在底部显示的弹窗
 */
public class BottomPopupView extends BasePopupView {

    public BottomPopupView(Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return 0;
    }
}
