// Stand-in for the chart library's MarkerView: a view shown over a chart for the picked bar;
// subclasses fill it in refreshContent.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;

public class MarkerView extends RelativeLayout implements IMarker {
    private BarChart chartView;

    public MarkerView(Context context) {
        super(context);
    }

    public BarChart getChartView() {
        return chartView;
    }

    /** The chart the marker belongs to, which bounds where it is placed. */
    public void setChartView(BarChart chart) {
        this.chartView = chart;
    }

    @Override
    public void refreshContent(BarEntry entry) {
    }
}
