/*
 * Dialog for choosing a follow-up date, with a date picker limited to today onward and a disabled
 * picker that displays the stored role. The chosen date is kept as a yyyy-MM-dd string, set to
 * today in the constructor and rewritten on every date change, and OK passes it to the listener
 * before dismissing.
 */
package net.taldatec.wet.liverdoctor_fat.view;

import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;

/**
 * 选择复诊时间
 */
public class DiagnosisTimeDialog extends BaseDialog implements View.OnClickListener, DatePicker.OnDateChangedListener {
    private OnBackListener listener;
    private DatePicker dp_time;
    /**
     * Each array is the same three titles rotated so that index 1 holds one role's title: cycle1
     * for role 1, cycle2 for role 2, cycle3 for role 3, the same mapping UserFragment uses.
     */
    private String[] cycle1 = {"医师", "营养师", "运动师"};
    private String[] cycle2 = {"营养师", "运动师", "医师"};
    private String[] cycle3 = {"运动师", "医师", "营养师"};
    private NumberPicker np_data;
    private String DateString;

    private int year;
    private int month;
    private int day;
    private Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
    private Date nowDate = new Date();
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    public DiagnosisTimeDialog(Context context, OnBackListener listener) {
        super(context, R.layout.dl_diagnosis_time);
        setWindowAnimBottom();
        this.listener = listener;
        dp_time = (DatePicker) findViewById(R.id.dp_time);
        // The minimum is one second before now, so today is the earliest selectable day.
        dp_time.setMinDate(new Date().getTime() - 1000);
        mycalendar.setTime(nowDate);
        year = mycalendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, and DatePicker.init takes the same zero-based month, so it
        // is passed through unchanged.
        month = mycalendar.get(Calendar.MONTH);
        day = mycalendar.get(Calendar.DAY_OF_MONTH);
        //初始化日期并监听日期变化
        dp_time.init(year, month, day, this);
        // Today is the default, so pressing OK without touching the picker still returns a date.
        DateString = sdf.format(nowDate);

        np_data = (NumberPicker) findViewById(R.id.np_data);
        np_data.setMinValue(0);
        // Disabled, so it only displays the role; its value is never read when OK is pressed.
        np_data.setEnabled(false);
        // context must be a BaseActivity or this cast throws; for a ROLE other than 1, 2 or 3 no
        // labels are set.
        if ("1".equals(((BaseActivity) context).localGet("ROLE"))) {
            np_data.setDisplayedValues(cycle1);
            np_data.setMaxValue(cycle1.length - 1);
            np_data.setValue(1);
        } else if ("2".equals(((BaseActivity) context).localGet("ROLE"))) {
            np_data.setDisplayedValues(cycle2);
            np_data.setMaxValue(cycle2.length - 1);
            np_data.setValue(1);
        } else if ("3".equals(((BaseActivity) context).localGet("ROLE"))) {
            np_data.setDisplayedValues(cycle3);
            np_data.setMaxValue(cycle3.length - 1);
            np_data.setValue(1);
        }
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_ok:
                listener.back(DateString);
                dismiss();
                break;
            default:
                break;
        }
    }

    //重写DatePicker监听
    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // Reads the picker's own fields rather than the parameters; the month is zero-based in
        // both, so month index 2 formats as 03.
        calendar.set(dp_time.getYear(), dp_time.getMonth(), dp_time.getDayOfMonth());
        DateString = sdf.format(calendar.getTime());
    }

    public interface OnBackListener {
        void back(String str);
    }
}
