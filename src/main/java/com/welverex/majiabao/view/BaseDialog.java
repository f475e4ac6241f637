/*
 * Builds simple dialogs in code with no layout file: a white vertical panel of buttons pinned to
 * the bottom, or a centred text box with confirm and cancel. Each show goes through one helper
 * that first dismisses the dialog this object last showed, so one instance has at most one dialog
 * open and dismissDialog targets the newest. The built-in cancel and confirm buttons close the
 * dialog; caller-supplied action listeners do not, unless they call dismissDialog.
 */
package com.welverex.majiabao.view;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 常用弹框：底部操作框（一项或两项，另有取消）和输入框。
 */
public class BaseDialog {

    private final Context context;
    /**
     * Only the dialog shown most recently; replaced on each show.
     */
    private Dialog dialog;

    public interface UpdateListener {
        void getMessage(String msg);
    }

    public BaseDialog(Context context) {
        this.context = context;
    }

    /**
     * The given listener is attached as is, so tapping this button leaves the dialog open unless
     * the listener dismisses it.
     */
    public void showBottomDialog(String text, View.OnClickListener listener) {
        LinearLayout layout = newLayout();
        layout.addView(newButton(text, listener));
        layout.addView(newButton("取消", dismissListener));
        show(layout, Gravity.BOTTOM);
    }

    public void showBottomTwoDialog(String text1, View.OnClickListener listener1, String text2, View.OnClickListener listener2) {
        LinearLayout layout = newLayout();
        layout.addView(newButton(text1, listener1));
        layout.addView(newButton(text2, listener2));
        layout.addView(newButton("取消", dismissListener));
        show(layout, Gravity.BOTTOM);
    }

    public void showUpdateDialog(String hint, int maxLength, final UpdateListener listener) {
        LinearLayout layout = newLayout();
        final EditText editText = new EditText(context);
        editText.setHint(hint);
        // LengthFilter cuts typed or pasted text at maxLength characters rather than rejecting it.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        layout.addView(editText);
        layout.addView(newButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the listener runs, so a listener that opens another dialog
                // through this object is not closed by this click.
                dismissDialog();
                listener.getMessage(editText.getText().toString());
            }
        }));
        layout.addView(newButton("取消", dismissListener));
        show(layout, Gravity.CENTER);
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Shared by every cancel button; it closes whichever dialog is current when tapped.
     */
    private final View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissDialog();
        }
    };

    private LinearLayout newLayout() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xFFFFFFFF);
        return layout;
    }

    private Button newButton(String text, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    private void show(View content, int gravity) {
        // Closing the earlier dialog first keeps it from staying on screen with no reference left
        // to dismiss it.
        dismissDialog();
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        window.setGravity(gravity);
        // Full width with height fitted to the content; the gravity passed in picks bottom panel
        // or centred box.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }
}
