// Stand-in for AndroidPicker (cn.qqtheme.framework, 1.5.x): DateTimePicker, a bottom Dialog with a
// NumberPicker per field (year, month, day, and hour and minute when the time mode is not NONE),
// a "取消" and a "确定" button. "确定" hands the chosen values to the listener as two-digit strings
// ("05"); the year stays four digits. Only the members this app calls (the colour, padding and flag
// setters live here, where the real library has them on its base classes), under the library's names.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import cn.qqtheme.framework.util.ConvertUtils;

/**
 * 日期时间选择器
 */
public class DateTimePicker {

    /** 不显示 */
    public static final int NONE = -1;
    /** 年月日 */
    public static final int YEAR_MONTH_DAY = 0;
    /** 24 小时 */
    public static final int HOUR_24 = 3;

    protected final Activity activity;
    private final int dateMode;
    private final int timeMode;

    private int startYear = 2010, startMonth = 1, startDay = 1;
    private int endYear = 2020, endMonth = 12, endDay = 31;
    private int startHour = 0, startMinute = 0;
    private int endHour = 23, endMinute = 59;

    private int selectedYear = -1, selectedMonth = -1, selectedDay = -1;
    private int selectedHour = -1, selectedMinute = -1;

    private boolean canceledOnTouchOutside = true;
    private boolean useWeight = false;
    private boolean resetWhileWheel = true;
    private int topPadding;
    private int topLineColor = 0xFFDDDDDD;
    private int labelTextColor = 0xFF000000;
    private int textColorFocus = 0xFF0288CE;
    private int textColorNormal = 0xFFBBBBBB;

    private OnDateTimePickListener onDateTimePickListener;

    private Dialog dialog;
    private NumberPicker yearView, monthView, dayView, hourView, minuteView;
    private final List<Integer> years = new ArrayList<>();
    private final List<Integer> months = new ArrayList<>();
    private final List<Integer> days = new ArrayList<>();
    private final List<Integer> hours = new ArrayList<>();
    private final List<Integer> minutes = new ArrayList<>();

    /**
     * 年月日 + 时间
     *
     * @param timeMode HOUR_24 或 NONE
     */
    public DateTimePicker(Activity activity, int timeMode) {
        this(activity, YEAR_MONTH_DAY, timeMode);
    }

    public DateTimePicker(Activity activity, int dateMode, int timeMode) {
        this.activity = activity;
        this.dateMode = dateMode;
        this.timeMode = timeMode;
    }

    // ------------------------------------------------------------------ ranges and selection

    public void setDateRangeStart(int startYear, int startMonth, int startDay) {
        this.startYear = startYear;
        this.startMonth = startMonth;
        this.startDay = startDay;
    }

    public void setDateRangeEnd(int endYear, int endMonth, int endDay) {
        this.endYear = endYear;
        this.endMonth = endMonth;
        this.endDay = endDay;
    }

    public void setTimeRangeStart(int startHour, int startMinute) {
        this.startHour = startHour;
        this.startMinute = startMinute;
    }

    public void setTimeRangeEnd(int endHour, int endMinute) {
        this.endHour = endHour;
        this.endMinute = endMinute;
    }

    public void setSelectedItem(int year, int month, int day, int hour, int minute) {
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
        selectedHour = hour;
        selectedMinute = minute;
    }

    public void setOnDateTimePickListener(OnDateTimePickListener listener) {
        this.onDateTimePickListener = listener;
    }

    // ------------------------------------------------------------------ look and behaviour

    /** 点击弹窗外是否关闭 */
    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    /** 各列是否等分宽度 */
    public void setUseWeight(boolean useWeight) {
        this.useWeight = useWeight;
    }

    /** 滚动上一级（年/月/时）时，下一级是否回到第一项；false 时保留原值（超出范围则取边界） */
    public void setResetWhileWheel(boolean resetWhileWheel) {
        this.resetWhileWheel = resetWhileWheel;
    }

