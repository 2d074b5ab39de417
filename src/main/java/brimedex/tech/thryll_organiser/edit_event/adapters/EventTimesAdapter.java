/*
 * Shows an event's times as selectable cards, each a long timestamp formatted as a time of day.
 * lastSelected marks the highlighted row: replacing the list resets it to the first row, adding
 * selects the new time, and removing steps it back one row. Each time the highlighted row is
 * bound, its time goes to the listener through onSelected. The delete button is visible only when
 * showDelete was true, and it passes its time to onDeleted.
 */
package brimedex.tech.thryll_organiser.edit_event.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import brimedex.tech.thryll_organiser.R;
import brimedex.tech.thryll_organiser.utils.DateUtils;

public class EventTimesAdapter extends RecyclerView.Adapter<EventTimesAdapter.EventViewHolder> {
    private Context mContext;
    private List<Long> eventTimes;
    private ActionListener selectListener;
    private boolean editable;
    private int lastSelected = 0;

    public void setListener(ActionListener listener) {
        selectListener = listener;
    }

    public EventTimesAdapter(Context context, boolean showDelete) {
        mContext = context;
        editable = showDelete;
        eventTimes = new ArrayList<>();
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View cartView = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_time_item, parent, false);

        return new EventViewHolder(cartView);
    }

    @Override
    public void onBindViewHolder(EventViewHolder holder, int position) {
        Long time = eventTimes.get(position);

        if (position == lastSelected) {
            holder.card.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.active_grey));

            // Called during bind without a null check, so a listener must be set before the first
            // bind.
            selectListener.onSelected(time);

        } else {
            holder.card.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark));
        }

        if (!editable) {
            holder.delete.setVisibility(View.GONE);
        } else
            holder.delete.setVisibility(View.VISIBLE);

        holder.datetime.setText(DateUtils.FormatDateToTime(time));

        // The click only records this row; the entry goes when removeTime runs, and removeTime
        // uses this index.
        holder.delete.setOnClickListener((view) -> {
            lastSelected = position;

            selectListener.onDeleted(time);
        });

        holder.card.setOnClickListener(view -> {
            lastSelected = position;

            selectListener.onSelected(time);

            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return eventTimes.size();
    }

    public void setEventTimes(List<Long> dates) {
        eventTimes = dates;

        // A new list opens with its first row selected.
        lastSelected = 0;

        notifyDataSetChanged();
    }

    public void addTime(long date) {
        eventTimes.add(date);

        // indexOf compares Long values, so if this time was already present, the earlier copy is
        // the one selected.
        lastSelected = eventTimes.indexOf(date);

        notifyDataSetChanged();
    }

    /**
     * Example: with times at indexes 0 to 2 and 2 selected, the removal leaves index 1 selected;
     * removing the entry at 0 raises the index to 1.
     */
    public void removeTime() {
        eventTimes.remove(lastSelected);

        if (lastSelected > 0) {
            lastSelected--;
        } else
            lastSelected++;

        notifyDataSetChanged();
    }

    public static class EventViewHolder extends RecyclerView.ViewHolder {
        TextView datetime;
        CardView card;
        CardView delete;

        public EventViewHolder(View v) {
            super(v);

            datetime = v.findViewById(R.id.txt_item_name);
            card = v.findViewById(R.id.btn_item_name);
            delete = v.findViewById(R.id.btn_delete_item);
        }
    }

    public interface ActionListener {
        void onDeleted(long date);

        void onSelected(long date);
    }
}
