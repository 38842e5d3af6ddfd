// Stand-in for MPAndroidChart (not served by any registry here): the chart's legend, which this
// stand-in does not draw; it only keeps whether it is enabled.
package com.github.mikephil.charting.components;

public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
