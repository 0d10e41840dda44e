/*
 * Bottom date-picker dialog. setMaxDate stops the picker going past the moment the dialog is
 * built. OK formats the picked day as yyyy-MM-dd text, passes it to the listener, then closes.
 */
package net.taldatec.wet.liverdoctor_fat.view;

import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.taldatec.wet.liverdoctor_fat.R;

/**
 * 选择日期(不晚于今天)，返回yyyy-MM-dd
 */
public class DateDialog extends BaseDialog {

    private DatePicker dp_date;

    public DateDialog(Context context, String title, final OnBackListener listener) {
        super(context, R.layout.dialog_date);
        setWindowAnimBottom();
        setWindowMatch();

        ((TextView) findViewById(R.id.tv_title)).setText(title);
        dp_date = (DatePicker) findViewById(R.id.dp_date);
        dp_date.setMaxDate(System.currentTimeMillis());

        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                // Only year, month and day are set, so the time of day stays at now and the format
                // drops it. Both DatePicker and Calendar use zero-based months, so the month
                // passes straight through; for example, index 2 becomes "03" in the text.
                calendar.set(dp_date.getYear(), dp_date.getMonth(), dp_date.getDayOfMonth());
                listener.back(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
                dismiss();
            }
        });
    }

    /**
     * Receives the chosen day already formatted as text.
     */
    public interface OnBackListener {
        void back(String time);
    }
}
