/*
 * Builds a dialog from view_dialog_two_btn with a caller-supplied title and two button labels, and
 * attaches the caller's click listener to each button.
 */
package net.taldatec.wet.liverdoctor_fat.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import net.taldatec.wet.liverdoctor_fat.R;

/**
 * 两个按钮获取简单值的dialog
 */
public class TwoBtnDialog extends BaseDialog {

    public TwoBtnDialog(Context context, String titleStr, String leftStr, View.OnClickListener left, String rightStr, View.OnClickListener right) {
        super(context, R.layout.view_dialog_two_btn);
        initView(titleStr, leftStr, left, rightStr, right);
    }

    /**
     * The dialog never dismisses itself here. The caller's listeners decide what each click does,
     * including closing the dialog. A null listener leaves that button with no click action.
     */
    private void initView(String titleStr, String leftStr, View.OnClickListener left, String rightStr, View.OnClickListener right) {
        TextView tvTitle = (TextView) findViewById(R.id.tv_dialog_two_btn_title);
        tvTitle.setText(titleStr);
        TextView tvLeft = (TextView) findViewById(R.id.tv_dialog_two_btn_left);
        tvLeft.setText(leftStr);
        TextView tvRight = (TextView) findViewById(R.id.tv_dialog_two_btn_right);
        tvRight.setText(rightStr);
        tvLeft.setOnClickListener(left);
        tvRight.setOnClickListener(right);
    }
}
