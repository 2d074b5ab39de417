/*
 * Shows an event's dates as selectable cards, with the highlighted row held in lastSelected.
 * Adding selects the new or matching date, a card tap moves the highlight, and removeDate drops
 * the entry at that index. Each time the highlighted row is bound, its date goes to the listener
 * through onSelected. The delete button appears only when the adapter was built with showDelete
 * true, and it passes its date to onDelete.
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
import brimedex.tech.thryll_organiser.data.models.events.EventDate;
import brimedex.tech.thryll_organiser.utils.DateUtils;

public class EventDatesAdapter extends RecyclerView.Adapter<EventDatesAdapter.EventViewHolder> {
    private Context mContext;
    private List<EventDate> eventDates;
    private ActionListener selectListener;
    private boolean editable;
    /**
     * Index of the highlighted row; removeDate reads it, and getItemCount pulls it back when it
     * ends up one past the end.
     */
    private int lastSelected = 0;

    public void setListener(ActionListener listener) {
        selectListener = listener;
    }

    public EventDatesAdapter(Context context, boolean showDelete) {
        mContext = context;
        editable = showDelete;
        eventDates = new ArrayList<>();
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View cartView = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_time_item, parent, false);

        return new EventViewHolder(cartView);
    }

    @Override
    public void onBindViewHolder(EventViewHolder holder, int position) {
        // The listener is called during bind without a null check, so setListener must run before
        // the first bind; every rebind after a data change reports the selected date again.
        EventDate date = eventDates.get(position);

        if (position == lastSelected) {
            holder.card.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.active_grey));

            selectListener.onSelected(date);

        } else {
            holder.card.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark));
        }

        if (!editable) {
            holder.delete.setVisibility(View.GONE);
        } else
            holder.delete.setVisibility(View.VISIBLE);

        holder.datetime.setText(DateUtils.FormatDate(date.getDate()));

        // Nothing is removed here: the click only records this row, so that a later removeDate
        // drops the entry at lastSelected.
        holder.delete.setOnClickListener((view) -> {
            lastSelected = position;

            selectListener.onDelete(date);
        });

        holder.card.setOnClickListener(view -> {
            lastSelected = position;

            selectListener.onSelected(date);

            // Rebinding every row moves the highlight to the tapped card.
            notifyDataSetChanged();
        });
    }

    /**
     * Example: with three dates and index 2 selected, removing that date leaves size 2, so the
     * index becomes 1; a list emptied from index 0 keeps 0.
     */
    @Override
    public int getItemCount() {
        // Keep the selection on the last item after the selected one was removed
        if (lastSelected == eventDates.size() && lastSelected > 0)
            lastSelected = eventDates.size() - 1;

        return eventDates.size();
    }

    public void setEventDates(List<EventDate> dates) {
        eventDates = dates;

        notifyDataSetChanged();
    }

    /**
     * A date whose timestamp is already listed is not added twice, and its existing row is
     * selected instead; the selected index is returned either way.
     */
    public int addDate(EventDate date) {
        int checkIndex = hasDate(date.getDate());

        if (checkIndex >= 0) {
            lastSelected = checkIndex;
        } else {
            eventDates.add(date);

            lastSelected = eventDates.indexOf(date);
        }
        notifyDataSetChanged();

        return lastSelected;
    }

    /**
     * Linear scan comparing raw timestamps; returns the first matching index or -1.
     */
    public int hasDate(long date) {
        for (int i = 0; i < eventDates.size(); i++) {
            if (eventDates.get(i).getDate() == date)
                return i;
        }
        return -1;
    }

    /**
     * The index is left unchanged, so the next entry slides into the selected slot, or
     * getItemCount pulls the index back when the last entry went.
     */
    public void removeDate() {
        eventDates.remove(lastSelected);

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
        void onDelete(EventDate date);

        void onSelected(EventDate date);
    }
}
