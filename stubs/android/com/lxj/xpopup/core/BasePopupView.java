// Stand-in for XPopup (com.lxj.xpopup): BasePopupView, the subclass's layout shown in a Dialog.
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

public abstract class BasePopupView extends FrameLayout {
    public boolean destroyOnDismiss, moveUpToKeyboard = true;
    private Dialog dialog;

    public BasePopupView(Context context) {
        super(context);
    }

    protected abstract int getImplLayoutId();

    protected void onCreate() {
    }

    public BasePopupView show() {
        if (dialog != null) {
            return this;
        }
        if (getChildCount() == 0) {
            inflate(getContext(), getImplLayoutId(), this);
            onCreate();
        }
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        int width = this instanceof BottomPopupView ? -1 : -2;
        // This stub shows the layout in a plain Dialog with no enter or exit animation, whereas
        // XPopup animates its popups.
        dialog = new Dialog(getContext(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(this, new ViewGroup.LayoutParams(width, -2));
        dialog.setOnDismissListener(d -> {
            dialog = null;
            if (destroyOnDismiss) {
                removeAllViews();
            }
        });
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(width == -1 ? Gravity.BOTTOM : Gravity.CENTER);
        window.setLayout(width, -2);
        window.setSoftInputMode(moveUpToKeyboard ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        dialog.show();
        return this;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
