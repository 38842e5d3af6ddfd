// Stand-in for MPAndroidChart (not served by any registry here): writes a value with one decimal
// and, when the chart shows percent values, a " %" sign.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.charts.PieChart;

import java.util.Locale;

public class PercentFormatter {
    private final PieChart chart;

    public PercentFormatter(PieChart chart) {
        this.chart = chart;
    }

    public String getFormattedValue(float value) {
        String text = String.format(Locale.US, "%.1f", value);
        return chart != null && chart.isUsePercentValuesEnabled() ? text + " %" : text;
    }
}
