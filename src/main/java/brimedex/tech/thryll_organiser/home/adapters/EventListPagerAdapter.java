package brimedex.tech.thryll_organiser.home.adapters;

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

/**
 * Builds one pager page per registered EventListRecyclerAdapter. Each page is an event list with
 * its own empty-state view and search box, and the page at an index is bound to the adapter at the
 * same index. instantiateItem inflates a fresh layout, passes that page's empty-state view and
 * search view to the adapter, and attaches it. Callers add lists through addList, which also sets
 * the page count and page titles.
 */
public class EventListPagerAdapter extends PagerAdapter {
    ArrayList<EventListRecyclerAdapter> listAdapters;
    Context context;

    public EventListPagerAdapter(Context context) {
        this.context = context;
        this.listAdapters = new ArrayList<>();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new layout is inflated every time a page is created. The same list adapter therefore
        // receives new empty-state and search views each time the pager rebuilds that page.
        ViewGroup layout = (ViewGroup) LayoutInflater.from(context)
                .inflate(R.layout.organisation_event_list, container, false);
        RecyclerView listView = layout.findViewById(R.id.rv_event_list);
        View noDataView = layout.findViewById(R.id.view_no_events);
        SearchView searchView = layout.findViewById(R.id.search_event);
        listView.setLayoutManager(new LinearLayoutManager(context));
        listAdapters.get(position).setNoDataView(noDataView);
        listAdapters.get(position).setSearchView(searchView);
        listView.setAdapter(listAdapters.get(position));
        container.addView(layout);
        // The inflated layout itself is returned as the page key, which is why isViewFromObject
        // can compare by identity.
        return layout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the view is removed. The list adapter stays in listAdapters and is reused if the
        // page is created again.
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

    /**
     * Adapters are appended in order, so the order of the calls fixes each list's page position
     * and tab title.
     */
    public void addList(EventListRecyclerAdapter adapter) {
        listAdapters.add(adapter);
        notifyDataSetChanged();
    }
}
