/*
 * Turns a day-number on a chart axis into a month-and-day label by offsetting a stored start date.
 * The axis is 1-based, so value 1 is the start date itself and each further unit adds one day.
 */
package brimedex.tech.thryll_organiser.event_details.data;

import com.github.mikephil.charting.formatter.ValueFormatter;

import brimedex.tech.thryll_organiser.utils.DateUtils;

public class DayAxisValueFormatter extends ValueFormatter {

    /**
     * This is the date that axis value 1 stands for. It is passed to DateUtils.AddDaysTo in the
     * same long form that the caller supplies.
     */
    private long startDate;

    public DayAxisValueFormatter(long startDate) {
        this.startDate = startDate;
    }

    @Override
    public String getFormattedValue(float value) {
        // The float is cast to int, which drops any fraction, and then 1 is subtracted. For
        // example, 3.7f becomes 3, and the offset passed is 2.
        return DateUtils.FormatDateToMonthDay(DateUtils.AddDaysTo(startDate, ((int)value) - 1));
    }
}
