/*
 * Shows a form for one ticket option's name and price, sends the changed fields to the
 * activity-wide EditEventViewModel, and lets the user delete the ticket or open the quantities
 * screen. The ticket comes serialized in the arguments set by newInstance and is read in onCreate
 * before onViewCreated fills the fields. A save click may start up to two requests, and
 * pendingUpdates counts them. The update-error observer lowers the count once per emitted value
 * and acts when it reaches zero: it finishes the activity on a success, or re-enables the save
 * button on an error.
 */
package brimedex.tech.thryll_organiser.edit_event.fragments

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.github.razir.progressbutton.DrawableButton
import com.github.razir.progressbutton.bindProgressButton
import com.github.razir.progressbutton.hideProgress
import com.github.razir.progressbutton.showProgress

import brimedex.tech.thryll_organiser.R
import brimedex.tech.thryll_organiser.data.models.tickets.TicketOption
import brimedex.tech.thryll_organiser.data.models.tickets.TicketUpdateData
import brimedex.tech.thryll_organiser.edit_event.EditEventActivity
import brimedex.tech.thryll_organiser.edit_event.EditEventViewModel

private const val ARG_TICKET = "ticket"

class EditTicketDetailsFragment : Fragment(){
    private lateinit var viewModel: EditEventViewModel
    private lateinit var ticket: TicketOption
    private val TAG = "EditTicketFragment"

    /**
     * Requests sent and not yet answered. It goes up once per edit call in the save handler and
     * down once per value from getUpdateError.
     */
    private var pendingUpdates = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            ticket = it.getSerializable(ARG_TICKET) as TicketOption
        }

        // The ViewModel is scoped to the host activity, so other screens of EditEventActivity
        // share it; activity!! throws if the fragment is not attached.
        viewModel = ViewModelProviders.of(activity!!).get(EditEventViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_edit_ticket_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<EditText>(R.id.et_ticket_name).setText(ticket.name)
        requireView().findViewById<EditText>(R.id.et_ticket_price).setText(ticket.price.toString())
        // The price field is locked when isFree() is true or type is 3. Its text stays the current
        // price, so a save then sends no price update.
        if(ticket.isFree()){
            requireView().findViewById<EditText>(R.id.et_ticket_price).isEnabled = false
        }else{
            if(ticket.type == 3){
                requireView().findViewById<EditText>(R.id.et_ticket_price).isEnabled = false
            }
        }
        // Binds the save button to the progress-button library with this fragment as lifecycle
        // owner, ahead of the showProgress and hideProgress calls below.
        bindProgressButton(requireView().findViewById<Button>(R.id.btn_save))
        requireView().findViewById<Button>(R.id.btn_save).setOnClickListener {
            val ticketName = requireView().findViewById<EditText>(R.id.et_ticket_name).text.toString().trim()
            val ticketPrice = requireView().findViewById<EditText>(R.id.et_ticket_price).text.toString().trim()
            // A price that is not a number sends nothing, not even a changed name.
            if(ticketPrice.isNotBlank() && ticketPrice.toDoubleOrNull() == null){
                toast("Please give a valid price")
                return@setOnClickListener
            }
            // The name is sent only when it is non-blank and differs from the stored one, so
            // clearing the field keeps the old name.
            if(!(ticketName.isBlank() || ticketName == ticket.name)){
                val data = TicketUpdateData(ticket.index, ticket.id, ticketName)
                pendingUpdates += 1
                viewModel.editTicketName(data)
                showProgressCenter()
            }
            // Prices are compared as doubles, so "10" against a stored 10.0 sends nothing, while
            // "12.5" sends an update. This request also carries the current name text, even if
            // that text is blank or unchanged.
            if(!(ticketPrice.isBlank() || ticketPrice.toDouble() == ticket.price)){
                val data = TicketUpdateData(ticket.index, ticket.id, ticketName, ticketPrice.toDouble())
                pendingUpdates += 1
                viewModel.editTicketPrice(data)
                showProgressCenter()
            }
        }
        requireView().findViewById<TextView>(R.id.txt_delete_ticket).setOnClickListener {
            confirmDelete()
        }
        requireView().findViewById<TextView>(R.id.txt_quantities).setOnClickListener {
            (activity as EditEventActivity).showScreen(5)
        }
        setupDataObservers()
    }

    private fun setupDataObservers(){
        // The observer uses this fragment as lifecycle owner. A null value means one request
        // succeeded, and a string is the error message for one request.
        viewModel.getUpdateError().observe(this, Observer<String> { error ->
            if(error == null){
                pendingUpdates -= 1
                if(pendingUpdates <= 0){
                    // For example, if both name and price changed the count is 2; the first
                    // success leaves 1 and the second reaches 0 and closes the screen.
                    activity!!.finish()
                }
            }else{
                toast(error)
                pendingUpdates -= 1
                if(pendingUpdates <= 0){
                    // If another request is still pending, the spinner stays until that request
                    // answers too.
                    cancelProgress()
                }
            }
        })
    }

    private fun confirmDelete(){
        AlertDialog.Builder(requireContext())
            .setIcon(R.drawable.thryll_icon_violet_small)
            .setTitle("Confirm")
            .setMessage("Are you sure you want to delete this ticket? You can not undo it later. ")
            .setCancelable(true)
            .setPositiveButton("Yes", { dialog, _ ->
                //delete the ticket
                deleteTicket()
                dialog.dismiss()
            })
            .setNegativeButton("Cancel"
            ) { dialog, _ ->
                dialog.cancel()
            }
            .create()
            .show()
    }

    private fun deleteTicket(){
        // Deletion names the ticket by index and id only, and it does not touch pendingUpdates or
        // the save button.
        val data = TicketUpdateData(ticket.index, ticket.id)
        viewModel.removeTicket(data)
    }

    private fun showProgressCenter(){
        requireView().findViewById<Button>(R.id.btn_save).showProgress {
            progressColor = Color.WHITE
            gravity = DrawableButton.GRAVITY_CENTER
        }
        requireView().findViewById<Button>(R.id.btn_save).isEnabled = false
    }

    private fun cancelProgress(){
        // Replaces the spinner with the save_and_update text.
        requireView().findViewById<Button>(R.id.btn_save).hideProgress(R.string.save_and_update)
        requireView().findViewById<Button>(R.id.btn_save).isEnabled = true
    }

    private fun toast(message: String){
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

    companion object {
        @JvmStatic
        fun newInstance(ticket: TicketOption) =
            EditTicketDetailsFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_TICKET, ticket)
                }
            }
    }
}
