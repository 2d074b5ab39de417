/*
 * Gives chart axis values a currency label: each float is printed with thousands grouping and no
 * decimal places, after the fixed prefix "GHS ".
 */
package brimedex.tech.thryll_organiser.event_details.data;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;

public class CurrencyAxisValueFormatter extends ValueFormatter {

    /**
     * One DecimalFormat is built in the constructor and reused for every call to
     * getFormattedValue.
     */
    private DecimalFormat mFormat;

    public CurrencyAxisValueFormatter() {
        // The pattern groups digits by thousands and keeps no fraction digits, so 12345.6f is
        // rounded and prints as "12,346".
        mFormat = new DecimalFormat("###,###,###,##0");
    }

    @Override
    public String getFormattedValue(float value) {
        return "GHS " + mFormat.format(value);
    }
}
