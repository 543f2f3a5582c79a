// Stand-in for MPAndroidChart's Legend (a chart renderer not served here): keeps its settings.
package com.github.mikephil.charting.components;

public class Legend {
    public enum LegendPosition { RIGHT_OF_CHART_CENTER }

    public enum LegendForm { CIRCLE }

    private float textSize, xEntrySpace, yEntrySpace;
    private int textColor;
    private LegendPosition position;
    private LegendForm form;

    public void setTextSize(float size) { textSize = size; }

    public void setTextColor(int color) { textColor = color; }

    public void setXEntrySpace(float space) { xEntrySpace = space; }

    public void setYEntrySpace(float space) { yEntrySpace = space; }

    public void setPosition(LegendPosition p) { position = p; }

    public void setForm(LegendForm f) { form = f; }
}
