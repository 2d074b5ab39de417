/*
 * Shows a list of events in a RecyclerView and narrows it by a search query. The full list given
 * to setEventList is kept in eventList, while events holds the rows actually shown. Binding,
 * counting and row clicks read events, and the filter and clearSearch rebuild events from
 * eventList. A SearchView wired through setSearchView sends each query change to the filter. An
 * optional empty-state view is toggled whenever the row count is read, and tapping a row opens the
 * event's details screen.
 */
package brimedex.tech.thryll_organiser.home.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.ArrayList;
import java.util.List;

import brimedex.tech.thryll_organiser.R;
import brimedex.tech.thryll_organiser.data.FirebaseEnums.EventStatus;
import brimedex.tech.thryll_organiser.data.models.events.Event;
import brimedex.tech.thryll_organiser.event_details.EventDetails;
import brimedex.tech.thryll_organiser.utils.DateUtils;
import brimedex.tech.thryll_organiser.utils.GlideLoader;

public class EventListRecyclerAdapter extends RecyclerView.Adapter<EventListRecyclerAdapter.EventViewHolder>
        implements Filterable {

    private final String TAG = EventListRecyclerAdapter.class.getSimpleName();

    /**
     * Full, unfiltered source list; only setEventList replaces it, and the filter and clearSearch
     * copy from it.
     */
    private List<Event> eventList = new ArrayList<>();
    /**
     * Rows currently displayed; cleared and refilled in place, so positions given to
     * onBindViewHolder index into this list.
     */
    private List<Event> events = new ArrayList<>();
    private Context mContext;
    private View noDataView;
    private SearchView searchView;
    private RequestManager glide;
    private String title;
    /**
     * Becomes true after the first setEventList call, so the empty-state view is not shown before
     * any data has been supplied.
     */
    private boolean set = false;

    public EventListRecyclerAdapter(Context mContext, String title) {
        this.mContext = mContext;
        this.title = title;
        glide = Glide.with(mContext);
    }


    @NonNull
    @Override
    public EventListRecyclerAdapter.EventViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_item_layout, parent, false);
        return new EventViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EventViewHolder holder, int position) {
        Event event = events.get(position);

        holder.eventTitle.setText(event.getEventName());

        holder.statusIcon.setImageResource(getStatusIcon(event.getEventStatus()));
        holder.eventStatus.setText(getStatus(event.getEventStatus()));

        holder.eventVenue.setText(event.getVenue());

        // The lambda captures this row's event, so a recycled holder gets a new listener for its
        // new event on each bind.
        holder.view.setOnClickListener(v -> openEventDetails(event));
        // this handles the event hosting dates
        int eventDates = event.getEventdates().size();


        // One date gives "Comes off <first>"; two or more give "From <first> to <last>", e.g.
        // three dates show the first and the third. Index 0 is always read, so every event needs
        // at least one date.
        String date = eventDates > 1 ? "From " + DateUtils.FormatDateToMonthDay(event.getEventdates().get(0).getDate())
                + " to " + DateUtils.FormatDateToMonthDay(event.getEventdates().get(eventDates - 1).getDate())
                : "Comes off " + DateUtils.FormatDateToMonthDay(event.getEventdates().get(0).getDate());

        holder.eventDate.setText(date);

        String imgUrl;

        // The image falls back from icon to preview image to the first gallery image; empty
        // strings count as missing, and the last branch needs a non-empty image list.
        if (event.getIcon() != null && !event.getIcon().isEmpty()) {
            imgUrl = event.getIcon();
        } else if (event.getPreviewImage() != null && !event.getPreviewImage().isEmpty()) {
            imgUrl = event.getPreviewImage();
        } else {
            imgUrl = event.getImages().get(0);
        }

        //load the image via glide
        GlideLoader.loadImage(glide, imgUrl, null, R.drawable.empty_photo,
                holder.eventImg, null);

    }

    @Override
    public int getItemCount() {

        // RecyclerView reads the row count often, so the empty-state view is toggled here: visible
        // only once data has been set and the displayed list is empty, which includes a search
        // that matches nothing.
        if(noDataView != null){
            if(set && events.isEmpty()){
                noDataView.setVisibility(View.VISIBLE);
            }else {
                noDataView.setVisibility(View.GONE);
            }
        }

        return events.size();
    }

    public static class EventViewHolder extends RecyclerView.ViewHolder {

        ImageView eventImg, statusIcon;
        TextView eventTitle, eventDate, eventVenue, eventStatus;
        View view;

        public EventViewHolder(View view) {
            super(view);
            this.view = view;

            eventImg = view.findViewById(R.id.image_event_pic);
            statusIcon = view.findViewById(R.id.image_event_status);
            eventTitle = view.findViewById(R.id.event_name);
            eventDate = view.findViewById(R.id.event_date);
            eventVenue = view.findViewById(R.id.event_venue);
            eventStatus = view.findViewById(R.id.txt_event_status);
        }
    }

    /**
     * Keeps the given list as the source, copies it into the displayed list and redraws; any
     * active query is not reapplied, so all rows show until the query text changes.
     */
    public void setEventList(List<Event> eventList) {
        this.eventList = eventList;
        events.clear();
        events.addAll(this.eventList);
        notifyDataSetChanged();
        set = true;
    }

    void setNoDataView(View noDataView){
        this.noDataView = noDataView;
    }

    void setSearchView(SearchView searchView){
        this.searchView = searchView;
        // Tapping anywhere on the collapsed search view expands it for typing.
        searchView.setOnClickListener(view -> searchView.setIconified(false));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit handling to the SearchView, since filtering
                // already happened on each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Filters on every keystroke; clearing the text restores every event.
                getFilter().filter(s);
                return false;
            }
        });

        // Closing the search restores the full list; returning false lets the SearchView also run
        // its usual close handling.
        searchView.setOnCloseListener(() -> {
            clearSearch();
            return false;
        });
    }

    /**
     * Android's Filter runs performFiltering on a worker thread and publishResults on the UI
     * thread, so only publishResults touches the displayed list.
     */
    Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            List<Event> filteredEvents = new ArrayList<>();

            // Matches are case-insensitive substring hits on name, code or description; e.g. the
            // query "Jazz" becomes "jazz" and keeps an event whose description contains "JAZZ
            // night". A null or empty query keeps every event.
            if(constraint != null && constraint.length() >= 1){
                String filter = constraint.toString().toLowerCase();

                for(Event event : eventList){
                    if(event.getEventName().toLowerCase().contains(filter)
                            || event.getEventCode().toLowerCase().contains(filter)
                            || event.getDescription().toLowerCase().contains(filter)){
                        filteredEvents.add(event);
                    }
                }
            }else {
                filteredEvents.addAll(eventList);
            }

            FilterResults results = new FilterResults();
            results.values = filteredEvents;

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            try {
                // The displayed list is refilled in place rather than replaced, so
                // onBindViewHolder and getItemCount keep reading the same list object.
                events.clear();
                events.addAll(((List)(results.values)));
                notifyDataSetChanged();
            }catch (Exception e){
                Log.e(TAG, e.getMessage());
            }
        }
    };

    @Override
    public Filter getFilter() {
        return filter;
    }

    public void clearSearch(){
        events.clear();
        events.addAll(eventList);
        notifyDataSetChanged();
    }

    public String getTitle() {
        return title;
    }

    private void openEventDetails(Event event) {
        Intent intent = new Intent(mContext, EventDetails.class);
        intent.putExtra("event", event);
        mContext.startActivity(intent);
    }

    /**
     * Groups raw status values into four labels: approved, in progress and active read "Active";
     * pending reads "Pending"; cancelled and rejected read "Cancelled"; any other value reads
     * "Ended".
     */
    private String getStatus(int status) {
        //0, 1, 2, 3, 4, 5
        String text;

        switch (status) {
            case EventStatus.Approved:
            case EventStatus.InProgress:
            case EventStatus.Active:
                text = "Active";
                break;
            case EventStatus.Pending:
                text = "Pending";
                break;
            case EventStatus.Cancelled:
            case EventStatus.Rejected:
                text = "Cancelled";
                break;
            default:
                text = "Ended";
        }

        return text;
    }

    /**
     * Uses the same grouping as getStatus, so a row's icon and label always agree.
     */
    private int getStatusIcon(int status) {
        //0, 1, 2, 3, 4, 5
        int resId;

        switch (status) {
            case EventStatus.Approved:
            case EventStatus.InProgress:
            case EventStatus.Active:
                resId = R.drawable.ic_event_running;
                break;
            case EventStatus.Pending:
                resId = R.drawable.ic_event_pending;
                break;
            case EventStatus.Cancelled:
            case EventStatus.Rejected:
                resId = R.drawable.ic_event_issue;
                break;
            default:
                resId = R.drawable.ic_event_ended;
        }

        return resId;
    }
}
