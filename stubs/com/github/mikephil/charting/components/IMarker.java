// Stand-in for the chart library's IMarker: what a chart shows for the bar the user picks.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.data.BarEntry;

public interface IMarker {
    /** Updates the marker's content for the picked bar. */
    void refreshContent(BarEntry entry);
}
