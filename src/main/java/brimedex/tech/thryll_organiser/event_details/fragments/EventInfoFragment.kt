/*
 * Shows one event's details to its organiser and turns taps on those details into editing, ticket
 * creation and sharing. The fragment shares an EventDetailsViewModel with its host activity and
 * observes that view model's event once the view exists. Each emission rebinds every view and
 * click listener through setViewContent. Taps on the name, venue, description, dates or a ticket
 * open EditEventActivity with a component code and set the editEvent flag, so the next onResume
 * asks the view model to reload. Adding a ticket opens BuildTicketActivity for a result, and the
 * returned ticket is handed to the view model's addTicket.
 */
package brimedex.tech.thryll_organiser.event_details.fragments

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide

import java.util.ArrayList

import brimedex.tech.thryll_organiser.R
import brimedex.tech.thryll_organiser.add_ticket.BuildTicketActivity
import brimedex.tech.thryll_organiser.data.StringData
import brimedex.tech.thryll_organiser.data.models.events.Event
import brimedex.tech.thryll_organiser.data.models.events.EventDate
import brimedex.tech.thryll_organiser.data.models.tickets.TicketOption
import brimedex.tech.thryll_organiser.deeplinking.DeeplinkUtils
import brimedex.tech.thryll_organiser.deeplinking.LinkSharer
import brimedex.tech.thryll_organiser.deeplinking.models.LinkParameter
import brimedex.tech.thryll_organiser.edit_event.EditEventActivity
import brimedex.tech.thryll_organiser.event_details.EventDetailsViewModel
import brimedex.tech.thryll_organiser.event_details.adapters.EventDataHolder
import brimedex.tech.thryll_organiser.event_details.adapters.ImagePagerAdapter
import brimedex.tech.thryll_organiser.event_details.adapters.TicketOptionsRecyclerAdapter
import brimedex.tech.thryll_organiser.utils.DateUtils
import brimedex.tech.thryll_organiser.utils.StringUtils

/**
 * Every handler reads eventViewModel and eventHolder through !!, so both must be set in
 * onCreateView and onViewCreated before any observer or click fires.
 */
class EventInfoFragment : Fragment() {

    private val TAG = "EventInfoFragment"

    /**
     * Set by the event observer just before setViewContent wires the edit listeners, so it is
     * always initialised when editEvent reads it.
     */
    private lateinit var mEvent: Event

    private var eventViewModel: EventDetailsViewModel? = null
    private var eventHolder: EventDataHolder? = null
    /**
     * Kept as a field so the page-change listener reads the current list size when it redraws the
     * dots.
     */
    private var images: List<String> = ArrayList()
    private var holder: View? = null
    /**
     * Set to true when an edit screen is launched and cleared in onResume after the reload, so
     * returning from any other screen does not reload the event.
     */
    private var editEvent = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Scoping the view model to the activity gives the same instance that other users of this
        // activity's ViewModelProviders get; activity!! throws if the fragment is not attached.
        eventViewModel = ViewModelProviders.of(activity!!).get(EventDetailsViewModel::class.java)
        return inflater.inflate(R.layout.fragment_event_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        holder = view

        //piecing together the event info views
        eventHolder = EventDataHolder()

        // The holder bundles the views found here, and setViewContent and setDates write into them
        // through it; each id must exist in fragment_event_details.
        eventHolder!!.eventCode = view.findViewById(R.id.event_code)
        eventHolder!!.title = view.findViewById(R.id.event_name)
        eventHolder!!.description = view.findViewById(R.id.event_description)
        eventHolder!!.tickets = view.findViewById(R.id.rv_tickets)
        eventHolder!!.eventImages = view.findViewById(R.id.view_pager_event_images)
        eventHolder!!.loadingBar = view.findViewById(R.id.loading_bar)
        eventHolder!!.dotsLayout = view.findViewById(R.id.dots_layout)
        eventHolder!!.date = view.findViewById(R.id.event_date)
        eventHolder!!.venue = view.findViewById(R.id.event_venue)

        // Observers are registered only after the holder is filled, because the event observer
        // writes straight into its views.
        setupDataObservers()
    }

    override fun onResume() {
        super.onResume()

        //reload here only if editing has been done
        if (editEvent) {
            // Only the view model reloads here; the new event then arrives through the getEvent
            // observer, which rebinds all views.
            eventViewModel!!.reloadEvent()
            editEvent = false
        }
    }

    private fun setupDataObservers() {
        // Using viewLifecycleOwner ties both observers to the view, so they stop when the view is
        // destroyed and setViewContent never writes to views that are gone.
        eventViewModel!!.getEvent().observe(viewLifecycleOwner, Observer {
            mEvent = it
            setViewContent(mEvent)
        })

        // Null messages are ignored; any other string becomes a short toast.
        eventViewModel!!.eventResponseMessage().observe(viewLifecycleOwner, Observer {
            if (it != null) toast(it, false)
        })
    }

