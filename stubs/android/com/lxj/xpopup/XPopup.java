// Stand-in for XPopup (com.lxj.xpopup): XPopup.Builder, the options this app sets and asCustom.
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;

public class XPopup {
    public static class Builder {
        private boolean destroyOnDismiss, moveUpToKeyboard = true;

        public Builder(Context context) {
        }

        public Builder isDestroyOnDismiss(boolean isDestroyOnDismiss) {
            destroyOnDismiss = isDestroyOnDismiss;
            return this;
        }

        public Builder moveUpToKeyboard(Boolean isMoveUpToKeyboard) {
            moveUpToKeyboard = isMoveUpToKeyboard;
            return this;
        }

        public BasePopupView asCustom(BasePopupView popupView) {
            popupView.destroyOnDismiss = destroyOnDismiss;
            popupView.moveUpToKeyboard = moveUpToKeyboard;
            return popupView;
        }
    }
}
