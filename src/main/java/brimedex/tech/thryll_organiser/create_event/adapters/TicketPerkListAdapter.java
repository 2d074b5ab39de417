/*
 * List adapter for ticket perks that shows each perk's title and details with a delete button. It
 * works directly on the list given to its constructor, so addPerk, the delete button and getPerks
 * all share that one list with the caller. Each change triggers a full redraw.
 */
package brimedex.tech.thryll_organiser.create_event.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import brimedex.tech.thryll_organiser.R;
import brimedex.tech.thryll_organiser.data.models.tickets.Perk;

public class TicketPerkListAdapter extends BaseAdapter {

    private final Context context;
    private List<Perk> perks;

    public TicketPerkListAdapter(Context context, List<Perk> perks) {
        this.context = context;
        this.perks = perks;
    }

    @Override
    public int getCount() {
        return perks.size();
    }

    @Override
    public Perk getItem(int position) {
        return perks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from each perk's hashCode, so two perks with the same hash share an id.
        return perks.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Perk perk = perks.get(position);

        ViewHolder viewHolder = null;

        // A new row view is inflated and its child views are cached in a ViewHolder stored as the
        // tag. A recycled view reuses that holder, so the lookups run once per view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.perk_item_layout, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.v = convertView;

            viewHolder.title = convertView.findViewById(R.id.txt_perk_title);
            viewHolder.details = convertView.findViewById(R.id.txt_perk_details);
            viewHolder.delete = convertView.findViewById(R.id.delete_perk);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.title.setText(perk.getTitle());
        viewHolder.details.setText(perk.getDetails());

        // The listener is replaced on each getView, so it removes the position of the perk now
        // shown in this view.
        viewHolder.delete.setOnClickListener(v -> {
            perks.remove(position);
            notifyDataSetChanged();
        });

        return convertView;
    }

    static class ViewHolder {
        View v;
        TextView title;
        TextView details;
        ImageView delete;
        int position;
    }

    public void addPerk(Perk perk) {
        // Appends to the shared list and redraws.
        perks.add(perk);
        notifyDataSetChanged();
    }

    public List<Perk> getPerks() {
        return perks;
    }
}