    //inserts data to the relevant views
    private fun setViewContent(event: Event) {
        eventHolder!!.eventCode!!.text = event.eventCode
        // The listener captures this emission's event, so the clipboard gets the code currently
        // shown; each new emission replaces the listener.
        eventHolder!!.eventCode.setOnClickListener {
            StringUtils.copyToClipboard(context, event.eventCode)
            Toast.makeText(context, "Copied to clipboard", Toast.LENGTH_SHORT).show()
        }
        eventHolder!!.title!!.text = event.eventName
        eventHolder!!.title.setOnClickListener {
            // Each editable field sends its own component code from the companion object as the
            // "component" extra.
            editEvent(EDIT_EVENT_NAME)
        }
        eventHolder!!.venue!!.text = event.venue
        eventHolder!!.venue.setOnClickListener {
            editEvent(EDIT_EVENT_VENUE)
        }
        eventHolder!!.description!!.text = event.description
        eventHolder!!.description.setOnClickListener {
            editEvent(EDIT_EVENT_DESCRIPTION)
        }

        //event image padger
        images = event.images!!
        // The adapter receives the image list, the loading bar and a Glide request manager bound
        // to this fragment.
        val pagerAdapter = ImagePagerAdapter(context, Glide.with(this), images, eventHolder!!.loadingBar)
        eventHolder!!.eventImages.adapter = pagerAdapter
        // Draws one dot per image and highlights the first, matching the pager's starting page.
        addBottomDots(0, eventHolder!!.dotsLayout, images.size)

        eventHolder!!.eventImages.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Redraws every dot on each page change; for example, with 3 images and page 2
                // selected, there are three dots and the third is in the active colour.
                addBottomDots(position, eventHolder!!.dotsLayout, images.size)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        val tickets = event.tickets

        //if event has tickets then display them
        if (tickets != null && !tickets.isEmpty()) {
            // A null or empty ticket list hides the list; otherwise a fresh adapter is set whose
            // taps open the editor with the tapped TicketOption.
            eventHolder!!.tickets!!.visibility = View.VISIBLE
            val ticketsAdapter = TicketOptionsRecyclerAdapter(context, tickets)
            ticketsAdapter.setClickListener(object : TicketOptionsRecyclerAdapter.ClickListener {
                override fun onTicketOptionClicked(option: TicketOption) {
                    editEvent(EDIT_EVENT_TICKETS, option)
                }
            })
            eventHolder!!.tickets!!.layoutManager = LinearLayoutManager(context)
            eventHolder!!.tickets!!.adapter = ticketsAdapter
        } else {
            //if event has NO tickets then set visibility of recyclerview to gone
            eventHolder!!.tickets.visibility = View.GONE
        }

        requireView().findViewById<TextView>(R.id.txt_add_ticket).setOnClickListener {
            // A null isFree counts as not free: only an explicit true shows the warning dialog,
            // and any other value goes straight to ticket creation.
            if (event.isFree != null) {
                if (event.isFree!!) {
                    alertFreeEvent()
                    return@setOnClickListener
                }
            }
            goToCreateTicket()
        }

        //event dates
        setDates(event.eventdates!!)

        //share event on thryll
        requireView().findViewById<Button>(R.id.btn_share_event).setOnClickListener { shareEvent(event) }

        //share link
        requireView().findViewById<TextView>(R.id.txt_copy_event_link).setOnClickListener { getEventLink(event) }
    }

    //manages the filling of the slider-dots when event images are being swiped
    private fun addBottomDots(currentPage: Int, dotsLayout: LinearLayout, size: Int) {
        // Rebuilds the dots from scratch: removeAllViews clears the previous set, then size dots
        // are added in the inactive colour.
        val dots = arrayOfNulls<TextView>(size)
        val colorsActive = ContextCompat.getColor(requireContext(), R.color.colorPrimaryLight)
        val colorsInactive = ContextCompat.getColor(requireContext(), R.color.primary_semi_transparent)
        dotsLayout.removeAllViews()
        for (i in 0 until size) {
            dots[i] = TextView(context)
            dots[i]!!.text = Html.fromHtml("&#8226;")
            dots[i]!!.textSize = 35f
            dots[i]!!.setTextColor(colorsInactive)
            dotsLayout.addView(dots[i])
        }
        if (size > 0)
            // The size check avoids indexing an empty array when the event has no images;
            // currentPage must be below size.
            dots[currentPage]!!.setTextColor(colorsActive)
    }

    //used for displaying dates of the event on the view
    private fun setDates(dates: List<EventDate>) {
        // With two or more dates, the first and last entries form a range, so three dates give
        // "From <first> to <third>". A single date gives "Comes off <date>". Dates are taken in
        // list order, and the list must hold at least one entry because dates[0] is read in both
        // branches.
        val eventDate = if (dates.size > 1) {
            val from = DateUtils.FormatDateToMonthDay(dates[0].date)
            val to = DateUtils.FormatDateToMonthDay(dates[dates.size - 1].date)
            "From $from to $to"
        } else {
            val date = DateUtils.FormatDateToMonthDay(dates[0].date)
            "Comes off $date"
        }
        eventHolder!!.date!!.text = eventDate
        eventHolder!!.date.setOnClickListener {
            editEvent(EDIT_EVENT_DATES)
        }
    }

