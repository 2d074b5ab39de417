/*
 * Shows a chart bar's value as text. The chart calls refreshContent with the picked entry, and the
 * shared formatter turns its y value into the label of a white-on-grey TextView, which the
 * constructor adds as the marker's only child.
 */
package brimedex.tech.thryll_organiser.event_details.stats;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Chart marker showing the picked bar's value through the chart's value formatter, e.g. "GHS 194"
 * for a day's revenue.
 */
public class MarkerView extends com.github.mikephil.charting.components.MarkerView {
    private final ValueFormatter formatter;
    private final TextView content;

    public MarkerView(Context context, ValueFormatter formatter) {
        super(context);
        this.formatter = formatter;
        content = new TextView(context);
        content.setTextColor(Color.WHITE);
        content.setBackgroundColor(Color.DKGRAY);
        // Six density-independent pixels of padding. On a density of 2.0 this is 12 pixels; the
        // cast truncates, so 1.75 gives 10.
        int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);
        addView(content);
    }

    @Override
    public void refreshContent(BarEntry entry) {
        content.setText(formatter.getFormattedValue(entry.getY()));
    }
}
