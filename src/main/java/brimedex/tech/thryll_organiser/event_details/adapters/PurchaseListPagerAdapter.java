/*
 * Shows one guest-list page per transaction-log adapter, in the order the adapters were added, and
 * takes each tab title from its adapter. Each page that is instantiated inflates its own list,
 * empty-state view and search box. It hands those views to that page's adapter and sets that
 * adapter on the list.
 */
package brimedex.tech.thryll_organiser.event_details.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

import brimedex.tech.thryll_organiser.R;

public class PurchaseListPagerAdapter extends PagerAdapter {
    ArrayList<TransactionLogRecyclerAdapter> listAdapters;

    Context context;

    public PurchaseListPagerAdapter(Context context) {
        this.context = context;
        listAdapters = new ArrayList<>();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewGroup itemView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.event_guest_list, container, false);

        RecyclerView rv = itemView.findViewById(R.id.rv_guest_list);
        View emptyView = itemView.findViewById(R.id.txt_no_data);
        SearchView searchView = itemView.findViewById(R.id.search_guest);

        rv.setLayoutManager(new LinearLayoutManager(context));

        // destroyItem leaves the adapter in listAdapters, so a recreated page rewires the same
        // adapter object to its fresh views.
        listAdapters.get(position).setNoDataView(emptyView);
        listAdapters.get(position).setSearchView(searchView);

        rv.setAdapter(listAdapters.get(position));

        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return listAdapters.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return listAdapters.get(position).getTitle();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Appending changes getCount, so the pager is notified and adds the new page.
     */
    public void addList(TransactionLogRecyclerAdapter adapter) {
        listAdapters.add(adapter);

        notifyDataSetChanged();
    }
}
