/*
 * Shows a confirmation dialog built on the dl_choose layout, with its message and both button
 * labels replaced in code. The user's choice goes to OnBackListener as a numeric code, and then
 * the dialog closes itself.
 */
package net.taldatec.wet.liverdoctor_fat.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import net.taldatec.wet.liverdoctor_fat.R;

public class SaveDialog extends BaseDialog {

    private TextView tv_msg;

    public SaveDialog(Context context, final OnBackListener listener) {
        super(context, R.layout.dl_choose);
        setWindowAnimBottom();

        tv_msg = (TextView) findViewById(R.id.tv_msg);
        tv_msg.setText("是否提交保存已输入内容");
        ((TextView) findViewById(R.id.tv_ok)).setText("提交");
        ((TextView) findViewById(R.id.tv_cancel)).setText("放弃");
        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is called before dismiss(), so a caller that reacts to code 1 runs
                // while the dialog is still showing.
                listener.back(1);
                dismiss();
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.back(2);
                dismiss();
            }
        });
    }

    /**
     * Receives 1 for tv_ok and 2 for tv_cancel. The listener must be non-null, because both click
     * handlers call it without a check.
     */
    public interface OnBackListener {
        void back(int i);
    }

}
