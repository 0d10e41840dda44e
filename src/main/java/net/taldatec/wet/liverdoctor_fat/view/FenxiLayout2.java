/*
 * Text-only assessment row. setData shows the name and the value with unit, and builds the detail
 * sentence from the same parts with a fixed standard of normal. llDetail is public for the owner
 * to toggle.
 */
package net.taldatec.wet.liverdoctor_fat.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.taldatec.wet.liverdoctor_fat.R;

/**
 * 身体评估中只有文字结果的一项(如肥胖等级)：名称和结果；
 * llDetail是展开后的说明，默认隐藏
 */
public class FenxiLayout2 extends LinearLayout {

    public View llDetail;
    private TextView tvTitle, tvValue, tvDetail;

    public FenxiLayout2(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_fenxi2, this);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvValue = (TextView) findViewById(R.id.tv_value);
        tvDetail = (TextView) findViewById(R.id.tv_detail);
        llDetail = findViewById(R.id.ll_detail);
    }

    public void setData(String title, String value, String unit) {
        tvTitle.setText(title);
        tvValue.setText(value + unit);
        // For example, title T, value 2 and an empty unit give "您的T为：2，标准为：正常".
        tvDetail.setText("您的" + title + "为：" + value + unit + "，标准为：正常");
    }
}
