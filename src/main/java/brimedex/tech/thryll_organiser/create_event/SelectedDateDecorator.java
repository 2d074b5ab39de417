/*
 * Paints a solid background colour on calendar days whose exact millisecond timestamp is in the
 * decorator's list of dates.
 */
package brimedex.tech.thryll_organiser.create_event;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.ArrayList;
import java.util.List;

public class SelectedDateDecorator implements DayViewDecorator {

    int color;
    Context context;
    List<Long> bookedDays = new ArrayList<>();

    public SelectedDateDecorator(Context context, int color) {
        this.color = color;
        this.context = context;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {

        // Matching is by exact millisecond value, so a stored date is highlighted only if it
        // equals this day's getDate().getTime().
        long d = day.getDate().getTime();
        return bookedDays.contains(d);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setBackgroundDrawable(new ColorDrawable(color));
    }

    public void addDate(long date) {
        bookedDays.add(date);

    }

    public void setList(List<Long> bookedDates) {
        // Keeps the caller's list itself rather than a copy, so later changes to that list show
        // once the calendar re-runs its decorators.
        bookedDays = bookedDates;
    }
}
