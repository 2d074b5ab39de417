/*
 * Lets the user add stock to one ticket option for a chosen event date and time. The ticket comes
 * from the fragment arguments, and the activity-scoped EditEventViewModel supplies the event, the
 * existing ticket quantities and the save results through LiveData observers. Picking a date loads
 * its times into the second list. Picking a time, and each arrival of the quantities list,
 * rebuilds an identifier and looks for a matching option so its remaining count can be shown. Save
 * sends the identifier and counter to the view model and keeps the button disabled until an update
 * result arrives.
 */
package brimedex.tech.thryll_organiser.edit_event.fragments

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.razir.progressbutton.DrawableButton
import com.github.razir.progressbutton.bindProgressButton
import com.github.razir.progressbutton.hideProgress
import com.github.razir.progressbutton.showProgress

import kotlin.jvm.JvmStatic

import kotlinx.android.synthetic.main.fragment_edit_ticket_quantities.*

import brimedex.tech.thryll_organiser.R
import brimedex.tech.thryll_organiser.data.models.events.Event
import brimedex.tech.thryll_organiser.data.models.events.EventDate
import brimedex.tech.thryll_organiser.data.models.tickets.TicketOption
import brimedex.tech.thryll_organiser.data.models.tickets.TicketUpdateData
import brimedex.tech.thryll_organiser.edit_event.EditEventViewModel
import brimedex.tech.thryll_organiser.edit_event.adapters.EventDatesAdapter
import brimedex.tech.thryll_organiser.edit_event.adapters.EventTimesAdapter

/**
 * Key under which newInstance stores the ticket and onCreate reads it back.
 */
private const val ARG_TICKET = "ticket"

class EditTicketQuantityFragment : Fragment() {

    private val TAG = "EditTicketFragment"

    /**
     * Assigned only in onCreate from the arguments, so the fragment must be built through
     * newInstance before onViewCreated reads it.
     */
    private lateinit var ticket: TicketOption
    private var ticketQuantities: List<TicketOption>? = null
    private var activeEvent: Event? = null
    private var activeTime: Long? = null
    /**
     * Both values are set from the user's date and time selections and feed the identifier built
     * in buildActiveIdentifier.
     */
    private var activeDate: Long? = null
    /**
     * The option whose identifier last matched; buildActiveIdentifier assigns it only on a match,
     * so it keeps its old value when a later identifier matches nothing.
     */
    private var activeQuantity: TicketOption? = null

    /**
     * Changed only by the increase and decrease buttons, so text typed into et_quantity is never
     * read back; it is reset to zero after a successful update.
     */
    private var quantity: Int = 0
    /**
     * For example, event code 12, ticket "VIP", date 1000 and time 2000 give "12-VIP-1000-2000".
     */
    private var identifier: String? = null

    private lateinit var viewModel: EditEventViewModel
    private var eventDatesAdapter: EventDatesAdapter? = null
    private var eventTimesAdapter: EventTimesAdapter? = null

    private val datesListener: EventDatesAdapter.ActionListener =
        object : EventDatesAdapter.ActionListener {
            override fun onSelected(date: EventDate) {
                // The times list is replaced with the chosen date's times, but the identifier is
                // not rebuilt until a time is chosen.
                eventTimesAdapter!!.setEventTimes(date.times)
                activeDate = date.date
            }

            override fun onDelete(date: EventDate) {

            }

        }

    private val timesListener: EventTimesAdapter.ActionListener =
        object : EventTimesAdapter.ActionListener {
            override fun onSelected(time: Long) {
                activeTime = time
                // Rebuilding reads activeEvent with !!, so it relies on the event observer having
                // already delivered an event.
                buildActiveIdentifier()
            }

            override fun onDeleted(time: Long) {}
        }

