/*
 * Shows one row per chosen event date, each with its own horizontal EventTimesAdapter of times for
 * that date. A row's add-time button opens a time picker, and the chosen time is combined with the
 * row's date through DateUtils.MergeDateTime and appended to that date's times. The copy button
 * pulls in the previous row's times. The delete button removes the row and reports it through
 * Listener. The adapter edits the list it was given directly, so callers of getDates see every
 * change.
 */
package brimedex.tech.thryll_organiser.create_event.adapters;

import android.app.TimePickerDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import brimedex.tech.thryll_organiser.R;
import brimedex.tech.thryll_organiser.data.models.events.EventDate;
import brimedex.tech.thryll_organiser.utils.DateUtils;

public class EventDatesAdapter extends RecyclerView.Adapter<EventDatesAdapter.EventViewHolder> {

    private List<EventDate> eventDateList;
    private Context mContext;
    private Listener actionListener;

    /**
     * Shared by all rows: set false when a time picker opens and true after that picker's first
     * callback.
     */
    boolean old = false;

    public EventDatesAdapter(Context context, List<EventDate> eventDateList) {
        this.mContext = context;
        this.eventDateList = eventDateList;
    }


    public interface Listener {

        void onDeleteDateItem(EventDate eventDate);
    }

    public Listener getActionListener() {
        return actionListener;
    }

    public void setActionListener(final Listener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        //Infalte the layout from XML and return viewholder(view)
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_date_time_item_layout, parent, false);

        return new EventViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EventViewHolder holder, int position) {

        EventDate eventDate = eventDateList.get(position);
        holder.date.setText(DateUtils.FormatWithFullDay(eventDate.getDate()));

        // A recycled holder keeps its nested adapter and layout manager, so only its first bind
        // creates them; later binds just hand over this row's times.
        if (holder.addedTimesAdapter == null) {

            holder.addedTimesAdapter = new EventTimesAdapter(mContext);
            //horizontal recycler
            holder.llm = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            holder.addedTimes.setAdapter(holder.addedTimesAdapter);
            holder.addedTimes.setLayoutManager(holder.llm);
        }

        holder.addedTimesAdapter.setEventTimes(eventDate.getTimes());

        holder.addTime.setOnClickListener(v -> {

            // Reset on each click so the dialog about to open may add one time.
            old = false;

            // The dialog opens at the current local hour and minute, in 12-hour mode.
            Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            // Launch Time Picker Dialog
            TimePickerDialog timePickerDialog = new TimePickerDialog(mContext,
                    (view, hourOfDay, minuteOfHour) -> {
                        Date d = DateUtils.MergeDateTime(eventDate.getDate(), hourOfDay, minuteOfHour);
                        long dt = d.getTime();

                        // Only the first callback per dialog adds a time
                        if (!old && !eventDate.getTimes().contains(dt)) {
                            // A value already in the list is skipped, so picking the same time
                            // twice leaves one entry.
                            Log.e("Date Builder", "Adding selected time");

                            eventDate.getTimes().add(dt);
                            holder.addedTimesAdapter.setEventTimes(eventDate.getTimes());
                            holder.addedTimes.setVisibility(View.VISIBLE);
                        }
                        old = true;


                    }, hour, minute, false);
            timePickerDialog.show();

        });

        // The first row has no previous row to copy from, so its copy button is hidden.
        if (position == 0) {
            holder.copy.setVisibility(View.GONE);
        } else {
            holder.copy.setVisibility(View.VISIBLE);
        }

        holder.copy.setOnClickListener(v -> {

            // Uses the position captured at bind time. Each time of the previous row is passed
            // with this row's date through DateUtils.MergeDateTime, and the result is added only
            // if not already present.
            EventDate previous = eventDateList.get(position - 1);
            for (long t : previous.getTimes()) {

                Date d = DateUtils.MergeDateTime(eventDate.getDate(), t);
                long dt = d.getTime();
                if (!eventDate.getTimes().contains(dt))
                    eventDate.getTimes().add(dt);
            }
            holder.addedTimesAdapter.setEventTimes(eventDate.getTimes());
            holder.addedTimes.setVisibility(View.VISIBLE);
        });

        holder.delete.setOnClickListener(v->{

            // Removes by the position captured at bind and tells the listener. It then redraws
            // every row so later rows rebind with their shifted positions.
            eventDateList.remove(position);
            actionListener.onDeleteDateItem(eventDate);
            notifyDataSetChanged();
        });


    }

    @Override
    public int getItemCount() {

        return eventDateList.size();
    }

    public void setDates(List<EventDate> dates) {
        eventDateList = dates;
        notifyDataSetChanged();
    }

    public void addDate(EventDate eventDate) {
        eventDateList.add(eventDate);
        // Appends and notifies only the new last position.
        notifyItemInserted(eventDateList.size() - 1);
    }

    public void removeDate(long date) {

        // Removes only the first row whose date equals the timestamp, then redraws all rows; with
        // no match the list is left as it was.
        for (int i = 0; i < eventDateList.size(); i++) {
            if (eventDateList.get(i).getDate() == date) {
                eventDateList.remove(i);
                notifyDataSetChanged();
                break;
            }
        }
    }

    public List<EventDate> getDates() {
        // Returns the live list, not a copy.
        return eventDateList;
    }

    public static class EventViewHolder extends RecyclerView.ViewHolder {

        View background;
        TextView date;
        View delete;
        TextView addTime;
        TextView copy;
        RecyclerView addedTimes;

        EventTimesAdapter addedTimesAdapter;
        //Layout managers
        LinearLayoutManager llm;

        public EventViewHolder(View itemView) {
            super(itemView);

            date = itemView.findViewById(R.id.selected_date);
            delete = itemView.findViewById(R.id.delete_date);
            addTime = itemView.findViewById(R.id.add_time);
            copy = itemView.findViewById(R.id.copy_previous);
            addedTimes = itemView.findViewById(R.id.added_times_rv);
        }
    }
}
