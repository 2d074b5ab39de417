/*
 * Lets the user edit one text field of an event, either its name or its description, chosen by an
 * integer argument given to newInstance. The fragment shares the host activity's
 * EditEventViewModel: it prefills both text fields from getEvent, sends non-blank input to
 * editEventName or editEventDescription, and turns the save button into a disabled spinner while
 * it waits. The update-error stream completes the flow. A null value finishes the host activity,
 * and a message is shown as a toast and re-enables saving.
 */
package brimedex.tech.thryll_organiser.edit_event.fragments

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.github.razir.progressbutton.DrawableButton
import com.github.razir.progressbutton.bindProgressButton
import com.github.razir.progressbutton.hideProgress
import com.github.razir.progressbutton.showProgress

import brimedex.tech.thryll_organiser.R
import brimedex.tech.thryll_organiser.edit_event.EditEventViewModel

/**
 * Bundle key under which newInstance stores the component selector and onCreate reads it back.
 */
private const val ARG_EDIT = "component"

class EditEventTextFragment : Fragment() {
    private val TAG = "EditEventFragment"
    /**
     * Selector taken from the arguments. It stays 0 when no arguments are set.
     */
    private var componentToEdit: Int = 0
    private lateinit var viewModel: EditEventViewModel

    companion object {
        /**
         * Puts the selector in the fragment's arguments instead of a constructor parameter, so it
         * is still there when the system recreates the fragment.
         */
        @JvmStatic
        fun newInstance(component: Int) =
                EditEventTextFragment().apply {
                    arguments = Bundle().apply {
                        putInt(ARG_EDIT, component)
                    }
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            componentToEdit = it.getInt(ARG_EDIT)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // The view model is scoped to the activity, so this fragment sees the same event and
        // update results as the host activity and its other fragments. The fragment must be
        // attached here.
        viewModel = ViewModelProviders.of(activity!!).get(EditEventViewModel::class.java)
        return inflater.inflate(R.layout.fragment_edit_event_text, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 1 edits the description, anything else the event name
        if (componentToEdit == 1) {
            requireView().findViewById<EditText>(R.id.et_multiline).visibility = View.VISIBLE
            requireView().findViewById<EditText>(R.id.et_single).visibility = View.GONE
        } else {
            requireView().findViewById<EditText>(R.id.et_multiline).visibility = View.GONE
            requireView().findViewById<EditText>(R.id.et_single).visibility = View.VISIBLE
        }

        // Registers the save button with the progress library before showProgress and hideProgress
        // are called on it in the click handler and the observers.
        bindProgressButton(requireView().findViewById<Button>(R.id.btn_save))

        requireView().findViewById<Button>(R.id.btn_save).setOnClickListener {
            // On save, 0 routes the input to the name and every other value routes it to the
            // description.
            if (componentToEdit == 0) {
                val text = requireView().findViewById<EditText>(R.id.et_single).text.toString()
                // Whitespace-only input counts as blank, so it never reaches the view model. The
                // user gets a toast, and focus returns to the field.
                if (text.isNotBlank()) {
                    viewModel.editEventName(text)
                    // The button stays disabled with a spinner until getUpdateError emits.
                    showProgressCenter()
                } else {
                    toast("Event name cannot be blank")
                    requireView().findViewById<EditText>(R.id.et_single).requestFocus()
                }
            } else {
                // description
                val text = requireView().findViewById<EditText>(R.id.et_multiline).text.toString()
                if (text.isNotBlank()) {
                    viewModel.editEventDescription(text)
                    showProgressCenter()
                } else {
                    toast("Leave a promo message to make the event more interesting")
                    requireView().findViewById<EditText>(R.id.et_multiline).requestFocus()
                }
            }
        }
        requireView().findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            activity!!.onBackPressed()
        }
        setupDataObservers()
    }

    private fun setupDataObservers() {
        // Observing with viewLifecycleOwner stops the callbacks once the view is destroyed, so
        // requireView is only reached while a view exists. Both fields are filled, whichever one
        // is visible.
        viewModel.getEvent().observe(viewLifecycleOwner, Observer { event ->
            event?.let { event ->
                requireView().findViewById<EditText>(R.id.et_multiline).setText(event.description)
                requireView().findViewById<EditText>(R.id.et_single).setText(event.eventName)
            }
        })

        viewModel.getUpdateError().observe(viewLifecycleOwner, Observer {
            // A null update error means the save succeeded, so the editing activity closes. Any
            // message leaves the screen open and restores the button so the user can retry.
            if (it == null) {
                activity!!.finish()
            } else {
                toast(it)
                cancelProgress()
            }
        })
    }

    /**
     * Utility function to show progress
     */
    private fun showProgressCenter() {
        requireView().findViewById<Button>(R.id.btn_save).showProgress {
            progressColor = Color.WHITE
            gravity = DrawableButton.GRAVITY_CENTER
        }
        requireView().findViewById<Button>(R.id.btn_save).isEnabled = false
    }

    private fun cancelProgress() {
        // Removes the spinner and puts the save_and_update label back on the button.
        requireView().findViewById<Button>(R.id.btn_save).hideProgress(R.string.save_and_update)
        requireView().findViewById<Button>(R.id.btn_save).isEnabled = true
    }

    /**
     * Function to display text as toast message
     */
    private fun toast(message: String) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }
}
