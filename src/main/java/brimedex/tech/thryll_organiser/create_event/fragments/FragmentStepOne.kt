/*
 * Runs the first step of creating an event. It collects a title, a description and a category,
 * shows the picked images as a swipeable pager of upload tiles, and passes the results to the
 * activity-scoped CreateEventViewModel once Next passes validation. Images are picked by the host
 * activity. The chosen URIs come back through viewModel.selectedImages() and go to the
 * fragment-scoped MediaUploadViewModel, whose uploadCount() LiveData drives the pager's item count
 * and refresh. Saved event data refills the form, so spinner positions and event type numbers are
 * always kept one apart by the hint entry at position 0.
 */
package brimedex.tech.thryll_organiser.create_event.fragments

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import brimedex.tech.thryll_organiser.R
import brimedex.tech.thryll_organiser.create_event.CreateEvent
import brimedex.tech.thryll_organiser.create_event.CreateEventViewModel
import brimedex.tech.thryll_organiser.create_event.MediaUploadViewModel
import brimedex.tech.thryll_organiser.customviews.SquareImageView
import brimedex.tech.thryll_organiser.data.FirebaseEnums.EventType

class FragmentStepOne : Fragment() {

    private val TAG = FragmentStepOne::class.java.simpleName

    /**
     * Scoped to the activity, so the event state is shared with anything else that uses the same
     * activity's ViewModelProvider.
     */
    private lateinit var viewModel: CreateEventViewModel
    /**
     * Scoped to this fragment, so the upload list lives only as long as this fragment does.
     */
    private lateinit var mediaUploadViewModel: MediaUploadViewModel

    /**
     * Mirrors the latest uploadCount() emission and stays 0 until the first one arrives. The pager
     * adapter reads it for its item count and ids, and the page callback reads it for the dot
     * count.
     */
    private var uploadCount: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(activity!!).get(CreateEventViewModel::class.java)
        mediaUploadViewModel = ViewModelProviders.of(this).get(MediaUploadViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_create_event_step_1, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(R.id.placeholder).setOnClickListener {
            pickImage()
        }

        requireView().findViewById<SquareImageView>(R.id.btn_add_image).setOnClickListener {
            pickImage()
        }

        // Index 0 is a hint, and indices 1 to 9 hold event types 0 to 8. For example, spinner
        // position 3 stands for event type 2.
        val eventTypes = mutableListOf<String>()
        eventTypes.add("Select a category")
        for (x in 0..8) eventTypes.add(EventType.getEventType(x))

        val categoryAdapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_item,
            eventTypes
        )

        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        val spinner = requireView().findViewById<Spinner>(R.id.spinner_event_category)

        spinner.adapter = categoryAdapter

        requireView().findViewById<ViewPager2>(R.id.vp_event_images).adapter =
            object : FragmentStateAdapter(this) {
                override fun getItemCount(): Int = uploadCount

                override fun createFragment(position: Int): Fragment =
                    ImageUploadFragment.newInstance(position)

                // A tile is made anew when the upload at its position changes (after a removal).
                override fun getItemId(position: Int): Long = "$position ${mediaUploadViewModel.getUpload(position)}".hashCode().toLong()

                // Must agree with getItemId. FragmentStateAdapter asks this to decide whether a
                // kept fragment is still valid, so ids are recomputed for the current positions,
                // and a tile whose id no longer appears is dropped.
                override fun containsItem(itemId: Long): Boolean = (0 until uploadCount).any { getItemId(it) == itemId }

            }

