/*
 * Shows ticket purchase transactions as rows of transaction_item_layout, each with a status of
 * abandoned, scanned or not scanned, and lets a SearchView narrow them. Two lists are kept:
 * transactionList holds everything passed to setData, and displayedList holds what the
 * RecyclerView shows. The filter builds a new subset from transactionList and copies it into
 * displayedList. setData and clearSearch copy the full list back. An optional no-data view is
 * shown or hidden each time the RecyclerView asks for the item count.
 */
package brimedex.tech.thryll_organiser.event_details.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import brimedex.tech.thryll_organiser.R;
import brimedex.tech.thryll_organiser.data.models.transactions_revenues.Transaction;
import brimedex.tech.thryll_organiser.utils.DateUtils;
import brimedex.tech.thryll_organiser.utils.StringUtils;

public class TransactionLogRecyclerAdapter extends RecyclerView.Adapter<TransactionLogRecyclerAdapter.TicketViewHolder>
    implements Filterable {
    private final String TAG = TransactionLogRecyclerAdapter.class.getSimpleName();
    private Context context;
    private List<Transaction> transactionList;
    /**
     * A separate list object from transactionList. It is only cleared and refilled in place, never
     * reassigned, so filtering never alters the full data.
     */
    private List<Transaction> displayedList;
    private View noDataView;
    private SearchView searchView;
    private String title;

    public TransactionLogRecyclerAdapter(Context context, String title) {
        this.context = context;
        this.title = title;
        transactionList = new ArrayList<>();
        displayedList = new ArrayList<>();
    }

    public static class TicketViewHolder extends RecyclerView.ViewHolder {
        View view;
        TextView number, email, name, ticket, date, time, statusTxt;
        ImageView statusImg;

        public TicketViewHolder(View v) {
            super(v);
            view = v;
            number = view.findViewById(R.id.txt_user_number);
            email = view.findViewById(R.id.txt_user_email);
            name = view.findViewById(R.id.txt_user_name);
            ticket = view.findViewById(R.id.txt_ticket_name);
            date = view.findViewById(R.id.txt_purchase_date);
            time = view.findViewById(R.id.txt_action_time);
            statusImg = view.findViewById(R.id.img_status);
            statusTxt = view.findViewById(R.id.txt_status);
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public TicketViewHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {

        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.transaction_item_layout, parent, false);
        return new TicketViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(TicketViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        final Transaction ticketTransaction = displayedList.get(position);
        // The status icon and colours are reset first because the abandoned branch greys the text
        // and the scanned branch shows the icon; without this reset, a recycled row would keep the
        // previous item's look.
        holder.statusImg.setVisibility(View.INVISIBLE);
        holder.number.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        holder.ticket.setTextColor(ContextCompat.getColor(context, android.R.color.primary_text_light));

        holder.number.setText(ticketTransaction.getTransactionNumber());
        // The ticket column starts with element 1 of getTicketpSplit; the two branches that have
        // ticket details then append " x" and the quantity, for example " x3".
        holder.ticket.setText(ticketTransaction.getTicketpSplit().get(1));
        // A null or empty sender e-mail is shown as ".".
        if (ticketTransaction.getSenderMail() == null || ticketTransaction.getSenderMail().isEmpty()) {
            holder.email.setText(".");
        } else {
            holder.email.setText(ticketTransaction.getSenderMail());
        }

        //Check if name is numbers or string
        if (!StringUtils.isNumbers(ticketTransaction.getSenderName())) {
            holder.name.setText(ticketTransaction.getSenderName());
        } else {
            holder.name.setText(".");
        }

        // The status comes from the ticket details. None means abandoned, dated by the transaction
        // timestamp. In use means scanned, dated by getActiveTime. Anything else means not
        // scanned, dated by the transaction timestamp.
        if (ticketTransaction.getTicketDetails() == null) {
            //Transaction abandoned
            holder.statusTxt.setText("abandoned");
            holder.statusTxt.setTextColor(ContextCompat.getColor(context, R.color.red));
            holder.number.setTextColor(ContextCompat.getColor(context, R.color.secondary_light_text));
            holder.ticket.setTextColor(ContextCompat.getColor(context, R.color.secondary_light_text));
            holder.date.setText(DateUtils.FormatDateToShorthand(ticketTransaction.getTimestamp()));
            holder.time.setText(DateUtils.FormatDateToTime(ticketTransaction.getTimestamp()));
        } else if (ticketTransaction.getTicketDetails().isInUse()) {
            holder.statusImg.setVisibility(View.VISIBLE);
            holder.statusTxt.setText("scanned");
            holder.statusTxt.setTextColor(ContextCompat.getColor(context, R.color.green));

            holder.ticket.setText(ticketTransaction.getTicketpSplit().get(1) + " x" + ticketTransaction.getTicketDetails().getQuantity());
            holder.date.setText(DateUtils.FormatDateToShorthand(ticketTransaction.getTicketDetails().getActiveTime()));
            holder.time.setText(DateUtils.FormatDateToTime(ticketTransaction.getTicketDetails().getActiveTime()));
        } else {
            holder.statusTxt.setText("not scanned");
            holder.statusTxt.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            holder.ticket.setText(ticketTransaction.getTicketpSplit().get(1) + " x" + ticketTransaction.getTicketDetails().getQuantity());
            holder.date.setText(DateUtils.FormatDateToShorthand(ticketTransaction.getTimestamp()));
            holder.time.setText(DateUtils.FormatDateToTime(ticketTransaction.getTimestamp()));
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // RecyclerView calls this whenever it lays out or updates, so the no-data view follows
        // displayedList, including after a search that matches nothing.
        if (displayedList.isEmpty() && noDataView != null) {
            noDataView.setVisibility(View.VISIBLE);
        } else if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }
        return displayedList.size();
    }

    public String getTitle() {
        // Counts the full list, not the filtered rows: a title of "Sales" with 12 transactions
        // gives "Sales(12)" whatever the search shows.
        return title + "("+transactionList.size()+")";
    }

    /**
     * A null list is ignored. Otherwise the caller's list becomes the full data and is copied into
     * displayedList, which drops any filtered result until the query text next changes.
     */
    public void setData(List<Transaction> list) {
        if (list != null) {
            transactionList = list;
            displayedList.clear();
            displayedList.addAll(transactionList);
            notifyDataSetChanged();
        }
    }

    public void setNoDataView(View view) {
        noDataView = view;
    }

    /**
     * Tapping the view expands it, every text change reruns the filter, and closing it restores
     * the full list. The listeners return false so SearchView keeps its default handling.
     */
    public void setSearchView(SearchView view) {
        searchView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.setIconified(false);
            }
        });

        view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                getFilter().filter(s);
                return false;
            }
        });

        view.setOnCloseListener(() -> {
            clearSearch();
            return false;
        });
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Filters transactions by transaction number or sender e-mail
     *
     **/
    Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<Transaction> filteredList = new ArrayList<>();

            // A null or empty query yields every transaction. Otherwise both sides are lowercased
            // for a case-insensitive substring test, so the query "AB" matches the number
            // "x-ab12". Transactions with a null e-mail are tested on the number alone.
            if (constraint == null || constraint.length() < 1) {
                filteredList.addAll(transactionList);
            } else {
                String queryValue = constraint.toString().toLowerCase();
                for (Transaction transaction : transactionList) {
                    if (transaction.getTransactionNumber().toLowerCase().contains(queryValue) ||
                            (transaction.getSenderMail() != null && transaction.getSenderMail().toLowerCase().contains(queryValue))) {
                        filteredList.add(transaction);
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = filteredList;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            try {
                displayedList.clear();
                displayedList.addAll((List<Transaction>) results.values);
                notifyDataSetChanged();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    };

    /**
     * Restores the full list without changing the SearchView's query text.
     */
    public void clearSearch() {
        displayedList.clear();
        displayedList.addAll(transactionList);
        notifyDataSetChanged();
    }
}
