/*
 * Binds a list of ticket options to simple text rows inside TicketFilterDialog. Each row shows the
 * option's name, and a tap on the row hands that option back to the owning dialog. The dialog then
 * reports the option and closes.
 */
package brimedex.tech.thryll_organiser.filters.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import brimedex.tech.thryll_organiser.R;
import brimedex.tech.thryll_organiser.data.models.tickets.TicketOption;
import brimedex.tech.thryll_organiser.filters.TicketFilterDialog;

/**
 * The adapter keeps the list reference it is given rather than a copy. Changes to that list only
 * appear after the adapter is notified.
 */
public class TicketFilterAdapter extends RecyclerView.Adapter<TicketFilterAdapter.ChooserItemViewHolder> {
    private TicketFilterDialog parent;
    private List<TicketOption> ticketOptions;

    public TicketFilterAdapter(TicketFilterDialog parent, List<TicketOption> ticketOptions) {
        this.parent = parent;
        this.ticketOptions = ticketOptions;
    }

    /**
     * The holder keeps the whole row view as well as the name label, so that the click listener
     * can be attached to the full row.
     */
    public static class ChooserItemViewHolder extends RecyclerView.ViewHolder{
        TextView name;
        View v;
        public ChooserItemViewHolder(View v) {
            super(v);
            this.v = v;
            name = v.findViewById(R.id.tv_intent_name);
        }
    }

    @Override
    public TicketFilterAdapter.ChooserItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.intent_list_item, parent, false);
        return new TicketFilterAdapter.ChooserItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ChooserItemViewHolder holder, final int position) {
        // The option is read once at bind time and captured by the click listener, so a tap
        // reports the option that was bound to that row.
        final TicketOption item = ticketOptions.get(position);
        holder.name.setText(item.getName());
        holder.v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.onTicketOptionSelected(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.ticketOptions.size();
    }
}
