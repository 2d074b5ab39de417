/*
 * Lists sales per ticket type as rows of ticket_sale_layout, showing the name, the quantity sold
 * and the amount in Gh₵. The list given to the constructor, and later to setSoldItems, is used
 * directly as the backing data.
 */
package brimedex.tech.thryll_organiser.event_details.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import brimedex.tech.thryll_organiser.R;
import brimedex.tech.thryll_organiser.data.models.tickets.TicketOption;
import brimedex.tech.thryll_organiser.data.models.transactions_revenues.SalesSummary;
import brimedex.tech.thryll_organiser.utils.StringUtils;

public class TicketSalesRecyclerAdapter extends RecyclerView.Adapter<TicketSalesRecyclerAdapter.TicketViewHolder> {
    private final String TAG = TicketSalesRecyclerAdapter.class.getSimpleName();
    private Context context;
    private List<SalesSummary> salesList;
    private TicketSalesRecyclerAdapter.ClickListener clickListener;

    public interface ClickListener {
        void onTicketOptionClicked(TicketOption option);
    }
    public void setClickListener(TicketSalesRecyclerAdapter.ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The list is kept as given and must not be null, since getItemCount calls size on it;
     * EventStatisticsAdapter passes an empty list.
     */
    public TicketSalesRecyclerAdapter(Context context, List<SalesSummary> ticketSummary) {
        this.context = context;
        salesList = ticketSummary;
    }

    /**
     * Caches the three text views of a row so binding needs no view lookups.
     */
    public static class TicketViewHolder extends RecyclerView.ViewHolder {
        View view;
        TextView title;
        TextView price;
        TextView quantity;

        public TicketViewHolder(View v) {
            super(v);
            view = v;
            title = view.findViewById(R.id.ticket_title);
            price = view.findViewById(R.id.ticket_amount);
            quantity = view.findViewById(R.id.ticket_quantity);
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public TicketSalesRecyclerAdapter.TicketViewHolder onCreateViewHolder(ViewGroup parent,
                                                                int viewType) {

        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ticket_sale_layout, parent, false);
        return new TicketSalesRecyclerAdapter.TicketViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(TicketSalesRecyclerAdapter.TicketViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        final SalesSummary salesSummary = salesList.get(position);
        // getPrice is converted with doubleValue before formatting, so a price of 12.5 is shown as
        // "Gh₵ " followed by StringUtils.formatDecimalPlaces(12.5).
        holder.price.setText("Gh₵ " + StringUtils.formatDecimalPlaces(salesSummary.getPrice().doubleValue()));
        holder.title.setText(salesSummary.getTicketName());
        // Converted with String.valueOf because TextView.setText given an int would treat it as a
        // string resource id.
        holder.quantity.setText(String.valueOf(salesSummary.getQuantity()));
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return salesList.size();
    }


    /**
     * Swaps in the new list and redraws all rows, so any change, even to a single item, rebinds
     * every visible row.
     */
    public void setSoldItems(List<SalesSummary> summary) {
        salesList = summary;
        notifyDataSetChanged();
    }
}
