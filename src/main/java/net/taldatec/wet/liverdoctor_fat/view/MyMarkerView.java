/*
 * Chart marker that writes the highlighted entry's value into the layout's tvContent. The chart
 * calls refreshContent on each highlight and then positions the marker with the two offsets, which
 * center it horizontally just above the point.
 */
package net.taldatec.wet.liverdoctor_fat.view;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import net.taldatec.wet.liverdoctor_fat.R;

/**
 * 折线图上选中点的数值提示，显示在点的正上方
 */
public class MyMarkerView extends MarkerView {

    private TextView tvContent;

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // getVal returns a float, so a value of 72 shows as 72.0.
        tvContent.setText("" + e.getVal());
    }

    @Override
    public int getXOffset(float xpos) {
        // A marker 120 pixels wide moves left by 60.
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset(float ypos) {
        // Raising it by its full height puts its bottom edge on the point.
        return -getHeight();
    }
}
