/*
 * Shows a list of event-category codes as text labels. Each code is converted to display text
 * through EventType.getEventType when its row is bound. Callers replace the whole list through
 * setCategories, which refreshes the view.
 */
package brimedex.tech.thryll_organiser.home.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import brimedex.tech.thryll_organiser.R;
import brimedex.tech.thryll_organiser.data.FirebaseEnums.EventType;

public class AccountCategoriesAdapter extends RecyclerView.Adapter<AccountCategoriesAdapter.EventViewHolder> {

    /**
     * The list starts empty, so the adapter shows no rows until setCategories is called.
     */
    private List<Integer> categories;
    private Context mContext;

    public AccountCategoriesAdapter(Context mContext) {
        this.mContext = mContext;
        categories = new ArrayList<>();
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_item, parent, false);
        return new EventViewHolder(v);
    }

    @Override
    public void onBindViewHolder(EventViewHolder holder, int position) {
        holder.category.setText(EventType.getEventType(categories.get(position)));
    }

    @Override
    public int getItemCount() {
        // A null list passed to setCategories is treated as zero rows instead of failing.
        return categories == null ? 0 : categories.size();
    }

    public void setCategories(List<Integer> categories) {
        // The caller's list is kept by reference, not copied.
        this.categories = categories;
        notifyDataSetChanged();
    }

    public static class EventViewHolder extends RecyclerView.ViewHolder{
        TextView category;

        public EventViewHolder(View v) {
            super(v);
            category = v.findViewById(R.id.event_category);
        }
    }
}
