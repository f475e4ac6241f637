// Stand-in for AndroidPicker (cn.qqtheme.framework): DatePicker, the DateTimePicker without time wheels.
package cn.qqtheme.framework.picker;

import android.app.Activity;

public class DatePicker extends DateTimePicker {

    public DatePicker(Activity activity) {
        super(activity, NONE);
    }

    public void setRangeStart(int year, int month, int day) {
        setDateRangeStart(year, month, day);
    }

    public void setRangeEnd(int year, int month, int day) {
        setDateRangeEnd(year, month, day);
    }

    public void setSelectedItem(int year, int month, int day) {
        sel = new int[]{year, month, day, 0, 0};
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        setOnDateTimePickListener((y, m, d, h, min) -> listener.onDatePicked(y, m, d));
    }

    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }
}
