/*
 * Dialog with two wheels, hours 0 to 23 and minutes 0 to 59, both starting at the current time. OK
 * hands both values, zero-padded to two digits, to the listener and closes; Cancel only closes.
 * One format routine makes both the wheel labels and the callback strings, so the listener gets
 * exactly what was shown.
 */
package net.taldatec.wet.liverdoctor_fat.wheeltime;

import android.content.Context;
import android.view.View;

import java.util.Calendar;

import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.view.BaseDialog;

/**
 * 选择时、分的dialog，确定时以两位数字回调，如"08"、"05"
 */
public class ChangeTelAskTimeDialog extends BaseDialog {

    private OnBirthListener listener;
    private WheelView wv_hour, wv_minute;

    public ChangeTelAskTimeDialog(Context context) {
        super(context, R.layout.dialog_ask_time);
        setWindowAnimBottom();
        setWindowMatch();

        wv_hour = (WheelView) findViewById(R.id.wv_hour);
        wv_minute = (WheelView) findViewById(R.id.wv_minute);
        // setAdapter resets a wheel to item 0, so the adapters go in before the current time is
        // applied.
        wv_hour.setAdapter(new NumberAdapter(24));
        wv_minute.setAdapter(new NumberAdapter(60));
        // 默认当前时间
        Calendar calendar = Calendar.getInstance();
        // Items start at 0, so calendar values are indexes: hour 14 is item 14, shown as "14".
        wv_hour.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
        wv_minute.setCurrentItem(calendar.get(Calendar.MINUTE));

        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, OK just closes.
                if (listener != null) {
                    listener.onClick(format(wv_hour.getCurrentItem()), format(wv_minute.getCurrentItem()));
                }
                dismiss();
            }
        });
    }

    public void setBirthdayListener(OnBirthListener listener) {
        this.listener = listener;
    }

    private static String format(int value) {
        // Example: 5 gives "05", 12 gives "12".
        return value < 10 ? "0" + value : "" + value;
    }

    /**
     * 0到count-1的两位数字
     */
    private static class NumberAdapter implements WheelAdapter {
        private int count;

        NumberAdapter(int count) {
            this.count = count;
        }

        @Override
        public int getItemsCount() {
            return count;
        }

        @Override
        public String getItem(int index) {
            return format(index);
        }

        @Override
        public int getMaximumLength() {
            // Two characters, which WheelView uses to size its width.
            return 2;
        }
    }

    public interface OnBirthListener {
        void onClick(String hour, String minute);
    }
}
