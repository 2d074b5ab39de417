/*
 * Runs the third step of creating an event. Here the organiser picks free or ticketed entry, picks
 * who may attend, and collects ticket options. Radio-button listeners keep the `free` and `access`
 * fields current, and tickets built in `BuildTicketActivity` return through `onActivityResult`
 * into the adapter. Pressing next passes these values to the activity-scoped
 * `CreateEventViewModel` and shows a spinner on the button. The view model's created-event or
 * error result then restores the button.
 */
package brimedex.tech.thryll_organiser.create_event.fragments

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.github.razir.progressbutton.DrawableButton
import com.github.razir.progressbutton.bindProgressButton
import com.github.razir.progressbutton.hideProgress
import com.github.razir.progressbutton.showProgress

import kotlinx.android.synthetic.main.fragment_create_event_step_3.view.*

import brimedex.tech.thryll_organiser.R
import brimedex.tech.thryll_organiser.add_ticket.BuildTicketActivity
import brimedex.tech.thryll_organiser.create_event.CreateEventViewModel
import brimedex.tech.thryll_organiser.data.models.events.Event
import brimedex.tech.thryll_organiser.data.models.tickets.TicketOption
import brimedex.tech.thryll_organiser.event_details.adapters.TicketOptionsRecyclerAdapter

/**
 * Request code that `onActivityResult` checks to recognise results coming back from
 * `BuildTicketActivity`.
 */
const val BUILD_TICKET_REQUEST = 5

class FragmentStepThree: Fragment() {
    private lateinit var viewModel: CreateEventViewModel
    private lateinit var ticketsAdapter: TicketOptionsRecyclerAdapter
    /**
     * Set by the entry radio buttons; when true, the step is submitted with an empty ticket list.
     */
    var free = false
    /**
     * Set by the everyone option's listener: 0 while it is checked, 1 once it is unchecked.
     */
    var access: Int = 0
    private val TAG = FragmentStepThree::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the host activity, so this step writes into the same view model instance the
        // activity holds; the fragment must already be attached.
        viewModel = ViewModelProviders.of(this.activity!!).get(CreateEventViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_create_event_step_3, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each entry listener acts only when its own button becomes checked; being unchecked
        // changes nothing, so the other button's listener decides the state.
        requireView()?.rb_event_entry_free?.setOnCheckedChangeListener { compoundButton: CompoundButton, isChecked: Boolean ->
            if (isChecked){
                requireView()?.txt_event_entry_description?.setText(R.string.free_event_description)
                view.view_tickets.visibility = View.GONE
                free = true
            }
        }
        requireView()?.rb_event_entry_ticket?.setOnCheckedChangeListener { compoundButton: CompoundButton, isChecked: Boolean ->
            if (isChecked){
                requireView()?.txt_event_entry_description?.setText(R.string.ticket_event_description)
                view.view_tickets.visibility = View.VISIBLE
                free = false
            }
        }

        // Access follows the checked state of this one button, so any unchecking of it sets access
        // to 1.
        requireView()?.rb_event_access_everyone?.setOnCheckedChangeListener { compoundButton: CompoundButton, isChecked:
        Boolean ->
            access = if (isChecked) {
                0
            } else {
                1
            }
        }
        requireView()?.rb_event_access_invites?.setOnCheckedChangeListener { compoundButton: CompoundButton, isChecked: Boolean ->
            view?.rb_event_entry_free?.isEnabled = !isChecked
        }
        bindProgressButton(requireView().btn_next)

        requireView()?.btn_next?.setOnClickListener {
            if (!free) {
                // A ticketed event needs at least one ticket option before the step can be
                // submitted; otherwise a toast is shown and nothing is sent.
                if (ticketsAdapter?.options.isNullOrEmpty()){
                    toast("Create some tickets for your audience")
                    return@setOnClickListener

                }
            }
            if (free){
                viewModel.setStepThree(access, free, arrayListOf())
            }
            else{
                viewModel.setStepThree(access, free, ticketsAdapter.options)
            }
            // The button stays disabled until the view model reports a created event or an error,
            // so repeated taps cannot submit again.
            showProgressCenter()
        }

        ticketsAdapter = TicketOptionsRecyclerAdapter(requireContext())
        requireView()?.rv_ticket_options?.layoutManager = LinearLayoutManager(requireContext())
        requireView()?.rv_ticket_options?.adapter = ticketsAdapter

        requireView()?.btn_add_ticket?.setOnClickListener {
            createTicket()
        }

        // Either outcome of the submission restores the button, now labelled with the create-event
        // text.
        viewModel.getCreatedEvent().observe(viewLifecycleOwner, Observer<Event> {
            cancelProgress()
        })

        viewModel.error().observe(viewLifecycleOwner, Observer<String> {
            cancelProgress()
            it?.let {
                toast(it)
            }
        })


    }

    private fun showProgressCenter(){
        requireView().btn_next.showProgress {
            progressColor = Color.WHITE
            // progress drawn centred on the button
            gravity = DrawableButton.GRAVITY_CENTER
        }
        requireView()?.btn_next?.isEnabled = false
    }
    private fun cancelProgress(){
        requireView().btn_next.hideProgress(R.string.create_event)
        requireView()?.btn_next?.isEnabled = true
    }

    private fun createTicket(){
        val intent = Intent(requireContext(), BuildTicketActivity::class.java)
        startActivityForResult(intent, BUILD_TICKET_REQUEST)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == BUILD_TICKET_REQUEST && resultCode == Activity.RESULT_OK){
            // The built option arrives as a serializable extra under the "ticket" key and is added
            // to the list shown in the recycler view.
            val option = data!!.getSerializableExtra("ticket") as TicketOption
            ticketsAdapter.addOption(option)
        }
    }

    private fun toast(message: String){
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }
}