        requireView().findViewById<ViewPager2>(R.id.vp_event_images)
            .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    // Redraws the dot row on each page change, using the current uploadCount.
                    addBottomDots(position, uploadCount)

                }
            })

        // Checks run in order: title, then description, then category. The first failure focuses
        // or toasts and stops, so only a fully valid form reaches setStepOne.
        requireView().findViewById<Button>(R.id.btn_next).setOnClickListener {
            val title = requireView().findViewById<EditText>(R.id.event_title).text.toString()
            val description = requireView().findViewById<EditText>(R.id.et_event_desc).text.toString()

            if (title.isBlank()) {
                requireView().findViewById<EditText>(R.id.event_title).requestFocus()
                toast("Every event needs a name")
            } else if (description.isBlank()) {
                requireView().findViewById<EditText>(R.id.et_event_desc).requestFocus()
                toast("Tell people what to expect")
            } else {
                val spinner = requireView().findViewById<Spinner>(R.id.spinner_event_category)
                if (spinner.selectedItemPosition == 0) {
                    toast("Select a category for your event")
                } else {
                    val imageUrls = mediaUploadViewModel.getImageUrls()

                    // When getImageUrls() returns null, the step is not saved and no message is
                    // shown.
                    if (imageUrls != null) {
                        // Position 0 is the "Select a category" hint, so shift back to the event type index
                        viewModel.setStepOne(
                            title,
                            description,
                            requireView().findViewById<Spinner>(R.id.spinner_event_category).selectedItemPosition - 1,
                            imageUrls
                        )
                    }
                }
            }

        }

        setupDataObservers()

    }

    private fun setupDataObservers() {
        viewModel.getEvent().observe(viewLifecycleOwner, Observer { event ->
            if (event != null) {
                requireView().findViewById<EditText>(R.id.event_title).setText(event.eventName)
                requireView().findViewById<EditText>(R.id.et_event_desc).setText(event.description)
                // The inverse of the minus one applied on submit. For example, eventTypeNum 0
                // selects spinner position 1.
                requireView().findViewById<Spinner>(R.id.spinner_event_category)
                    .setSelection(event.eventTypeNum!! + 1)
            }
        })

        viewModel.selectedImages().observe(viewLifecycleOwner, Observer { imageUris ->
            if (!imageUris.isNullOrEmpty()) {
                requireView().findViewById<ImageView>(R.id.placeholder).visibility = View.GONE

                mediaUploadViewModel.updateUploadList(imageUris)

            }
        })

        mediaUploadViewModel.uploadCount().observe(viewLifecycleOwner, Observer {
            uploadCount = it

            // The field is set first so that the refreshed pager reads the new count when it
            // re-queries item count and ids.
            requireView().findViewById<ViewPager2>(R.id.vp_event_images).adapter!!.notifyDataSetChanged()

        })

        mediaUploadViewModel.error().observe(viewLifecycleOwner, Observer {
            toast(it)
        })

    }

    /**
     * Picking is handled by the host activity, which is cast to CreateEvent.
     */
    private fun pickImage() {
        (activity as CreateEvent).pickImage()
    }

    /**
     * Rebuilds the indicator from scratch: it clears layoutDots, adds size bullet TextViews in the
     * inactive colour, then colours the one at currentPage. With size 3 and page 1, three dots
     * appear and the middle one is active.
     */
    private fun addBottomDots(currentPage: Int, size: Int) {
        val dots = arrayOfNulls<TextView>(size)

        val colorsActive = ContextCompat.getColor(requireContext(), R.color.colorPrimaryLight)
        val colorsInactive =
            ContextCompat.getColor(requireContext(), R.color.primary_semi_transparent)

        requireView().findViewById<LinearLayout>(R.id.layoutDots).removeAllViews()
        for (i in 0 until size) {
            dots[i] = TextView(requireContext())
            dots[i]!!.text = Html.fromHtml("&#8226;")
            dots[i]!!.textSize = 35f
            dots[i]!!.setTextColor(colorsInactive)
            requireView().findViewById<LinearLayout>(R.id.layoutDots).addView(dots[i])
        }

        // With size 0 the array is empty, so the guard skips indexing it and the row stays blank.
        if (size != 0) dots[currentPage]!!.setTextColor(colorsActive)
    }

    /**
     * Shows a short toast in the fragment's context. It is used for validation messages and upload
     * errors.
     */
    private fun toast(message: String) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

}
