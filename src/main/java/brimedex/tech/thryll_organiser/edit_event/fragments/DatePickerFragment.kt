package brimedex.tech.thryll_organiser.edit_event.fragments

import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.DatePicker
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.github.razir.progressbutton.DrawableButton
import com.github.razir.progressbutton.bindProgressButton
import com.github.razir.progressbutton.hideProgress
import com.github.razir.progressbutton.showProgress
import java.util.Calendar
import java.util.Date
import brimedex.tech.thryll_organiser.R
import brimedex.tech.thryll_organiser.data.models.events.EventDate
import brimedex.tech.thryll_organiser.edit_event.EditEventViewModel
import brimedex.tech.thryll_organiser.utils.DateUtils

/**
 * Bundle key for the EventDate passed to newInstance.
 */
private const val ARG_DATE = "date"

/**
 * A simple [DialogFragment] subclass.
 * Use the [DatePickerFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class DatePickerFragment : DialogFragment(), DatePicker.OnDateChangedListener {

   interface OnDateSetListener{
       fun onDateSet(eventDate: EventDate)
   }

    private val TAG = "DatePickerDialog"

    /**
     * Null when the fragment is created without arguments. Save then creates a new date instead of
     * editing this one.
     */
    private var eventDate: EventDate? = null
    private lateinit var viewModel: EditEventViewModel
    private var listener : OnDateSetListener?=null

    /**
     * Starts at the start of today, the day the picker opens on, and is replaced by onDateChanged
     * with the picked day in milliseconds.
     */
    private var selectedDate : Long = Calendar.getInstance().let { DateUtils.getDateMs(it.get(Calendar.YEAR), it.get(Calendar.MONTH) + 1, it.get(Calendar.DAY_OF_MONTH)) }

    fun setListener(listener : OnDateSetListener){
        this.listener = listener
    }




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            eventDate = it.getSerializable(ARG_DATE) as EventDate?
        }
        // Scoped to the host activity, so this dialog shares its EditEventViewModel instance.
        viewModel = ViewModelProviders.of(activity!!).get(EditEventViewModel::class.java)

    }

    override fun onCreateView( inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_date_dialog, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        var calendar = Calendar.getInstance()
        // The picker opens on today, not on eventDate, and reports changes to this fragment.
        requireView().findViewById<DatePicker>(R.id.date_picker).init(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar[Calendar.DAY_OF_MONTH],this)
        val saveButton = requireView().findViewById<Button>(R.id.btn_save)
        bindProgressButton(saveButton)

        requireView().findViewById<Button>(R.id.btn_save).setOnClickListener {
            if(selectedDate == 0L){
                toast("Please select a time")
                return@setOnClickListener
            }
            else{
                // A new date gets an empty times list and closes at once. An existing date keeps
                // its old id and waits behind a progress spinner until updateError reports.
                if(eventDate == null){
                    val newDate = EventDate(selectedDate)
                    newDate.times = ArrayList()
                    // setListener must have been called before Save, or this throws.
                    listener!!.onDateSet(newDate)
                    dismiss()
                }
                else{
                    val newDate = EventDate(selectedDate)
                    newDate.dateid = eventDate!!._id
                    newDate.neweventdate = selectedDate
                    showProgressCenter()
                }
            }
        }

        setupDataObservers()


    }

    /**
     * The dialog window exists by now. Its width is 90% of the screen, so 1080 px gives 972.
     */
    override fun onResume() {
        val window = dialog!!.window
        val size = Point()

        // Store dimensions of the screen in `size`
        val display = window!!.windowManager.defaultDisplay
        display.getSize(size)

        // Set the width of the dialog proportional to 90% of the screen width
        window.setLayout((size.x * 0.9).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
        window.setGravity(Gravity.CENTER)
        // Call super onResume after sizing
        super.onResume()
    }


    private fun setupDataObservers() {
        // A null error means the update succeeded and closes the dialog. A message is shown and
        // Save becomes usable again. The value an earlier change left (Save still enabled, nothing
        // sent from here) is passed over.
        viewModel.getUpdateError().observe(this, Observer {
            if (requireView().findViewById<Button>(R.id.btn_save).isEnabled) return@Observer
            if (it==null){
                dismiss()
            }
            else{
                toast(it)
                cancelProgress()
            }
        })

    }

    private fun showProgressCenter() {
        requireView().findViewById<Button>(R.id.btn_save).showProgress {
            progressColor = Color.WHITE
            gravity = DrawableButton.GRAVITY_CENTER
        }
        // Stays disabled until cancelProgress, which blocks repeated saves.
        requireView().findViewById<Button>(R.id.btn_save).isEnabled = false
    }

    private fun cancelProgress(){
        requireView().findViewById<Button>(R.id.btn_save).hideProgress(R.string.save_and_update)
        requireView().findViewById<Button>(R.id.btn_save).isEnabled = true
    }

    override fun onDateChanged(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // DatePicker months start at 0 for January, so DateUtils is given a month starting at 1.
        var date = DateUtils.getDateMs(year,monthOfYear+1,dayOfMonth)

        selectedDate = date
        // The month logged here is still zero-based.
        Log.d(TAG, "Picked date: "+dayOfMonth+" / "+monthOfYear+" / "+year)
        Log.d(TAG, "Picked date formatted: "+DateUtils.FormatDate(date))


    }



    private fun toast(message: String){
        Toast.makeText(this.requireContext(),message, Toast.LENGTH_SHORT).show()
    }



    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param date The event date to edit.
         * @return A new instance of fragment DatePickerFragment.
         */
        @JvmStatic
        fun newInstance(date: EventDate?) =
            DatePickerFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_DATE, date)

                }
            }
    }
}
