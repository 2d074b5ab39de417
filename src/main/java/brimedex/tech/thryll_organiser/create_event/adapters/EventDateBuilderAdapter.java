/*
 * Ties a calendar to a list of chosen dates. Tapping a day toggles its timestamp in a list, adds
 * or removes a matching EventDate row in an EventDatesAdapter, and repaints the highlighted days.
 * The timestamp list is handed to the decorator by reference, and invalidateDecorators must follow
 * each change for the calendar to redraw. Deleting a row from the list comes back through
 * onDeleteDateItem and follows the same removal path.
 */
package brimedex.tech.thryll_organiser.create_event.adapters;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.util.ArrayList;
import java.util.List;

import brimedex.tech.thryll_organiser.R;
import brimedex.tech.thryll_organiser.create_event.SelectedDateDecorator;
import brimedex.tech.thryll_organiser.data.models.events.EventDate;

public class EventDateBuilderAdapter implements OnDateSelectedListener, EventDatesAdapter.Listener {

    private List<Long> dates = new ArrayList<>();

    private RecyclerView datesRV;
    private EventDatesAdapter datesAdapter;

    private RecyclerView timesRV;
    SelectedDateDecorator decorator;
    MaterialCalendarView calendar;

    private Context mContext;

    public EventDateBuilderAdapter(Context context, View eventDate) {

        mContext = context;

        datesRV = eventDate.findViewById(R.id.rv_set_date);
        calendar = eventDate.findViewById(R.id.calendar);

        datesAdapter = new EventDatesAdapter(context, new ArrayList<>());
        datesAdapter.setActionListener(this);

        LinearLayoutManager llm = new LinearLayoutManager(context);
        datesRV.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        datesRV.setAdapter(datesAdapter);
        datesRV.setLayoutManager(llm);

        decorator = new SelectedDateDecorator(mContext, ContextCompat.getColor(mContext, R.color.colorPrimaryLight));
        calendar.addDecorator(decorator);
        calendar.setOnDateChangedListener(this);

    }


    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {

        // A second tap on a day already chosen deselects it, whatever the selected flag says.
        long d = date.getDate().getTime();

        if (dates.contains(d)) {
            removeDate(d);
        } else {
            addDate(d);
        }
    }

    private void addDate(long d) {
        // Each new EventDate starts with an empty times list, and the list view is shown once it
        // holds a row.
        dates.add(d);
        EventDate eventDate = new EventDate(d);
        eventDate.setTimes(new ArrayList<>());
        datesAdapter.addDate(eventDate);

        if (datesRV.getVisibility() == View.GONE) {
            datesRV.setVisibility(View.VISIBLE);
        }

        decorator.setList(dates);
        calendar.invalidateDecorators();
    }

    private void removeDate(long d) {
        // Long.valueOf forces List.remove(Object), so the value is removed rather than d being
        // treated as an index.
        dates.remove(Long.valueOf(d));
        datesAdapter.removeDate(d);


        // The list view is hidden again once no rows remain.
        if (datesAdapter.getDates().isEmpty()) {
            datesRV.setVisibility(View.GONE);
        }

        decorator.setList(dates);
        calendar.invalidateDecorators();
    }

    public List<EventDate> getDates() {
        return datesAdapter.getDates();
    }


    @Override
    public void onDeleteDateItem(EventDate eventDate) {
        // The rows adapter has already removed this row before calling here, so its removeDate
        // finds no match. This call still drops the timestamp, hides an empty list and clears the
        // highlight.
        removeDate(eventDate.getDate());
    }
}
