/*
 * Bottom dialog for editing an amount. It starts with weight as a whole number and the calorie
 * figure rounded, and recalculates calories as amount × calorie / weight on every edit. On OK it
 * passes the name and the trimmed text to the listener. The context must be a BaseActivity,
 * because an empty entry shows a toast through it.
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

/**
 * 修改食物(或运动)的数量，热量随输入按 数量 × calorie / weight 实时变化
 */
public class FoodEditDialog extends BaseDialog {

    public FoodEditDialog(final Activity context, final String name, final double weight, final double calorie, final OnBackListener listener) {
        super(context, R.layout.dl_sport_edit);
        // ADJUST_RESIZE shrinks the window when the keyboard opens, so the input and buttons stay
        // visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setWindowAnimBottom();
        setWindowMatch();

        final EditText et_data = (EditText) findViewById(R.id.et_data);
        final TextView tv_kll = (TextView) findViewById(R.id.tv_kll);
        ((TextView) findViewById(R.id.tv_title)).setText(name);
        // The cast truncates, so a weight of 150.7 shows as 150.
        et_data.setText("" + (int) weight);
        // The cursor is placed at the end so typing appends to the number.
        et_data.setSelection(et_data.getText().length());
        tv_kll.setText("热量" + Math.round(calorie) + "大卡");

        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String value = et_data.getText().toString().trim();
                if (TextUtils.isEmpty(value)) {
                    ((BaseActivity) context).showToast("请输入内容");
                } else {
                    // The amount is passed on as the trimmed text, not as a number.
                    listener.back(name, value);
                    dismiss();
                }
            }
        });
        et_data.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text leaves the last calorie figure on screen. For example, weight 100 and
                // calorie 250 with 40 typed gives 40 × 2.5 = 100 kcal.
                if (s.length() > 0) {
                    double data = Double.parseDouble(s.toString()) * (calorie / weight);
                    tv_kll.setText("热量" + Math.round(data) + "大卡");
                }
            }
        });
    }

    public interface OnBackListener {
        void back(String name, String weight);
    }
}
