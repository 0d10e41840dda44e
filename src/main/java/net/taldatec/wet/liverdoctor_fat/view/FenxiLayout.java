/*
 * One assessment row inflated into itself. setData writes the name and value with unit, maps level
 * to a label and colored background, and fills the min and max ends of the range bar. llDetail is
 * public so the owner can show or hide the range part.
 */
package net.taldatec.wet.liverdoctor_fat.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.taldatec.wet.liverdoctor_fat.R;

/**
 * 身体评估的一项指标：名称、数值和评价(偏低/标准/偏高)；
 * llDetail是展开后的标准范围条，默认隐藏
 */
public class FenxiLayout extends LinearLayout {

    public View llDetail;
    private TextView tvTitle, tvValue, tvLevel, tvMin, tvMax;

    public FenxiLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_fenxi, this);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvValue = (TextView) findViewById(R.id.tv_value);
        tvLevel = (TextView) findViewById(R.id.tv_level);
        tvMin = (TextView) findViewById(R.id.tv_min);
        tvMax = (TextView) findViewById(R.id.tv_max);
        llDetail = findViewById(R.id.ll_detail);
    }

    /**
     * @param level 1：低于min，2：在min到max之间，3：高于max
     */
    public void setData(String title, String value, String unit, int level, double min, double max) {
        tvTitle.setText(title);
        tvValue.setText(value + unit);
        // Any level other than 1 or 3, including 0, is shown as standard with the green
        // background.
        if (level == 1) {
            tvLevel.setText("偏低");
            tvLevel.setBackgroundResource(R.drawable.bg_blue_level);
        } else if (level == 3) {
            tvLevel.setText("偏高");
            tvLevel.setBackgroundResource(R.drawable.bg_orange_level);
        } else {
            tvLevel.setText("标准");
            tvLevel.setBackgroundResource(R.drawable.bg_greed_level);
        }
        // Doubles use Java string conversion, so min 20 with unit "kg" shows "20.0kg".
        tvMin.setText(min + unit);
        tvMax.setText(max + unit);
    }
}
