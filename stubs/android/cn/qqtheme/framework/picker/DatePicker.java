// Stand-in for AndroidPicker (cn.qqtheme.framework, 1.5.x): DatePicker, the year-month-day form of
// DateTimePicker (no time columns). The listener gets month and day as two-digit strings ("05").
// Only the members this app calls, under the library's names.
package cn.qqtheme.framework.picker;

import android.app.Activity;

/**
 * 日期选择器
 */
public class DatePicker extends DateTimePicker {

    public DatePicker(Activity activity) {
        this(activity, YEAR_MONTH_DAY);
    }

    public DatePicker(Activity activity, int mode) {
        super(activity, mode, NONE);
    }

    public void setRangeStart(int startYear, int startMonth, int startDay) {
        super.setDateRangeStart(startYear, startMonth, startDay);
    }

    public void setRangeEnd(int endYear, int endMonth, int endDay) {
        super.setDateRangeEnd(endYear, endMonth, endDay);
    }

    public void setSelectedItem(int year, int month, int day) {
        super.setSelectedItem(year, month, day, 0, 0);
    }

    public void setOnDatePickListener(final OnDatePickListener listener) {
        if (listener == null) {
            return;
        }
        super.setOnDateTimePickListener(new OnYearMonthDayTimePickListener() {
            @Override
            public void onDateTimePicked(String year, String month, String day, String hour, String minute) {
                if (listener instanceof OnYearMonthDayPickListener) {
                    ((OnYearMonthDayPickListener) listener).onDatePicked(year, month, day);
                }
            }
        });
    }

    protected interface OnDatePickListener {
    }

    public interface OnYearMonthDayPickListener extends OnDatePickListener {
        void onDatePicked(String year, String month, String day);
    }
}
