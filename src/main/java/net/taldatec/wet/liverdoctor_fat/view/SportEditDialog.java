/*
 * Lets the user edit one exercise amount in a dialog. The entry is prefilled with weight truncated
 * to an int, and a heat figure is shown beside it. On each edit the figure is recomputed by
 * scaling nengliang by the entered value over weight. On confirm, the title and the trimmed entry
 * go to OnBackListener. An empty entry is refused with a toast, which requires the passed Activity
 * to be a BaseActivity.
 */
package net.taldatec.wet.liverdoctor_fat.view;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;

public class SportEditDialog extends BaseDialog {

    OnBackListener listener;

    public SportEditDialog(final Activity context, String title, final double weight, final double nengliang, final OnBackListener listener) {
        super(context, R.layout.dl_sport_edit);
        // Adjust-resize shrinks the window when the soft keyboard opens, so the input and buttons
        // are not covered.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setWindowAnimBottom();
        setWindowMatch();

        this.listener = listener;

        ((TextView) findViewById(R.id.tv_title)).setText(title);
        ((EditText) findViewById(R.id.et_data)).setText("" + (int) weight);
        ((EditText) findViewById(R.id.et_data)).setSelection(((EditText) findViewById(R.id.et_data)).getText().toString().trim().length());
        ((TextView) findViewById(R.id.tv_kll)).setText("产生热量" + (int) nengliang + "大卡");

        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty or whitespace-only entry is rejected. In that case the dialog
                // stays open so the user can retry.
                if (TextUtils.isEmpty(((EditText) findViewById(R.id.et_data)).getText().toString().trim())) {
                    ((BaseActivity) context).showToast("请输入内容");
                } else {
                    // The title text is sent back as the key, so the caller matches the result to
                    // the entry it opened the dialog for.
                    listener.back(((TextView) findViewById(R.id.tv_title)).getText().toString().trim(), ((EditText) findViewById(R.id.et_data)).getText().toString().trim());
                    dismiss();
                }
            }
        });
        ((EditText) findViewById(R.id.et_data)).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field skips the update, so the last computed heat figure stays on
                // screen.
                if (s.length()>0){
                    double weights=Double.parseDouble(s.toString());
                    // For example, weight 30 and nengliang 120 with 45 entered gives 45 * (120 /
                    // 30) = 180. A weight of 0 gives no ratio, so 0.
                    double data=weight==0?0:weights*(nengliang/weight);
                    ((TextView) findViewById(R.id.tv_kll)).setText("产生热量" + Math.round(data) + "大卡");
                }
            }
        });
    }

    /**
     * keyMsg is the dialog title and valueMsg is the trimmed, non-empty entry text.
     */
    public interface OnBackListener {
        void back(String keyMsg, String valueMsg);
    }
}
