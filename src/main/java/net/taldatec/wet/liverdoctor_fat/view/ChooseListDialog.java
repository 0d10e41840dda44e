/*
 * Bottom sheet dialog with a number picker that, for type 1, offers a fixed list of durations and
 * reports the chosen 1-based position and its label to the listener; for any other type the picker
 * is left unconfigured and OK only dismisses.
 */
package net.taldatec.wet.liverdoctor_fat.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import net.taldatec.wet.liverdoctor_fat.R;

public class ChooseListDialog extends BaseDialog {
    private String[] cycle = {"一周", "两周", "三周", "一个月", "三个月", "六个月", "长期"};
    private NumberPicker np_data;

    public ChooseListDialog(final Context context, final int type, final MyDialogListener listener) {
        super(context, R.layout.dl_choose_list);
        setWindowAnimBottom();
        setWindowMatch();
        np_data = (NumberPicker) findViewById(R.id.np_data);
        if (type == 1) {
            np_data.setDisplayedValues(cycle);
            // The range is 1 to 7, so picker values are 1-based positions in cycle.
            np_data.setMinValue(1);
            np_data.setMaxValue(cycle.length);
        }
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {
                    // getValue() - 1 converts back to an array index: choosing 一个月 gives value 4,
                    // so the listener receives "4" and "一个月".
                    listener.back(np_data.getValue() + "", cycle[np_data.getValue() - 1]);
                }
                dismiss();
            }
        });
    }

    public interface MyDialogListener {
        void back(String value, String text);
    }
}
