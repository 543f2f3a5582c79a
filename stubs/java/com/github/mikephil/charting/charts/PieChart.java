// Stand-in for MPAndroidChart's PieChart (a chart renderer not served here): keeps what it is given
// and draws the slices as plain arcs (a ring when the hole is on).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.List;

public class PieChart extends View {
    private PieData data;
    private Legend legend = new Legend();
    private String description;
    private float holeRadius = 50, transparentCircleRadius, rotationAngle;
    private boolean holeTransparent, drawCenterText, drawHole = true, rotationEnabled, usePercent, touchEnabled;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PieChart(Context context) { super(context); }

    public PieChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setData(PieData data) { this.data = data; invalidate(); }

    public PieData getData() { return data; }

    public Legend getLegend() { return legend; }

    public void setDescription(String d) { description = d; }

    public void setHoleColorTransparent(boolean b) { holeTransparent = b; }

    public void setHoleRadius(float r) { holeRadius = r; }

    public void setTransparentCircleRadius(float r) { transparentCircleRadius = r; }

    public void setDrawCenterText(boolean b) { drawCenterText = b; }

    public void setDrawHoleEnabled(boolean b) { drawHole = b; }

    public void setRotationAngle(float a) { rotationAngle = a; }

    public void setRotationEnabled(boolean b) { rotationEnabled = b; }

    public void setUsePercentValues(boolean b) { usePercent = b; }

    public void setTouchEnabled(boolean b) { touchEnabled = b; }

    public void animateXY(int xMillis, int yMillis) { invalidate(); }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) return;
        PieDataSet set = data.getDataSet();
        List<Integer> colors = set.getColors();
        float total = 0;
        for (int i = 0; i < set.getYVals().size(); i++) total += set.getYVals().get(i).getVal();
        float r = Math.min(getWidth(), getHeight()) / 2f;
        float ring = drawHole ? r * (1 - holeRadius / 100f) : r;
        float inset = ring / 2f;
        RectF box = new RectF(getWidth() / 2f - r + inset, getHeight() / 2f - r + inset,
                getWidth() / 2f + r - inset, getHeight() / 2f + r - inset);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ring);
        float angle = rotationAngle;
        for (int i = 0; i < set.getYVals().size() && total > 0; i++) {
            float sweep = set.getYVals().get(i).getVal() / total * 360f;
            if (!colors.isEmpty()) paint.setColor(colors.get(i % colors.size()));
            canvas.drawArc(box, angle, sweep - set.getSliceSpace(), false, paint);
            angle += sweep;
        }
    }
}
