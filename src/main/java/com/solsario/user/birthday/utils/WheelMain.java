package com.solsario.user.birthday.utils;

import android.view.View;
import android.widget.NumberPicker;

import com.solsario.R;

import java.util.Calendar;

/**
 * 生日选择：在 tt_user_birthday_timepicker 里的年、月、日三个滚轮上选日期，getTime() 给出 "yyyy年MM月dd日"。
 */
public class WheelMain {
    private static final int START_YEAR = 1900;

    private View view;
    private NumberPicker wv_year;
    private NumberPicker wv_month;
    private NumberPicker wv_day;
    public int screenheight;

    public WheelMain(View view) {
        this.view = view;
        wv_year = (NumberPicker) view.findViewById(R.id.b_year);
        wv_month = (NumberPicker) view.findViewById(R.id.b_month);
        wv_day = (NumberPicker) view.findViewById(R.id.b_day);
    }

    /**
     * @param year  年
     * @param month 月，从 0 开始（Calendar.MONTH）
     * @param day   日
     */
    public void initDateTimePicker(int year, int month, int day) {
        int endYear = Calendar.getInstance().get(Calendar.YEAR);
        if (year > endYear) {
            endYear = year;
        }
        wv_year.setMinValue(START_YEAR);
        wv_year.setMaxValue(endYear);
        wv_year.setWrapSelectorWheel(false);
        wv_year.setValue(Math.max(START_YEAR, year));

        wv_month.setMinValue(1);
        wv_month.setMaxValue(12);
        wv_month.setValue(month + 1);

        wv_day.setMinValue(1);
        wv_day.setMaxValue(daysOf(wv_year.getValue(), wv_month.getValue()));
        wv_day.setValue(Math.min(Math.max(1, day), wv_day.getMaxValue()));

        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // 换了年或月，日的上限随之改变（如 2 月、闰年）
                int max = daysOf(wv_year.getValue(), wv_month.getValue());
                int current = wv_day.getValue();
                wv_day.setMaxValue(max);
                wv_day.setValue(Math.min(current, max));
            }
        };
        wv_year.setOnValueChangedListener(listener);
        wv_month.setOnValueChangedListener(listener);

        // 滚轮区域高度按屏幕高度调整
        if (screenheight > 0) {
            View picker = view.findViewById(R.id.timePicker1);
            if (picker != null && picker.getLayoutParams() != null) {
                picker.getLayoutParams().height = screenheight / 4;
            }
        }
    }

    private static int daysOf(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month - 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public String getTime() {
        return String.format(java.util.Locale.CHINA, "%04d年%02d月%02d日", wv_year.getValue(), wv_month.getValue(), wv_day.getValue());
    }
}
