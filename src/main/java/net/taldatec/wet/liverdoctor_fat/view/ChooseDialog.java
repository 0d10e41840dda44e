/*
 * Confirmation dialog that slides up full-width from the bottom and shows the given message; OK
 * notifies the listener and closes, while cancel only closes.
 */
package net.taldatec.wet.liverdoctor_fat.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import net.taldatec.wet.liverdoctor_fat.R;

/**
 * 确认dialog：确定时回调并关闭，取消只关闭
 */
public class ChooseDialog extends BaseDialog {

    public ChooseDialog(Context context, String message, final OnBackListener listener) {
        super(context, R.layout.dl_choose);
        setWindowAnimBottom();
        setWindowMatch();

        ((TextView) findViewById(R.id.tv_msg)).setText(message);
        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // listener must be non-null; it is called before the dialog is dismissed.
                listener.back();
                dismiss();
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * The callback takes no arguments; only the confirmation itself is reported.
     */
    public interface OnBackListener {
        void back();
    }
}
