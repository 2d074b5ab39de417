/*
 * Lets the user pick a time of day for one event date and sends it to the edit-event view model,
 * which is shared with the host activity. newInstance puts the date and an action string into the
 * argument bundle, and onCreate reads them back. Each change on the picker merges hour and minute
 * with the stored date into a millisecond value. When the action is add, Save wraps that value in
 * an EventDate, calls addNewDate or addTime, and disables the button with a spinner. The
 * update-error observer then either dismisses the dialog or re-enables the button.
 */
package brimedex.tech.thryll_organiser.edit_event.fragments

import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TimePicker
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.github.razir.progressbutton.DrawableButton
import com.github.razir.progressbutton.bindProgressButton
import com.github.razir.progressbutton.hideProgress
import com.github.razir.progressbutton.showProgress
import brimedex.tech.thryll_organiser.R
import brimedex.tech.thryll_organiser.data.models.events.EventDate
import brimedex.tech.thryll_organiser.edit_event.EditEventViewModel
import brimedex.tech.thryll_organiser.utils.DateUtils

private const val ARG_DATE = "date"
private const val ARG_ACTION = "action"
/**
 * ADD and EDIT are values that the action argument is compared against.
 */
private const val ADD = "add"
private const val EDIT = "edit"

/**
 * A simple [Fragment] subclass.
 * Use the [TimePickerFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class TimePickerFragment : DialogFragment(), TimePicker.OnTimeChangedListener {
    private lateinit var eventDate: EventDate
    private lateinit var action: String
    /**
     * Holds the chosen time in milliseconds. A value of 0 means the picker has not changed yet,
     * and Save treats that as no selection.
     */
    private var selectedTime: Long = 0
    private lateinit var viewModel: EditEventViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // If arguments is null, this block is skipped and the lateinit fields stay unset, so
            // the first read of them throws. newInstance always supplies both values.
            eventDate = it.getSerializable(ARG_DATE) as EventDate
            action = it.getString(ARG_ACTION)!!
        }

        // The view model is scoped to the activity rather than to this dialog, so it outlives the
        // dialog and is shared with the screen that opened it.
        viewModel = ViewModelProviders.of(activity!!).get(EditEventViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_time_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TimePicker>(R.id.time_picker)
            .setOnTimeChangedListener(this)

        // The button must be bound before showProgress or hideProgress is used on it.
        bindProgressButton(requireView().findViewById<Button>(R.id.btn_save))

        requireView().findViewById<Button>(R.id.btn_save).setOnClickListener {

            // Because selectedTime is set only by onTimeChanged, saving the picker's starting time
            // without moving it is refused.
            if (selectedTime == 0L) {
                toast("Please select a time")
            } else {
                if (action == ADD) {

                    // The sent EventDate carries only the new time. For example, date D with times
                    // [t1] and a pick of t2 sends D with [t2].
                    val addList = ArrayList<Long>()
                    addList.add(selectedTime)
                    val dateOfTime = EventDate(eventDate.date, addList)

                    if (eventDate._id == null) {
                        if (eventDate.times.isNullOrEmpty()) {
                            // Adding a new date and new time
                            viewModel.addNewDate(dateOfTime)
                        } else {
                            // Adding a new time to the exsisting date
                            dateOfTime.dateid = eventDate._id
                            viewModel.addTime(dateOfTime)
                        }
                    } else {
                        dateOfTime.dateid = eventDate._id
                        viewModel.addTime(dateOfTime)
                    }

                    // The observer skips values while Save is enabled, so disabling it here marks
                    // the next result as belonging to this save.
                    showProgressCenter()

                }
            }

        }

        setupDataObservers()

    }

    override fun onResume() {
        val window = dialog!!.window!!
        // Size the dialog to 90% of the screen width, centred
        val size = Point()
        window.windowManager.defaultDisplay.getSize(size)
        // For a display 1080 pixels wide, this gives (1080 * 0.9).toInt() = 972 pixels, and the
        // height follows the content.
        window.setLayout((size.x * 0.9).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        window.setGravity(Gravity.CENTER)
        super.onResume()
    }

    private fun setupDataObservers() {
        // A null error means the update succeeded and the dialog closes; any message is shown and
        // the save button is enabled again. The value an earlier change left (Save still enabled,
        // nothing sent from here) is passed over.
        viewModel.getUpdateError().observe(this, Observer {
            if (requireView().findViewById<Button>(R.id.btn_save).isEnabled) return@Observer
            if (it == null) {
                dismiss()
            } else {
                toast(it)
                cancelProgress()
            }
        })
    }

    private fun showProgressCenter() {
        requireView().findViewById<Button>(R.id.btn_save).showProgress {
            progressColor = Color.WHITE
            // Centre gravity
            gravity = DrawableButton.GRAVITY_CENTER
        }
        requireView().findViewById<Button>(R.id.btn_save).isEnabled = false
    }

    private fun cancelProgress() {
        requireView().findViewById<Button>(R.id.btn_save)
            .hideProgress(R.string.save_and_update)
        // Re-enabling the button also makes the observer ignore values again until the next save.
        requireView().findViewById<Button>(R.id.btn_save).isEnabled = true
    }

    // Setting the toast
    private fun toast(message: String) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

    companion object {
        /**
         * Makes newInstance callable as a static method from Java.
         */
        @JvmStatic
        fun newInstance(date: EventDate, action: String) =
            TimePickerFragment().apply {
                // The framework keeps a fragment's argument bundle when it recreates the fragment,
                // so onCreate can read the values again.
                arguments = Bundle().apply {
                    putSerializable(ARG_DATE, date)
                    putString(ARG_ACTION, action)
                }
            }
    }

    override fun onTimeChanged(view: TimePicker?, hourOfDay: Int, minute: Int) {

        // When the user picks the time, get the milliseonds with the specified date
        val timeStamp = DateUtils.MergeDateTime(eventDate.date, hourOfDay, minute)

        // Only the last change is kept, because each call overwrites the earlier value.
        selectedTime = timeStamp.time

    }
}
