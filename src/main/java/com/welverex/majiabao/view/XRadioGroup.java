/*
 * Makes every RadioButton anywhere inside this layout, at any depth, act as one exclusive group.
 * After inflation it walks the view tree once and gives each button a shared listener; when a
 * button becomes checked, that listener unchecks all other buttons in the tree and then reports
 * the checked button's id to the optional group listener.
 */
package com.welverex.majiabao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 可以嵌套布局的 RadioGroup：其中任意层级的 RadioButton 互斥选中。
 */
public class XRadioGroup extends LinearLayout {

    private OnCheckedChangeListener onCheckedChangeListener;
    /**
     * Set while uncheckOthers runs, so check-change callbacks raised during that pass are ignored.
     */
    private boolean changing;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(XRadioGroup group, int checkedId);
    }

    public XRadioGroup(Context context) {
        super(context);
    }

    public XRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Buttons are bound only here, so RadioButtons added in code after inflation are not part
        // of the group.
        bindRadioButtons(this);
    }

    private void bindRadioButtons(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Recursion stops at buttons and goes depth-first into any other ViewGroup.
            if (child instanceof RadioButton) {
                ((RadioButton) child).setOnCheckedChangeListener(childListener);
            } else if (child instanceof ViewGroup) {
                bindRadioButtons((ViewGroup) child);
            }
        }
    }

    private void uncheckOthers(ViewGroup group, View checked) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Every other button gets setChecked(false); those already unchecked fire no change
            // event.
            if (child instanceof RadioButton && child != checked) {
                ((RadioButton) child).setChecked(false);
            } else if (child instanceof ViewGroup) {
                uncheckOthers((ViewGroup) child, checked);
            }
        }
    }

    private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Uncheck events are ignored, so the group listener hears only about the newly checked
            // button, identified by its view id.
            if (!isChecked || changing) {
                return;
            }
            changing = true;
            uncheckOthers(XRadioGroup.this, buttonView);
            // Reset before notifying, so a group listener that checks another button is handled
            // normally.
            changing = false;
            if (onCheckedChangeListener != null) {
                onCheckedChangeListener.onCheckedChanged(XRadioGroup.this, buttonView.getId());
            }
        }
    };
}
