/*
 * Shows an event's ticket options as rows of ticket_option_layout, each with a name, a price, an
 * optional perks list and a delete button. The constructor without a list starts editable with its
 * own empty list, so options can be built up one by one through addOption. The constructor with a
 * list wraps the caller's list and hides the delete buttons. Rows report taps and long presses to
 * an optional ClickListener. getOptions returns the live list, so deletions made through the rows
 * are seen by the caller.
 */
package brimedex.tech.thryll_organiser.event_details.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import brimedex.tech.thryll_organiser.R;
import brimedex.tech.thryll_organiser.create_event.adapters.TicketPerkListAdapter;
import brimedex.tech.thryll_organiser.data.models.tickets.TicketOption;

public class TicketOptionsRecyclerAdapter extends RecyclerView.Adapter<TicketOptionsRecyclerAdapter.TicketViewHolder> {
    private final String TAG = TicketOptionsRecyclerAdapter.class.getSimpleName();
    private Context context;
    /**
     * Set only by the constructors; it decides whether each bound row shows its delete button.
     */
    private Boolean editable;
    private List<TicketOption> ticketOptions;
    private ClickListener clickListener;

    public interface ClickListener {
        void onTicketOptionClicked(TicketOption option);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public TicketOptionsRecyclerAdapter(Context context) {
        this.context = context;
        ticketOptions = new ArrayList<>();
        editable = true;
        Log.d(TAG, "Render ticket options: " + ticketOptions.size());
    }

    /**
     * Keeps the given list itself, so it must not be null: both the log line and getItemCount call
     * size on it.
     */
    public TicketOptionsRecyclerAdapter(Context context, List<TicketOption> list) {
        this.context = context;
        ticketOptions = list;
        editable = false;
        Log.d(TAG, "Render ticket options: " + ticketOptions.size());
    }

    public class TicketViewHolder extends RecyclerView.ViewHolder {
        View view;
        TextView title;
        TextView price;
        View ticketDetails;
        ListView perksList;
        View delete;
        Button buy;

        public TicketViewHolder(View v) {
            super(v);
            view = v;
            title = view.findViewById(R.id.ticket_title);
            price = view.findViewById(R.id.ticket_price);
            ticketDetails = view.findViewById(R.id.ticket_details);
            perksList = view.findViewById(R.id.list_view_perks);
            delete = view.findViewById(R.id.btn_delete_item);
            buy = view.findViewById(R.id.buy_button);
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public TicketViewHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {

        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ticket_option_layout, parent, false);
        return new TicketViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(TicketViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        final TicketOption ticketOption = ticketOptions.get(position);
        // Each bind writes the row's current position into the option, so an option's index
        // matches its place after removals only once its row is bound again.
        ticketOption.setIndex(position);
        holder.price.setText(String.valueOf(ticketOption.getPrice()));
        holder.title.setText(ticketOption.getName());

        if (editable) {
            holder.delete.setVisibility(View.VISIBLE);
        } else {
            holder.delete.setVisibility(View.GONE);
        }

        // Removes by object rather than by the position captured at bind time, and uses
        // getAdapterPosition so the right row animates out even after earlier removals have
        // shifted positions.
        holder.delete.setOnClickListener(v -> {
            ticketOptions.remove(ticketOption);
            notifyItemRemoved(holder.getAdapterPosition());
        });

        // A long press on any row goes to clickListener. When an option has perks, tapping the
        // row toggles the details panel; without perks, taps go to clickListener if one is set.
        // Both branches set a listener so a recycled holder keeps none from its previous item.
        holder.view.setOnLongClickListener(v -> {
            if (clickListener != null) clickListener.onTicketOptionClicked(ticketOption);
            return clickListener != null;
        });
        if (ticketOption.getPerks() != null && !ticketOption.getPerks().isEmpty()) {
            // A new perk adapter is created on every bind, so a recycled holder never shows the
            // perks of its previous option.
            holder.perksList.setAdapter(new TicketPerkListAdapter(context, ticketOption.getPerks()));
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(holder.ticketDetails.getVisibility() == View.GONE) {
                        holder.ticketDetails.setVisibility(View.VISIBLE);
                    } else {
                        holder.ticketDetails.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            // Collapses the details so that a recycled holder expanded for an option with perks
            // does not stay open.
            holder.ticketDetails.setVisibility(View.GONE);
            holder.view.setOnClickListener(v -> {
                if (clickListener != null) clickListener.onTicketOptionClicked(ticketOption);
            });
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return ticketOptions.size();
    }

    /**
     * Appends and redraws every row; on an adapter built with a caller's list, this adds to that
     * caller's list.
     */
    public void addOption(TicketOption option) {
        ticketOptions.add(option);
        Log.d(TAG, "Number of tickets is: " + getItemCount());
        notifyDataSetChanged();
    }

    /**
     * Replaces the backing list with the caller's list without copying it; the list must not be
     * null, since getItemCount calls size on it.
     */
    public void setTicketOptions(List<TicketOption> list) {
        ticketOptions = list;
        notifyDataSetChanged();
    }

    public List<TicketOption> getOptions() {
        return ticketOptions;
    }


}
