/*
 * Collects the event's dates and venue for the second step of creating an event, using a
 * CreateEventViewModel that is scoped to the host activity. Tapping a calendar day toggles it. The
 * day's timestamp goes into a local list that drives the calendar highlight decorator, and a
 * matching EventDate with an empty times list goes into the adapter shown under the calendar.
 * Venue, city and address come in through the view model's LiveData, and the first venue value
 * marks the venue as set. The next button passes the adapter's dates to setStepTwo only when a
 * venue is set and every date has at least one time.
 */
package brimedex.tech.thryll_organiser.create_event.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener

import brimedex.tech.thryll_organiser.R
import brimedex.tech.thryll_organiser.create_event.CreateEvent
import brimedex.tech.thryll_organiser.create_event.CreateEventViewModel
import brimedex.tech.thryll_organiser.create_event.SelectedDateDecorator
import brimedex.tech.thryll_organiser.create_event.adapters.EventDatesAdapter
import brimedex.tech.thryll_organiser.data.models.events.EventDate

class FragmentStepTwo : Fragment(), OnDateSelectedListener, EventDatesAdapter.Listener {

    private val TAG = "EventAudienceFragment"

    private var datesAdapter: EventDatesAdapter? = null
    /**
     * Millisecond timestamps of the selected days. onDateSelected checks this list to decide
     * whether to add or remove a day, and the decorator reads it. addDate and removeDate keep it
     * in step with the adapter.
     */
    private val dates : MutableList<Long> = ArrayList()
    var decorator: SelectedDateDecorator? = null

    /**
     * Becomes true on the first venue value and is never reset here. It gates the next button.
     */
    var venueSet = false

    private lateinit var viewModel: CreateEventViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoping to the activity lets this fragment share one view model instance with the rest
        // of the activity. activity!! throws if this runs while the fragment is detached.
        viewModel =
            ViewModelProviders.of(activity!!).get(CreateEventViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_create_event_step_2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Init adapter, keeping the dates picked before the view was made again
        datesAdapter =
            EventDatesAdapter(context, datesAdapter?.dates ?: ArrayList())
        datesAdapter!!.setActionListener(this)
        requireView().findViewById<RecyclerView>(R.id.selected_dates_rv)
            .addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        requireView().findViewById<RecyclerView>(R.id.selected_dates_rv).adapter = datesAdapter
        requireView().findViewById<RecyclerView>(R.id.selected_dates_rv).layoutManager =
            LinearLayoutManager(context)
        // Highlights, in colorPrimaryDark, each day whose timestamp is in dates. Every setList
        // call is followed by invalidateDecorators so that the calendar redraws.
        decorator =
            SelectedDateDecorator(
                requireContext(),
                ContextCompat.getColor(requireContext(), R.color.colorPrimaryDark)
            )
        decorator!!.setList(dates)
        requireView().findViewById<MaterialCalendarView>(R.id.calendar).addDecorator(decorator)

        requireView().findViewById<MaterialCalendarView>(R.id.calendar)
            .setOnDateChangedListener(this)
        requireView().findViewById<TextView>(R.id.txt_pick_location)
            .setOnClickListener {
                pickLocation()
            }
        requireView().findViewById<Button>(R.id.btn_next)
            .setOnClickListener {

                if (venueSet) {
                    // Check all dates have valid times
                    val eventDates = datesAdapter!!.dates
                    var invalidTimes = false
                    for (date in eventDates) {
                        // A date is invalid when its times are null or empty. addDate starts each
                        // new date with an empty list, so every date fails this check until times
                        // are added to it.
                        if (date.times == null || date.times!!.isEmpty()) {
                            invalidTimes = true
                            break
                        }
                    }

                    if (invalidTimes) {
                        toast("Please make sure every date has valid times.")

                    } else viewModel.setStepTwo(eventDates)

                } else toast("Please select location of event.")


            }

        setupDataObservers()
    }

    private fun setupDataObservers() {

        // Using viewLifecycleOwner ties these observers to the current view. They stop when the
        // view is destroyed and are attached again on each onViewCreated without piling up.
        viewModel.venue().observe(viewLifecycleOwner, Observer {
            requireView().findViewById<EditText>(R.id.txt_venue_name).setText(it)
            requireView().findViewById<EditText>(R.id.txt_venue_name).isEnabled = true
            venueSet = true
        })

        viewModel.city().observe(viewLifecycleOwner, Observer {
            requireView().findViewById<TextView>(R.id.txt_venue_city).text = it
        })

        viewModel.address().observe(viewLifecycleOwner, Observer {
            requireView().findViewById<TextView>(R.id.txt_venue_address).text = it
        })

    }

    override fun onDateSelected(widget: MaterialCalendarView, date: CalendarDay, selected: Boolean) {
        // The action depends on whether the timestamp is already in the list, not on the selected
        // flag, so a second tap on a day removes it. For example, tapping a day already in dates
        // calls removeDate.
        if (dates.contains(date.date.time)) {
            // Remove Date
            removeDate(date.date.time)
        } else {
            // Add date
            addDate(date.date.time)
        }
    }

    override fun onDeleteDateItem(date: EventDate?) {
        // Deleting from the list goes through removeDate, so the calendar highlight is cleared as
        // well. date!! throws if the adapter passes null.
        removeDate(date!!.date)
    }

    private fun addDate(date: Long) {
        dates.add(date)
        val eventDate = EventDate(date)
        eventDate.times = ArrayList()
        datesAdapter!!.addDate(eventDate)

        // Redraw calendar decorations
        decorator!!.setList(dates)
        requireView().findViewById<MaterialCalendarView>(R.id.calendar).invalidateDecorators()
    }

    private fun removeDate(date: Long) {
        // Removes the first element equal to this value. onDateSelected adds a value only when it
        // is missing, so there is at most one.
        dates.remove(date)
        datesAdapter!!.removeDate(date)
        // Redraw calendar decorations
        decorator!!.setList(dates)
        requireView().findViewById<MaterialCalendarView>(R.id.calendar).invalidateDecorators()
    }

    /**
     * Casting the host to CreateEvent throws ClassCastException if the fragment sits in another
     * activity. The observers in setupDataObservers display whatever venue values the view model
     * emits afterwards.
     */
    private fun pickLocation() {
        (activity as CreateEvent).showPlacePicker()
    }

    private fun toast(message: String) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }
}
