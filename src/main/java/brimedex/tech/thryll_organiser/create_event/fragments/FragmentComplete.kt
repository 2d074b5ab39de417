/*
 * Shows the last screen of event creation and lets the organiser close the flow, share the new
 * event or copy a link to it. It reads the created event from the CreateEventViewModel shared with
 * the host activity and starts observing once the view exists. Sharing and copying both attach the
 * event code as a link parameter and use the event's name, description and preview image.
 */
package brimedex.tech.thryll_organiser.create_event.fragments

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import brimedex.tech.thryll_organiser.R
import brimedex.tech.thryll_organiser.create_event.CreateEventViewModel
import brimedex.tech.thryll_organiser.data.StringData
import brimedex.tech.thryll_organiser.data.models.events.Event
import brimedex.tech.thryll_organiser.deeplinking.DeeplinkUtils
import brimedex.tech.thryll_organiser.deeplinking.LinkSharer
import brimedex.tech.thryll_organiser.deeplinking.models.LinkParameter
import brimedex.tech.thryll_organiser.utils.StringUtils

class FragmentComplete : Fragment() {
    private val TAG = FragmentStepThree::class.java
    private lateinit var viewModel: CreateEventViewModel
    private lateinit var event: Event

    /**
     * The view model is scoped to the activity, not the fragment, so this is the same instance the
     * earlier steps filled in.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activity!!.let {
            viewModel = ViewModelProviders.of(it).get(CreateEventViewModel::class.java)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_create_event_done, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Null values are ignored, so the field keeps the last non-null event; the share and copy
        // handlers read it from there.
        viewModel.getCreatedEvent().observe(this, Observer<Event> {
            if (it != null) event = it
        })

        // Finishing the host activity closes the whole create-event flow, not just this fragment.
        view.findViewById<Button>(R.id.btn_done).setOnClickListener {
            activity!!.finish()
        }
        view.findViewById<Button>(R.id.btn_share).setOnClickListener { shareEvent() }
        view.findViewById<Button>(R.id.btn_copy_link).setOnClickListener { getEventLink() }
    }

    private fun shareEvent() {
        val title = event.eventName
        val description = event.description

        val sharer = LinkSharer(requireContext(), childFragmentManager, null)
        // The event code is the only parameter the shared link carries.
        sharer.addLinkParameter(LinkParameter("eventCode", event.eventCode))
        sharer.share(
            "Check out this event on THRYLL \n\n", title, description,
            StringData.EVENT, event.previewImage
        )
    }

    private fun getEventLink() {
        // Link generation reports back through the callback: on success the short link is copied
        // to the clipboard, otherwise a failure toast is shown.
        DeeplinkUtils.Factory.generateDynamicLink(
            event.eventName!!, event.description!!, event.previewImage, StringData.EVENT,
            arrayListOf(LinkParameter("eventCode", event.eventCode)),
            object : DeeplinkUtils.generateShortLinkCallback {
                override fun onShortLinkCreated(link: Uri) {
                    StringUtils.copyToClipboard(requireContext(), link.toString())
                    toast("Link copied to clipboard")
                }

                override fun onFailed() {
                    toast("Failed to get link")
                }
            })
    }

    /**
     * Uses requireContext(), so it must run while the fragment is attached to its activity.
     */
    private fun toast(message: String) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }
}
