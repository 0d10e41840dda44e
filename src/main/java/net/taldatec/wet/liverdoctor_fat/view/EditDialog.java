/*
 * Dialog with a text field and cancel and confirm buttons: confirm passes the trimmed text to the
 * callback and closes, cancel just closes.
 */
package net.taldatec.wet.liverdoctor_fat.view;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import net.taldatec.wet.liverdoctor_fat.R;

public class EditDialog extends BaseDialog {

    /**
     * Set in the constructor before initView wires the confirm button that calls it.
     */
    CallBack callBack;

    public EditDialog(Context context, CallBack callBack) {
        super(context, R.layout.view_dialog_edit);
        // Resizes the dialog window when the soft keyboard opens, so the field and buttons stay
        // visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.callBack = callBack;
        initView(context);
    }

    private void initView(Context context) {
        final EditText etContent = (EditText) findViewById(R.id.et_dialog_content);
        TextView tvLeft = (TextView) findViewById(R.id.tv_dialog_two_btn_left);
        tvLeft.setText("取消");
        TextView tvRight = (TextView) findViewById(R.id.tv_dialog_two_btn_right);
        tvRight.setText("确定");

        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditDialog.this.dismiss();
            }
        });

        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text is trimmed first, so whitespace-only input reaches the callback as an empty
                // string.
                callBack.back(etContent.getText().toString().trim());
                EditDialog.this.dismiss();
            }
        });
    }

    public interface CallBack{
        void back(String content);
    }
}
