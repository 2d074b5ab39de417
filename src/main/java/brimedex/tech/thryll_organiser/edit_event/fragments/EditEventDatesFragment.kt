/*
 * Shows an event's dates and each date's times in two horizontal lists, and lets the organiser add
 * or delete them. Tapping a date loads its times into the second list and stores it as
 * selectedDate. Adding a time, deleting a time and adding a date all depend on that stored date.
 * Deletions are confirmed and then sent to the view model as a small EventDate that carries
 * dateid. The view model's event LiveData refills the date list, and its update-error LiveData
 * shows a toast and resets the save button.
 */
package brimedex.tech.thryll_organiser.edit_event.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.razir.progressbutton.hideProgress

import brimedex.tech.thryll_organiser.R
import brimedex.tech.thryll_organiser.data.models.events.EventDate
import brimedex.tech.thryll_organiser.edit_event.EditEventViewModel
import brimedex.tech.thryll_organiser.edit_event.adapters.EventDatesAdapter
import brimedex.tech.thryll_organiser.edit_event.adapters.EventTimesAdapter

class EditEventDatesFragment : Fragment() {
    /**
     * Taken from the activity in onCreateView, so other fragments of the same activity share it;
     * it must be set before setupDataObservers runs.
     */
    private lateinit var viewModel: EditEventViewModel
    private val TAG = "EventAudienceFragment"
    private var eventDatesAdapter: EventDatesAdapter? = null
    private var eventTimesAdapter: EventTimesAdapter? = null
    /**
     * Set only by datesListener.onSelected and null until the user taps a date; while it is null,
     * the add-date and add-time clicks do nothing.
     */
    private var selectedDate: EventDate? = null

    /**
     * onSelected needs eventTimesAdapter to exist; onViewCreated creates both adapters before it
     * attaches this listener.
     */
    private val datesListener: EventDatesAdapter.ActionListener = object : EventDatesAdapter.ActionListener {
        override fun onSelected(date: EventDate) {
            this@EditEventDatesFragment.eventTimesAdapter!!.setEventTimes(date.times)
            selectedDate = date
        }

        override fun onDelete(date: EventDate) {
            confirmDelete(date)
        }

    }

    /**
     * Only deletion does anything: it goes to the Long overload of confirmDelete, which works on
     * selectedDate.
     */
    private val timesListener: EventTimesAdapter.ActionListener = object : EventTimesAdapter.ActionListener {
        override fun onSelected(time: Long) {

        }

        override fun onDeleted(time: Long) {
            confirmDelete(time)
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // activity!! throws if the fragment is not attached.
        viewModel = ViewModelProviders.of(activity!!).get(EditEventViewModel::class.java)
        return inflater.inflate(R.layout.fragment_edit_event_times, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // RecyclerViews
        eventDatesAdapter = EventDatesAdapter(requireContext(), true)
        eventTimesAdapter = EventTimesAdapter(requireContext(), true)
        eventDatesAdapter!!.setListener(datesListener)
        eventTimesAdapter!!.setListener(timesListener)
        requireView().findViewById<RecyclerView>(R.id.rv_event_dates).layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_event_times).layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)

        requireView().findViewById<RecyclerView>(R.id.rv_event_dates).adapter = this.eventDatesAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_event_times).adapter = this.eventTimesAdapter

        requireView().findViewById<TextView>(R.id.txt_add_date).setOnClickListener { pickDate() }

        requireView().findViewById<TextView>(R.id.txt_add_time).setOnClickListener { pickTime("add") }

        // Save only finishes the activity; this handler makes no view-model call.
        requireView().findViewById<Button>(R.id.btn_save).setOnClickListener { activity!!.finish() }

