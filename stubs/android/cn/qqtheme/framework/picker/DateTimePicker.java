// Stand-in for AndroidPicker (cn.qqtheme.framework): a bottom Dialog of NumberPickers; "确定" gives two-digit strings.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DateTimePicker {
    public static final int NONE = -1, HOUR_24 = 3;
    private final Activity activity;
    private final int n;
    private final int[] start = {2010, 1, 1, 0, 0}, end = {2020, 12, 31, 23, 59};
    int[] sel;
    private final NumberPicker[] wheels = new NumberPicker[5];
    private boolean outside = true, weight, reset = true;
    private int topPadding, lineColor = 0xFFDDDDDD, labelColor = Color.BLACK, textColor = 0xFF0288CE;
    private OnYearMonthDayTimePickListener listener;

    public DateTimePicker(Activity activity, int timeMode) {
        this.activity = activity;
        // Any mode other than NONE gets hour and minute wheels running 0 to 23 and 0 to 59 in this
        // stub, whereas AndroidPicker's 12-hour mode shows hours 1 to 12.
        n = timeMode == NONE ? 3 : 5;
    }

    public void setDateRangeStart(int year, int month, int day) {
        start[0] = year;
        start[1] = month;
        start[2] = day;
    }

    public void setDateRangeEnd(int year, int month, int day) {
        end[0] = year;
        end[1] = month;
        end[2] = day;
    }

    public void setTimeRangeStart(int hour, int minute) {
        start[3] = hour;
        start[4] = minute;
    }

    public void setTimeRangeEnd(int hour, int minute) {
        end[3] = hour;
        end[4] = minute;
    }

    public void setOnDateTimePickListener(OnYearMonthDayTimePickListener listener) {
        this.listener = listener;
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        outside = canceledOnTouchOutside;
    }

    public void setUseWeight(boolean useWeight) {
        weight = useWeight;
    }

    public void setResetWhileWheel(boolean resetWhileWheel) {
        reset = resetWhileWheel;
    }

    public void setTopPadding(int topPadding) {
        this.topPadding = topPadding;
    }

    public void setTopLineColor(int topLineColor) {
        lineColor = topLineColor;
    }

    public void setLabelTextColor(int labelTextColor) {
        labelColor = labelTextColor;
    }

    /**
     * textColorNormal is ignored in this stub, whereas AndroidPicker's own wheels use it for the
     * items that are not selected.
     */
    public void setTextColor(int textColorFocus, int textColorNormal) {
        textColor = textColorFocus;
    }

    public void show() {
        Activity a = activity;
        Calendar now = Calendar.getInstance();
        if (sel == null) {
            sel = new int[]{now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
                    now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)};
        }
        if (key(sel) < key(start)) {
            System.arraycopy(start, 0, sel, 0, 3);
        } else if (key(sel) > key(end)) {
            System.arraycopy(end, 0, sel, 0, 3);
        }
        Dialog d = new Dialog(a, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        d.setCanceledOnTouchOutside(outside);
        LinearLayout root = new LinearLayout(a), bar = new LinearLayout(a), row = new LinearLayout(a);
        root.setOrientation(LinearLayout.VERTICAL);
        bar.addView(button("取消", Color.BLACK, v -> d.dismiss()));
        bar.addView(new View(a), new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(button("确定", textColor, v -> {
            d.dismiss();
            if (listener != null) {
                String[] s = {"", "", "", "", ""};
                for (int i = 0; i < n; i++) {
                    s[i] = two(wheels[i].getValue());
                }
                listener.onDateTimePicked(s[0], s[1], s[2], s[3], s[4]);
            }
        }));
        root.addView(bar);
        View line = new View(a);
        line.setBackgroundColor(lineColor);
        root.addView(line, -1, 1);
        row.setGravity(Gravity.CENTER);
        row.setPadding(0, topPadding, 0, topPadding);
        for (int i = 0; i < n; i++) {
            NumberPicker p = wheels[i] = new NumberPicker(a);
            p.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            p.setFormatter(DateTimePicker::two);
            p.setMaxValue(9999);
            p.setValue(sel[i]);
            p.setWrapSelectorWheel(false);
            // Below Android 10 the wheels keep the platform text colour in this stub, because
            // NumberPicker.setTextColor needs API 29, whereas AndroidPicker draws its own wheels
            // in the chosen colour on every version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                p.setTextColor(textColor);
            }
            int next = i + 1;
            p.setOnValueChangedListener((x, o, v) -> update(next, next > 3 ? n : 3, !reset));
            TextView label = new TextView(a);
            label.setText("年月日时分".substring(i, next));
            label.setTextColor(labelColor);
            row.addView(p, new LinearLayout.LayoutParams(weight ? 0 : -2, -2, weight ? 1 : 0));
            row.addView(label);
        }
        update(0, 3, true);
        update(3, n, true);
        root.addView(row);
        d.setContentView(root);
        Window w = d.getWindow();
        w.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        w.setGravity(Gravity.BOTTOM);
        w.setLayout(-1, -2);
        d.show();
    }

    private Button button(String text, int color, View.OnClickListener click) {
        Button b = new Button(activity);
        b.setText(text);
        b.setTextColor(color);
        b.setBackgroundColor(Color.TRANSPARENT);
        b.setOnClickListener(click);
        return b;
    }

    private static String two(int v) {
        return v < 10 ? "0" + v : String.valueOf(v);
    }

    private static long key(int[] d) {
        return d[0] * 10000L + d[1] * 100 + d[2];
    }

    /** Sets the ranges of wheels from..to-1 from the wheels above them; keep or go to the first value. */
    private void update(int from, int to, boolean keep) {
        for (int i = from; i < to; i++) {
            int lo = i == 0 ? start[0] : i < 3 ? 1 : 0;
            int hi = i == 0 ? end[0] : i == 1 ? 12 : i == 3 ? 23 : i == 4 ? 59
                    : new GregorianCalendar(wheels[0].getValue(), wheels[1].getValue() - 1, 1)
                    .getActualMaximum(Calendar.DAY_OF_MONTH);
            boolean atStart = true, atEnd = true;
            for (int j = i < 3 ? 0 : 3; j < i; j++) {
                atStart &= wheels[j].getValue() == start[j];
                atEnd &= wheels[j].getValue() == end[j];
            }
            hi = atEnd ? Math.min(hi, end[i]) : hi;
            lo = Math.min(atStart ? Math.max(lo, start[i]) : lo, hi);
            NumberPicker p = wheels[i];
            int v = keep ? p.getValue() : lo;
            p.setMinValue(0);
            p.setMaxValue(hi);
            p.setMinValue(lo);
            p.setValue(Math.max(lo, Math.min(hi, v)));
        }
    }

    public interface OnYearMonthDayTimePickListener {
        void onDateTimePicked(String year, String month, String day, String hour, String minute);
    }
}
