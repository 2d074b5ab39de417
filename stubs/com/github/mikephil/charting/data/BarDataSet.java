// Stand-in for the chart library's BarDataSet: a labelled list of bars with its drawing settings.
package com.github.mikephil.charting.data;

import android.content.Context;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet implements IBarDataSet {
    private List<BarEntry> values;
    private final String label;
    /**
     * The list starts empty here, while the chart library's data sets start with one default
     * colour.
     */
    private List<Integer> colors = new ArrayList<>();
    private boolean drawValues = true, drawIcons = true;

    public BarDataSet(List<BarEntry> values, String label) {
        this.values = values != null ? values : new ArrayList<BarEntry>();
        this.label = label;
    }

    public List<BarEntry> getValues() {
        return values;
    }

    public void setValues(List<BarEntry> values) {
        // The stub only stores the list, while the chart library also recomputes the set's minimum
        // and maximum when the values are replaced.
        this.values = values != null ? values : new ArrayList<BarEntry>();
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getEntryCount() {
        return values.size();
    }

    @Override
    public BarEntry getEntryForIndex(int index) {
        return values.get(index);
    }

    public List<Integer> getColors() {
        return colors;
    }

    /** The bars take these colours in turn. */
    public void setColors(int... colors) {
        this.colors = new ArrayList<>();
        for (int color : colors) this.colors.add(color);
    }

    /** The same, with the colours given as colour resource ids. */
    public void setColors(int[] colorIds, Context context) {
        this.colors = new ArrayList<>();
        for (int id : colorIds) this.colors.add(context.getColor(id));
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public boolean isDrawIconsEnabled() {
        return drawIcons;
    }

    public void setDrawIcons(boolean drawIcons) {
        this.drawIcons = drawIcons;
    }
}
