// Stand-in for MPAndroidChart (not served by any registry here): a View that draws each entry of
// its PieData as a slice of its share of the total, in the data set's colours, with the values
// (as percents of the total when setUsePercentValues(true)), an optional hole and the centre text.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

public class PieChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private PieData data;
    private boolean drawHole = true;
    private boolean usePercentValues;
    private CharSequence centerText;
    private float centerTextSize = 12f;
    private Typeface centerTextTypeface;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public boolean isUsePercentValuesEnabled() {
        return usePercentValues;
    }

    // Entry labels are not drawn by this stand-in, so their settings have no effect.
    public void setDrawEntryLabels(boolean enabled) {
    }

    public void setEntryLabelTextSize(float sizeDp) {
    }

    public void setEntryLabelColor(int color) {
    }

    public void setCenterText(CharSequence text) {
        centerText = text;
    }

    public void setCenterTextSize(float sizeDp) {
        centerTextSize = sizeDp;
    }

    public void setCenterTextTypeface(Typeface typeface) {
        centerTextTypeface = typeface;
    }

    /**
     * Unlike MPAndroidChart, whose chart draws its "no data" text when no data is set and draws
     * the legend and description when they are enabled, this stub draws neither; without data only
     * the centre text appears.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * 0.9f;
        PieDataSet set = data == null ? null : data.getDataSet();
        List<PieEntry> entries = set == null ? null : set.getEntries();
        float total = 0;
        for (int i = 0; entries != null && i < entries.size(); i++) {
            total += entries.get(i).getValue();
        }
        if (total > 0) {
            RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
            float start = -90f;
            for (int i = 0; i < entries.size(); i++) {
                float sweep = entries.get(i).getValue() / total * 360f;
                paint.setColor(set.getColor(i));
                canvas.drawArc(oval, start, sweep, true, paint);
                start += sweep;
            }
            if (drawHole) {
                paint.setColor(Color.WHITE);
                canvas.drawCircle(cx, cy, radius * 0.5f, paint);
            }
            if (data.isDrawValuesEnabled()) {
                paint.setColor(data.getValueTextColor());
                paint.setTextSize(data.getValueTextSize() * density);
                paint.setTypeface(Typeface.DEFAULT);
                float at = radius * (drawHole ? 0.75f : 0.6f);
                start = -90f;
                for (int i = 0; i < entries.size(); i++) {
                    float value = entries.get(i).getValue();
                    float sweep = value / total * 360f;
                    double mid = Math.toRadians(start + sweep / 2);
                    // Values go through PieData.formatValue, which in this stub falls back to
                    // String.valueOf when no formatter is set.
                    String text = data.formatValue(usePercentValues ? value / total * 100f : value);
                    canvas.drawText(text, cx + at * (float) Math.cos(mid), cy + at * (float) Math.sin(mid), paint);
                    start += sweep;
                }
            }
        }
        if (centerText != null) {
            paint.setColor(Color.BLACK);
            paint.setTextSize(centerTextSize * density);
            paint.setTypeface(centerTextTypeface);
            float y = cy - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(centerText.toString(), cx, y, paint);
        }
    }
}