        // Observers
        setupDataObservers()
    }


    private fun setupDataObservers() {
        // Every non-null event replaces the whole date list with event.eventdates.
        viewModel.getEvent().observe(this, Observer { event ->
            if (event != null) {
                this.eventDatesAdapter!!.setEventDates(event.eventdates)
            }
        })

        // On a non-null error, the save button gets its label back from hideProgress and is
        // enabled again so the user can retry.
        viewModel.getUpdateError().observe(this, Observer { error ->
            if (error != null) {
                toast(error)
                requireView().findViewById<Button>(R.id.btn_save)
                    .hideProgress(getString(R.string.save_and_update))
                requireView().findViewById<Button>(R.id.btn_save).isEnabled = true
            }
        })


    }


    /**
     * The action string goes unchanged to TimePickerFragment; the add-time click passes "add".
     */
    private fun pickTime(action: String) {
        if (this.selectedDate != null) {
            TimePickerFragment.newInstance(this.selectedDate!!, action).show(childFragmentManager, "timepicker")
        }
    }

    private fun pickDate() {
        if (this.selectedDate != null) {
            // The listener is attached after show; the picked date is added to the adapter and not
            // sent to the view model here.
            val dialogFragment = DatePickerFragment.newInstance(null)
            dialogFragment.show(childFragmentManager, "datepicker")
            dialogFragment.setListener(object : DatePickerFragment.OnDateSetListener {
                override fun onDateSet(eventDate: EventDate) {
                    // addDate returns the new item's position, which is then scrolled into view.
                    val position = this@EditEventDatesFragment.eventDatesAdapter!!.addDate(eventDate)
                    requireView().findViewById<RecyclerView>(R.id.rv_event_dates).scrollToPosition(position)
                }
            })
        }
    }

    /**
     * There are three outcomes. If the adapter holds one date, a warning is shown and nothing is
     * removed. A date with a null _id is removed through removeDate with no prompt. Any other date
     * needs confirmation before deleteDate runs. Example: with two dates where the tapped one has
     * _id null, it goes at once.
     */
    private fun confirmDelete(date: EventDate) {
        if (eventDatesAdapter!!.itemCount == 1) {
            AlertDialog.Builder(requireContext())
                .setIcon(R.drawable.thryll_icon_violet_small)
                .setTitle("Warning")
                .setMessage("Your event needs to have at least one date. Others need to know when to expect you right?")
                .setCancelable(true)
                .setPositiveButton("Ok") { dialog, _ -> dialog.dismiss() }
                .create().show()
        } else {
            if(date._id == null){
                eventDatesAdapter!!.removeDate()
            }else {
                AlertDialog.Builder(requireContext())
                    .setIcon(R.drawable.thryll_icon_violet_small)
                    .setTitle("Confirm")
                    .setMessage("Are you sure you want to remove this date? Followers of your event will be notified.")
                    .setCancelable(false)
                    .setPositiveButton("Continue")
                    { dialog, _ ->
                        deleteDate(date)
                        dialog.dismiss()
                    }
                    .setNegativeButton("Cancel") { dialog, _ -> dialog.cancel() }
                    .create().show()
            }
        }
    }

    /**
     * If the selected date has one time or fewer, removing a time counts as removing the date, so
     * the date overload runs. Example: times of size 1 leads to confirmDelete(selectedDate), which
     * may then refuse because it is the last date. Larger lists get a confirm dialog before
     * deleteTime.
     */
    private fun confirmDelete(time: Long) {
        if (this.selectedDate!!.times!!.size <= 1) {
            confirmDelete(this.selectedDate!!)
        } else {
            val alertDialog = AlertDialog.Builder(requireContext())
                .setIcon(R.drawable.thryll_icon_violet_small)
                .setTitle("Confirm")
                .setMessage("Are you sure you want to remove this time? Followers of your event will be notified.")
                .setCancelable(false)
                .setPositiveButton("Continue")
                { dialog, _ ->
                    this@EditEventDatesFragment.deleteTime(time)
                    dialog.dismiss()
                }
                .setNegativeButton("Cancel") { dialog, _ ->
                    dialog.cancel()
                }.create()
            alertDialog.show()
        }
    }

    /**
     * Builds a request holding only the selected date's date, a single-item list with the time,
     * and dateid copied from selectedDate._id; selectedDate must be non-null.
     */
    private fun deleteTime(time: Long) {
        val times = mutableListOf<Long>()
        times.add(time)
        val eventDate = EventDate(date = selectedDate!!.date, times = times)
        eventDate.dateid = selectedDate!!._id
        viewModel.deleteTime(eventDate)
    }

    /**
     * Same request shape as deleteTime but with no times, only date and dateid taken from _id.
     */
    private fun deleteDate(date: EventDate) {
        val eventDate = EventDate(date = date.date)
        eventDate.dateid = date._id
        viewModel.deleteDate(eventDate)
    }


    /**
     * Short-duration toast, used for the update errors.
     */
    private fun toast(message: String) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }
}
