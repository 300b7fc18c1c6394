package com.solsario.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.solsario.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择对话框：一个 DatePicker 加一个 TimePicker（布局 tt_common_datetime），标题显示当前
 * 选中的时间，点"设置"后把 "yyyy年MM月dd日 HH:mm" 写进传入的 EditText，点"取消"不改动。
 */
public class DateTimePickDialogUtil implements DatePicker.OnDateChangedListener,
        TimePicker.OnTimeChangedListener {

    private static final String PATTERN = "yyyy年MM月dd日 HH:mm";

    private final Activity activity;
    private final String initDateTime;
    private final Calendar calendar = Calendar.getInstance();
    private DatePicker datePicker;
    private TimePicker timePicker;
    private AlertDialog ad;
    private String dateTime;

    /**
     * @param initDateTime 初始时间，格式如 "2015年12月21日 14:44"；为空或格式不对时用当前时间
     */
    public DateTimePickDialogUtil(Activity activity, String initDateTime) {
        this.activity = activity;
        this.initDateTime = initDateTime;
    }

    /**
     * 弹出日期时间选择框
     * 
     * @param inputDate 接收所选时间的输入框
     * @return 显示中的对话框
     */
    public AlertDialog dateTimePicKDialog(final EditText inputDate) {
        View dateTimeLayout = activity.getLayoutInflater().inflate(
                R.layout.tt_common_datetime, null);
        datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datepicker);
        timePicker = (TimePicker) dateTimeLayout.findViewById(R.id.timepicker);
        init();
        timePicker.setIs24HourView(true);
        timePicker.setOnTimeChangedListener(this);

        ad = new AlertDialog.Builder(activity)
                .setTitle(initDateTime)
                .setView(dateTimeLayout)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        onDateTimeChanged();
                        inputDate.setText(dateTime);
                    }
                })
                .setNegativeButton("取消", null).show();

        onDateTimeChanged();
        return ad;
    }

    private void init() {
        if (initDateTime != null && initDateTime.length() > 0) {
            try {
                calendar.setTime(format().parse(initDateTime));
            } catch (ParseException e) {
                System.out.println("时间格式不对: " + initDateTime);
            }
        }
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), this);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        onDateTimeChanged();
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        onDateTimeChanged();
    }

    /** 读出两个选择器的值，更新标题 */
    private void onDateTimeChanged() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        dateTime = format().format(c.getTime());
        if (ad != null) {
            ad.setTitle(dateTime);
        }
    }

    private static SimpleDateFormat format() {
        return new SimpleDateFormat(PATTERN, Locale.CHINA);
    }
}
