/*
 * Shows a horizontal list of times for one event date, each formatted by
 * DateUtils.FormatDateToTime with its own delete button. The list shown is the one passed to
 * setEventTimes, held by reference, so deleting an item here also removes it from that caller's
 * list. Until setEventTimes is called, an empty list is shown.
 */
package brimedex.tech.thryll_organiser.create_event.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import brimedex.tech.thryll_organiser.R;
import brimedex.tech.thryll_organiser.data.models.events.EventDate;
import brimedex.tech.thryll_organiser.utils.DateUtils;

public class EventTimesAdapter extends RecyclerView.Adapter<EventTimesAdapter.EventViewHolder> {


    private Context mContext;
    private DateSelectListener selectListener;

    public void setSelectListener(DateSelectListener selectListener) {
        this.selectListener = selectListener;
    }


    public interface DateSelectListener {

        void onDateSelected(EventDate eventDate);
    }

    public EventTimesAdapter(Context context) {
        this.mContext = context;
     }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        //Infalte the layout from XML and return viewholder(view)
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_time_item_small, parent, false);

        return new EventViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EventViewHolder holder, int position) {
        long t = eventTimes.get(position);
        holder.time.setText(DateUtils.FormatDateToTime(t));

        holder.delete.setOnClickListener((View v) -> {
            // Long.valueOf makes this remove the first equal value rather than the element at
            // index t.
            eventTimes.remove(Long.valueOf(t));
            notifyDataSetChanged();
        });

    }

    @Override
    public int getItemCount() {

        return eventTimes.size();
    }

    /**
     * Starts empty so getItemCount returns 0 before any setEventTimes call.
     */
    private List<Long> eventTimes = new ArrayList<>();

    public void setEventTimes(List<Long> eventDates) {
        // Keeps the given list rather than copying it, and redraws every item.
        eventTimes = eventDates;
        notifyDataSetChanged();
    }


    public static class EventViewHolder extends RecyclerView.ViewHolder {

        TextView time;
        CardView card;
        CardView delete;

        public EventViewHolder(View itemView) {
            super(itemView);

            time = itemView.findViewById(R.id.txt_item_name);
            card = itemView.findViewById(R.id.btn_item_name);
            delete = itemView.findViewById(R.id.btn_delete_item);

        }
    }
}