    companion object {

        @JvmStatic
        fun newInstance(ticket: TicketOption) =
            EditTicketQuantityFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_TICKET, ticket)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            ticket = it.getSerializable(ARG_TICKET) as TicketOption
        }

        // Scoped to the activity, so this fragment gets the same view model instance as the
        // activity and its other fragments.
        viewModel =
            ViewModelProviders.of(activity!!)
                .get(EditEventViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_edit_ticket_quantities, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        txt_ticket_name.text = ticket.name

        eventDatesAdapter = EventDatesAdapter(requireContext(), false)
        eventTimesAdapter = EventTimesAdapter(requireContext(), false)
        eventDatesAdapter!!.setListener(datesListener)
        eventTimesAdapter!!.setListener(timesListener)

        rv_event_dates.layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        rv_event_times.layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)

        rv_event_dates.adapter = eventDatesAdapter
        rv_event_times.adapter = eventTimesAdapter

        // Must run before showProgress and hideProgress are used on btn_save.
        bindProgressButton(btn_save)

        btn_save.setOnClickListener {
            // A zero counter makes the click do nothing.
            if (quantity > 0) {
                // The identifier is sent as it stands and is null if no time has been selected
                // yet.
                val data = TicketUpdateData(ticket.index, ticket.id)
                data.ticketidentifier = identifier
                data.ticketquantity = quantity

                viewModel.editTicketQuantity(data)
                showProgressCenter()
            }
        }

        btn_increase.setOnClickListener {
            quantity++
            et_quantity.setText(quantity.toString())
        }

        btn_decrease.setOnClickListener {
            if (quantity > 0) {
                quantity--
                et_quantity.setText(quantity.toString())
            }
        }

        // Called after the adapters are created, because the event observer uses eventDatesAdapter
        // with !!.
        setupDataObservers()

    }

    private fun setupDataObservers() {
        viewModel.getEvent().observe(this, Observer { event: Event? ->
            if (event != null) {
                activeEvent = event
                eventDatesAdapter!!.setEventDates(event.eventdates)
            }
        })

        viewModel.getUpdateError().observe(this, Observer { errorMessage: String? ->
            if (errorMessage != null) {
                toast(errorMessage)
            } else {
                // A null updateError means the save succeeded. The saved amount is added to the
                // matched option's count shown on screen, and the counter is reset. With no
                // earlier identifier match there is no shown count to add to.
                if (activeQuantity != null) {
                    // The saved amount is added before the counter is cleared, so 40 left plus 10
                    // saved shows 50.
                    activeQuantity!!.quantity = activeQuantity!!.quantity + quantity
                    txt_tickets_left.text = activeQuantity!!.quantity.toString()
                }
                et_quantity.setText("0")
                quantity = 0
            }
            cancelProgress()
        })

        viewModel.getError().observe(this, Observer {
            // Saving is blocked after a general error, and only cancelProgress, after an update
            // result, turns the button back on.
            btn_save.isEnabled = false
            toast(it)
        })

        viewModel.ticketQuantities().observe(this, Observer { quantities: List<TicketOption>? ->
            ticketQuantities = quantities
            // Rebuilding here shows the matching count as soon as quantities load, even when a
            // time was picked earlier.
            buildActiveIdentifier()
        })

        // Starts the load, and its result reaches the ticketQuantities observer above.
        viewModel.getTicketQuantities()
    }

    private fun buildActiveIdentifier() {
        identifier =
            activeEvent!!.eventCode.toString() + '-' + ticket.name + '-' + activeDate + '-' + activeTime
        // With no list loaded, only the identifier changes, and the first option with an equal
        // identifier wins.
        if (ticketQuantities != null) {
            for (option in ticketQuantities!!) {
                if (option.identifier == identifier) {
                    activeQuantity = option
                    txt_tickets_left.text = option.quantity.toString()
                    break
                }
            }
        }
    }

    private fun showProgressCenter() {
        btn_save.showProgress {
            progressColor = Color.WHITE
            gravity = DrawableButton.GRAVITY_CENTER
        }
        // Disabled so repeat taps cannot send another save while one is pending.
        btn_save.isEnabled = false
    }

    private fun cancelProgress() {
        // Restores the button label that showProgress replaced with the spinner.
        btn_save.hideProgress(R.string.save_and_update)
        btn_save.isEnabled = true
    }

    private fun toast(message: String) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }


}