    /** 选择区上方的内边距（像素） */
    public void setTopPadding(int topPadding) {
        this.topPadding = topPadding;
    }

    /** 按钮栏下方分隔线的颜色 */
    public void setTopLineColor(int topLineColor) {
        this.topLineColor = topLineColor;
    }

    /** "年""月""日"等单位文字的颜色 */
    public void setLabelTextColor(int labelTextColor) {
        this.labelTextColor = labelTextColor;
    }

    /** 选中项与其它项的文字颜色（NumberPicker 只有一种文字颜色，用选中色） */
    public void setTextColor(int textColorFocus, int textColorNormal) {
        this.textColorFocus = textColorFocus;
        this.textColorNormal = textColorNormal;
    }

    // ------------------------------------------------------------------ show / dismiss

    public void show() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setContentView(makeContentView(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private View makeContentView() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        RelativeLayout top = new RelativeLayout(activity);
        int topHeight = ConvertUtils.toPx(activity, 40);
        Button cancel = new Button(activity);
        cancel.setText("取消");
        cancel.setBackgroundColor(Color.TRANSPARENT);
        cancel.setTextColor(Color.BLACK);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        RelativeLayout.LayoutParams cancelLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        cancelLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        top.addView(cancel, cancelLp);
        Button submit = new Button(activity);
        submit.setText("确定");
        submit.setBackgroundColor(Color.TRANSPARENT);
        submit.setTextColor(textColorFocus);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onSubmit();
            }
        });
        RelativeLayout.LayoutParams submitLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        submitLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        top.addView(submit, submitLp);
        root.addView(top, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topHeight));

        View line = new View(activity);
        line.setBackgroundColor(topLineColor);
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout wheels = new LinearLayout(activity);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        wheels.setPadding(0, topPadding, 0, topPadding);

        initSelection();
        if (dateMode != NONE) {
            yearView = addWheel(wheels, "年");
            monthView = addWheel(wheels, "月");
            dayView = addWheel(wheels, "日");
            fill(yearView, years, range(startYear, endYear), selectedYear, false);
            refreshMonths(selectedMonth);
            refreshDays(selectedDay);
            yearView.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    refreshMonths(resetWhileWheel ? -1 : currentValue(monthView, months));
                    refreshDays(resetWhileWheel ? -1 : currentValue(dayView, days));
                }
            });
            monthView.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    refreshDays(resetWhileWheel ? -1 : currentValue(dayView, days));
                }
            });
        }
        if (timeMode != NONE) {
            hourView = addWheel(wheels, "时");
            minuteView = addWheel(wheels, "分");
            fill(hourView, hours, range(startHour, endHour), selectedHour, true);
            refreshMinutes(selectedMinute);
            hourView.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    refreshMinutes(resetWhileWheel ? -1 : currentValue(minuteView, minutes));
                }
            });
        }
        root.addView(wheels, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    private NumberPicker addWheel(LinearLayout parent, String label) {
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.HORIZONTAL);
        column.setGravity(Gravity.CENTER);
        NumberPicker picker = new NumberPicker(activity);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setWrapSelectorWheel(false);
        if (Build.VERSION.SDK_INT >= 29) {
            picker.setTextColor(textColorFocus);
        }
        column.addView(picker, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView labelView = new TextView(activity);
        labelView.setText(label);
        labelView.setTextColor(labelTextColor);
        labelView.setPadding(ConvertUtils.toPx(activity, 2), 0, ConvertUtils.toPx(activity, 6), 0);
        column.addView(labelView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout.LayoutParams lp = useWeight
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        parent.addView(column, lp);
        return picker;
    }

    /** 未设置选中项时用当前时间，并限制在范围内 */
    private void initSelection() {
        Calendar now = Calendar.getInstance();
        if (selectedYear < 0) {
            selectedYear = now.get(Calendar.YEAR);
            selectedMonth = now.get(Calendar.MONTH) + 1;
            selectedDay = now.get(Calendar.DAY_OF_MONTH);
        }
        if (selectedHour < 0) {
            selectedHour = now.get(Calendar.HOUR_OF_DAY);
            selectedMinute = now.get(Calendar.MINUTE);
        }
        long selected = dateKey(selectedYear, selectedMonth, selectedDay);
        if (selected < dateKey(startYear, startMonth, startDay)) {
            selectedYear = startYear;
            selectedMonth = startMonth;
            selectedDay = startDay;
        } else if (selected > dateKey(endYear, endMonth, endDay)) {
            selectedYear = endYear;
            selectedMonth = endMonth;
            selectedDay = endDay;
        }
    }

    private static long dateKey(int year, int month, int day) {
        return year * 10000L + month * 100L + day;
    }

    private void refreshMonths(int keep) {
        int year = currentValue(yearView, years);
        int from = year == startYear ? startMonth : 1;
        int to = year == endYear ? endMonth : 12;
        fill(monthView, months, range(from, to), keep, true);
    }

    private void refreshDays(int keep) {
        int year = currentValue(yearView, years);
        int month = currentValue(monthView, months);
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int from = (year == startYear && month == startMonth) ? startDay : 1;
        int to = (year == endYear && month == endMonth) ? Math.min(endDay, max) : max;
        fill(dayView, days, range(Math.min(from, to), to), keep, true);
    }

    private void refreshMinutes(int keep) {
        int hour = currentValue(hourView, hours);
        int from = hour == startHour ? startMinute : 0;
        int to = hour == endHour ? endMinute : 59;
        fill(minuteView, minutes, range(Math.min(from, to), to), keep, true);
    }

    private static List<Integer> range(int from, int to) {
        List<Integer> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            list.add(i);
        }
        return list;
    }

    /**
     * 换一列的可选值；keep 在范围内则选中它，超出则取最近的边界，-1 时选第一项。
     */
    private void fill(NumberPicker picker, List<Integer> store, List<Integer> values, int keep, boolean twoDigits) {
        store.clear();
        store.addAll(values);
        String[] labels = new String[values.size()];
        for (int i = 0; i < values.size(); i++) {
            labels[i] = twoDigits ? fillZero(values.get(i)) : String.valueOf(values.get(i));
        }
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(Math.max(0, values.size() - 1));
        picker.setDisplayedValues(labels);
        int index = 0;
        if (keep >= 0 && !values.isEmpty()) {
            if (keep <= values.get(0)) {
                index = 0;
            } else if (keep >= values.get(values.size() - 1)) {
                index = values.size() - 1;
            } else {
                index = values.indexOf(keep);
            }
        }
        picker.setValue(Math.max(0, index));
    }

    private static int currentValue(NumberPicker picker, List<Integer> store) {
        int index = picker.getValue();
        if (index < 0 || index >= store.size()) {
            return store.isEmpty() ? 0 : store.get(0);
        }
        return store.get(index);
    }

    private static String fillZero(int number) {
        return number < 10 ? "0" + number : String.valueOf(number);
    }

    private void onSubmit() {
        if (onDateTimePickListener == null) {
            return;
        }
        String year = dateMode != NONE ? String.valueOf(currentValue(yearView, years)) : "";
        String month = dateMode != NONE ? fillZero(currentValue(monthView, months)) : "";
        String day = dateMode != NONE ? fillZero(currentValue(dayView, days)) : "";
        String hour = timeMode != NONE ? fillZero(currentValue(hourView, hours)) : "";
        String minute = timeMode != NONE ? fillZero(currentValue(minuteView, minutes)) : "";
        if (onDateTimePickListener instanceof OnYearMonthDayTimePickListener) {
            ((OnYearMonthDayTimePickListener) onDateTimePickListener).onDateTimePicked(year, month, day, hour, minute);
        }
    }

    protected interface OnDateTimePickListener {
    }

    public interface OnYearMonthDayTimePickListener extends OnDateTimePickListener {
        void onDateTimePicked(String year, String month, String day, String hour, String minute);
    }
}
