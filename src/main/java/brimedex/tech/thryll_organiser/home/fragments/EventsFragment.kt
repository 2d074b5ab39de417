/*
 * Shows the account's events on two tabbed pages, live and past, with a button that opens event
 * creation and pull-to-refresh to fetch again. The view model is taken from the host activity in
 * onCreateView, so it exists before onViewCreated wires the UI and observers to it. Fetches start
 * from onResume and from refresh. Each list the view model emits is split by status and handed to
 * the two recycler adapters, while the loading flag drives the refresh spinner.
 */
package brimedex.tech.thryll_organiser.home.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import kotlinx.android.synthetic.main.fragment_events.*

import brimedex.tech.thryll_organiser.R
import brimedex.tech.thryll_organiser.create_event.CreateEvent
import brimedex.tech.thryll_organiser.data.FirebaseEnums.EventStatus
import brimedex.tech.thryll_organiser.data.models.events.Event
import brimedex.tech.thryll_organiser.home.MainViewModel
import brimedex.tech.thryll_organiser.home.adapters.EventListPagerAdapter
import brimedex.tech.thryll_organiser.home.adapters.EventListRecyclerAdapter

class EventsFragment : Fragment() {

    private lateinit var liveEventsAdapter: EventListRecyclerAdapter
    private lateinit var pastEventsAdapter: EventListRecyclerAdapter
    private lateinit var pagerAdapter: EventListPagerAdapter
    /**
     * Nullable but assigned in onCreateView before any other use, so every later access asserts it
     * with !!.
     */
    private var mainViewModel: MainViewModel? = null

    private val TAG = "EventsFragment"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Scoped to the activity, so this fragment shares one view model instance with others
        // using the activity's provider; activity!! throws if the fragment is not attached.
        mainViewModel = ViewModelProviders.of(activity!!).get(MainViewModel::class.java)
        return inflater.inflate(R.layout.fragment_events, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        liveEventsAdapter = EventListRecyclerAdapter(requireContext(), "Live")
        pastEventsAdapter = EventListRecyclerAdapter(requireContext(), "Past")

        pagerAdapter = EventListPagerAdapter(requireContext())
        pagerAdapter.addList(liveEventsAdapter)
        pagerAdapter.addList(pastEventsAdapter)

        view_pager.adapter = pagerAdapter
        // The tabs take their count and titles from the pager adapter, so the adapter must be set
        // first.
        pager_tab_layout.setupWithViewPager(view_pager)

        add_event_fab.setOnClickListener {
            startActivity(Intent(requireContext(), CreateEvent::class.java))
        }

        refresh_layout.setOnRefreshListener {
            mainViewModel!!.fetchAccountEvents()
        }

        setupDataObservers()
    }

    private fun setupDataObservers() {
        mainViewModel!!.eventsResponseMessage()
            .observe(this, Observer<String> {
            })

        // Null emissions are skipped; each non-null list fully replaces what both adapters show.
        mainViewModel!!.events().observe(this, Observer<List<Event>> {
            it?.let { sortEvents(it) }
        })

        // The spinner follows every fetch, including those started by onResume, not only user
        // pulls.
        mainViewModel!!.loadingEventsStatus()
            .observe(this, Observer<Boolean> { refresh_layout.isRefreshing = it })
    }

    /** Reads the events each time home comes to the front, so changes made on other screens show. */
    override fun onResume() {
        super.onResume()
        mainViewModel!!.fetchAccountEvents()
    }

    /**
     * New lists are built on every call, so events missing from the latest emission drop out. For
     * example, one Approved and one otherwise-statused event give live = [approved], past =
     * [other].
     */
    private fun sortEvents(eventList: List<Event>) {
        val liveEventsList = mutableListOf<Event>()
        val pastEventsList = mutableListOf<Event>()

        eventList.forEach { event ->
            when (getStatus(event.eventStatus)) {
                1 -> liveEventsList.add(event)
                else -> pastEventsList.add(event)
            }
        }
        liveEventsAdapter.setEventList(liveEventsList)
        pastEventsAdapter.setEventList(pastEventsList)
    }

    // Statuses 0, 1, 2 and 5 count as live events; everything else is past
    private fun getStatus(status: Int?): Int {
        return when (status) {
            EventStatus.Approved, EventStatus.InProgress, EventStatus.Active, EventStatus.Pending -> 1
            else -> 0
        }
    }

}
