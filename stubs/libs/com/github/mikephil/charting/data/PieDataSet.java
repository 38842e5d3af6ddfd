// Stand-in for MPAndroidChart (not served by any registry here): a pie's entries with a label and
// the slice colours (slice i takes colour i, wrapping around).
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {
    private final List<PieEntry> entries;
    private final String label;
    private List<Integer> colors = new ArrayList<>();

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<PieEntry> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    /** The colour of slice i, or grey when no colours were set. */
    public int getColor(int i) {
        return colors.isEmpty() ? 0xFF888888 : colors.get(i % colors.size());
    }
}
