// Stand-in for MPAndroidChart's PieData (a chart renderer not served here): slice labels and one data set.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieData {
    private List<String> xVals;
    private PieDataSet dataSet;
    private float valueTextSize;
    private int valueTextColor;

    public PieData(List<String> xVals, PieDataSet dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }

    public List<String> getXVals() { return xVals; }

    public PieDataSet getDataSet() { return dataSet; }

    public void setValueTextSize(float size) { valueTextSize = size; }

    public void setValueTextColor(int color) { valueTextColor = color; }
}
