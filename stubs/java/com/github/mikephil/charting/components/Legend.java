// Stand-in for MPAndroidChart 2.2's Legend: where the legend goes and the form shown beside each label.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    public enum LegendPosition { BELOW_CHART_LEFT }

    public enum LegendForm { SQUARE, LINE }

    private LegendPosition position = LegendPosition.BELOW_CHART_LEFT;
    private LegendForm form = LegendForm.SQUARE;

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public LegendPosition getPosition() {
        return position;
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public LegendForm getForm() {
        return form;
    }
}