    private fun alertFreeEvent() {
        // Only the Yes button goes on to ticket creation; Cancel and Terms & Conditions just close
        // the dialog.
        val alert = AlertDialog.Builder(requireContext())
        alert.setIcon(R.drawable.thryll_icon_violet_small)
                .setTitle("Event is free")
                .setMessage("Your event is currently set as a free to attend. \nAdding a ticket will change it to a ticketed event. Service charges may apply.")
                .setCancelable(true)
                .setPositiveButton("Yes") { dialogInterface: DialogInterface, i: Int ->
                    goToCreateTicket()
                    dialogInterface.dismiss()
                }
                .setNegativeButton("Cancel") { dialogInterface: DialogInterface, i: Int ->
                    dialogInterface.cancel()
                }
                .setNeutralButton("Terms & Conditions") { dialogInterface: DialogInterface, i: Int ->
                    dialogInterface.dismiss()
                }
                .create()
                .show()
    }

    private fun goToCreateTicket() {
        // Started for a result so onActivityResult can pick up the new ticket under the same
        // request code, 34.
        startActivityForResult(Intent(requireContext(), BuildTicketActivity::class.java), 34)
    }

    private fun shareEvent(event: Event) {
        val eventName = event.eventName
        val description = event.description
        // The shared link carries the event code under EVENT_CODE, along with a fixed lead-in text
        // and the event's name, description and preview image.
        val linkSharer = LinkSharer(requireContext(), childFragmentManager, null)
        linkSharer.addLinkParameter(LinkParameter(EVENT_CODE, event.eventCode))
        linkSharer.share("Check out this event on THRYLL \n\n", eventName, description, StringData.EVENT, event.previewImage)
    }

    private fun getEventLink(event: Event) {
        // Unlike shareEvent, this asserts that name and description are non-null, so an event
        // missing either throws before any link is requested.
        val eventName = event.eventName!!
        val description = event.description!!
        val params: MutableList<LinkParameter> = ArrayList()
        params.add(LinkParameter(EVENT_CODE, event.eventCode))
        // The short link arrives later: if the fragment has left its screen by then, it is dropped.
        DeeplinkUtils.generateDynamicLink(eventName, description, event.previewImage, StringData.EVENT, params, object : DeeplinkUtils.generateShortLinkCallback {
            override fun onShortLinkCreated(shortLink: Uri) {
                // requireContext throws once the fragment is detached, which is why this check
                // comes first.
                if (!isAdded) return
                StringUtils.copyToClipboard(requireContext(), shortLink.toString())
                toast("Link copied to clipboard", false)
            }

            override fun onFailed() {
                toast("Failed to get link", false)
            }
        })
    }

    /**
     * When longer is true, the toast uses LENGTH_LONG. Otherwise it uses LENGTH_SHORT.
     */
    private fun toast(message: String, longer: Boolean) {
        // Uses the nullable context property rather than requireContext, and it is called from
        // both observers and link callbacks.
        if (longer) Toast.makeText(context, message, Toast.LENGTH_LONG).show() else Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    private fun editEvent(component: Int, extra: Any? = null) {
        // The whole event goes along as the "event" extra, together with the component code that
        // names the part to edit.
        val intent = Intent(requireContext(), EditEventActivity::class.java)
        intent.putExtra("event", mEvent)
        intent.putExtra("component", component)
        // Only a TicketOption extra is forwarded, under "ticket"; any other extra is ignored. The
        // flag is set after startActivity so the next onResume reloads.
        if (extra != null && extra is TicketOption) {
            intent.putExtra("ticket", extra)
        }
        startActivity(intent)
        editEvent = true
    }

    private fun showWorking() {

    }

    private fun hideWorking() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Check which request we're responding to
        if (requestCode == 34) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK, the data intent must carry a serializable TicketOption under
                // "ticket"; a null intent or a different type throws here.
                val option: TicketOption = data!!.getSerializableExtra("ticket") as TicketOption
                Log.d(TAG, "Ticket returned: " + option.name)
                eventViewModel!!.addTicket(option)
                showWorking()
            }
        }
    }

    /**
     * The EDIT_EVENT codes are sent by editEvent as the "component" extra, and each editable view
     * uses one of them.
     */
    companion object {
        // components of the event opened for editing
        private const val EDIT_EVENT_NAME = 0
        private const val EDIT_EVENT_DESCRIPTION = 1
        private const val EDIT_EVENT_DATES = 2
        private const val EDIT_EVENT_VENUE = 3
        private const val EDIT_EVENT_TICKETS = 4

        /**
         * Parameter name for the event code in both the shared link and the copied link.
         */
        private const val EVENT_CODE = "eventCode"
    }
}
