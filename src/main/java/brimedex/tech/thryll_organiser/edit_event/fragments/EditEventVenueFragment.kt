/*
 * Lets the user change an event's venue name and city through the activity-scoped
 * EditEventViewModel. Tapping the pick-location text asks EditEventActivity to show its place
 * picker. The view model's venue, city and address streams fill the fields, and the venue stream
 * also enables the name field. Save sends the name and city to editEventVenue when the name is not
 * blank and shows a spinner on the disabled button. getUpdateError then either finishes the
 * activity on null or shows the message and re-enables save.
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

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.github.razir.progressbutton.DrawableButton
import com.github.razir.progressbutton.bindProgressButton
import com.github.razir.progressbutton.hideProgress
import com.github.razir.progressbutton.showProgress

import brimedex.tech.thryll_organiser.R
import brimedex.tech.thryll_organiser.edit_event.EditEventActivity
import brimedex.tech.thryll_organiser.edit_event.EditEventViewModel
import brimedex.tech.thryll_organiser.event_details.adapters.PurchaseListPagerAdapter

class EditEventVenueFragment : Fragment() {
    private val TAG = "EventAudienceFragment"
    var pagerAdapter: PurchaseListPagerAdapter? = null
    private lateinit var viewModel: EditEventViewModel

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // The view model is scoped to the activity, so values set through the host activity reach
        // the observers below. The fragment must be attached here.
        viewModel = ViewModelProviders.of(activity!!).get(EditEventViewModel::class.java)
        return inflater.inflate(R.layout.fragment_edit_event_venue, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registers the save button with the progress library before any showProgress or
        // hideProgress call on it.
        bindProgressButton(requireView().findViewById<Button>(R.id.btn_save))
        requireView().findViewById<TextView>(R.id.txt_pick_location).setOnClickListener {
            // Show location picker
            pickLocation()
        }

        requireView().findViewById<Button>(R.id.btn_save).setOnClickListener {
            val name = requireView().findViewById<EditText>(R.id.txt_venue_name).text.toString()
            // The city is read from a TextView, so it only changes through the event or the city
            // stream.
            val city = requireView().findViewById<TextView>(R.id.txt_venue_city).text.toString()
            // A blank name ignores the tap without any message. The city may be empty and is still
            // sent with a valid name.
            if (name.isNotBlank()){
                viewModel.editEventVenue(name, city)
                showProgressCenter()
            }

        }
        requireView().findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            activity!!.onBackPressed()
        }

        setupDataObservers()
    }

    private fun setupDataObservers() {
        viewModel.getEvent().observe(viewLifecycleOwner, Observer {event ->
            requireView().findViewById<EditText>(R.id.txt_venue_name).setText(event.venue)
            requireView().findViewById<TextView>(R.id.txt_venue_city).setText(event.city)
            requireView().findViewById<TextView>(R.id.txt_venue_address).setText("")
        })

        viewModel.getUpdateError().observe(viewLifecycleOwner, Observer {
            if (it == null) {
                activity!!.finish()
            } else {
                toast(it)
                // Restores the button label from the save_and_update string and re-enables it so
                // the save can be retried.
                requireView().findViewById<Button>(R.id.btn_save).hideProgress(getString(R.string.save_and_update))
                requireView().findViewById<Button>(R.id.btn_save).isEnabled = true
            }
        })

        viewModel.venue().observe(viewLifecycleOwner, Observer {
            requireView().findViewById<EditText>(R.id.txt_venue_name).setText(it)
            // Each venue value re-enables the name field, so the user can still adjust a name that
            // came from the picker.
            requireView().findViewById<EditText>(R.id.txt_venue_name).isEnabled = true
        })

        viewModel.city().observe(viewLifecycleOwner, Observer {
            requireView().findViewById<TextView>(R.id.txt_venue_city).setText(it)
        })
        viewModel.address().observe(viewLifecycleOwner, Observer {
            requireView().findViewById<TextView>(R.id.txt_venue_address).setText(it)
        })
        // General errors are only shown as a toast. Unlike update errors, they leave the save
        // button's progress state untouched.
        viewModel.getError().observe(viewLifecycleOwner, Observer {
            toast(it)
        })
    }

    /**
     * Opens the place picker of the host activity
     */
    private fun pickLocation() {
        (activity as EditEventActivity).showPlacePicker()
    }

    /**
     * Utility function to show progress
     */
    private fun showProgressCenter() {
        requireView().findViewById<Button>(R.id.btn_save).showProgress {
            progressColor = Color.WHITE
            gravity = DrawableButton.GRAVITY_CENTER
        }
        // Disabling the button blocks repeated saves until getUpdateError reports the result.
        requireView().findViewById<Button>(R.id.btn_save).isEnabled = false
    }

    /**
     * Function to display text as toast message
     */
    private fun toast(message: String) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

}
