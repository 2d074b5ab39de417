/*
 * Shows an event's sales statistics. When the activity-scoped view model publishes an event, the
 * fragment requests earnings, daily sales for the last salesGraphDaysRange days and a sales
 * summary, all keyed by the event code. Observers route each result into EventStatisticsAdapter.
 * Daily sales pass first through a background AsyncTask that sums net revenue per calendar day
 * into chart bar entries. The view model must be fetched in onCreateView, and the adapter created
 * in onViewCreated before observers are registered, because every observer dereferences both with
 * !!.
 */
package brimedex.tech.thryll_organiser.event_details.fragments

import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import java.util.Date
import java.util.TreeMap
import brimedex.tech.thryll_organiser.R
import brimedex.tech.thryll_organiser.data.Subscription
import brimedex.tech.thryll_organiser.data.models.events.Event
import brimedex.tech.thryll_organiser.data.models.transactions_revenues.SummarizedTicket
import brimedex.tech.thryll_organiser.event_details.EventDetailsViewModel
import brimedex.tech.thryll_organiser.event_details.adapters.ScanLogRecyclerAdapter
import brimedex.tech.thryll_organiser.utils.DateUtils

/**
 * A simple [Fragment] subclass.
 *
 */
class EventStatsFragment : Fragment() {

    private val TAG = "EventStatsFragment"
    private var viewModel: EventDetailsViewModel? = null
    /**
     * Binds the statistics to views inside the inflated layout. It is built from the fragment's
     * view, so it only exists between onViewCreated and view destruction.
     */
    private var eventStatisticsAdapter: ScanLogRecyclerAdapter.EventStatisticsAdapter? = null

    private var event: Event? = null

    /**
     * Sets the chart window in days. It fixes the start of the requested sales range and the
     * length of the bar loop, which runs 0..30 inclusive and so yields 31 bars.
     */
    private val salesGraphDaysRange = 30

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        viewModel = ViewModelProviders.of(activity!!).get(EventDetailsViewModel::class.java)
        // The view model comes from the activity, so other fragments of the same activity share
        // the same event and results.
        return inflater.inflate(R.layout.fragment_event_stats, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        eventStatisticsAdapter = ScanLogRecyclerAdapter.EventStatisticsAdapter(view, salesGraphDaysRange)

        setupDataObservers()
    }

    private fun setupDataObservers() {
        // Each non-null event emission triggers all three fetches again. A null eventCode throws
        // here.
        viewModel!!.getEvent().observe(viewLifecycleOwner, Observer { event ->
            event?.let {
                this.event = event
                // Captures one timestamp so both ends of the sales range refer to the same
                // instant: 30 days before now, up to now.
                val timeNow = Date().time

                viewModel!!.fetchEarnings(event.eventCode!!)
                viewModel!!.fetchDailySalesStats(
                    event.eventCode!!,
                    DateUtils.SubstractDaysFrom(timeNow, salesGraphDaysRange), timeNow
                )
                viewModel!!.fetchSalesSummary(event.eventCode!!)
            }
        })

        viewModel!!.dailySalesStats().observe(viewLifecycleOwner, Observer {
            // Starts a new task on every emission, because an AsyncTask instance can be executed
            // only once.
            ProcessTransactionsTask().execute(it)
        })

        viewModel!!.earnings().observe(viewLifecycleOwner, Observer {
            eventStatisticsAdapter!!.setEarningsData(it)
        })

        viewModel!!.salesSummary().observe(viewLifecycleOwner, Observer {
            eventStatisticsAdapter!!.setSalesSummaryData(it)
        })

        viewModel!!.earningsErrorMessage().observe(viewLifecycleOwner, Observer {
            // Any earnings error clears the earnings display by passing null to the adapter.
            eventStatisticsAdapter!!.setEarningsData(null)
        })

        viewModel!!.salesSummaryErrorMessage().observe(viewLifecycleOwner, Observer {
        })
    }

    private inner class ProcessTransactionsTask : AsyncTask<List<SummarizedTicket>, Void, List<BarEntry>>() {

        /**
         * Keys are month-day strings, so sales on the same month and day of different years add
         * into one bucket.
         */
        override fun doInBackground(vararg data: List<SummarizedTicket>): List<BarEntry> {
            val mappedSales = TreeMap<String, Double>()
            val subscriptions = data[0]

            for (subscription in subscriptions) {
                val subDate = DateUtils.FormatDateToMonthDay(subscription.timestamp)
                // Treats charge as a percentage fee per unit, defaulting to 3.0 when absent.
                val charge = subscription.charge ?: 3.0
                // Worked example: charge 3 and price 50 give a fee of 1.5. The net per unit is
                // then 48.5, and a quantity of 2 adds 97.0 to that day.
                val total = (charge / 100) * subscription.price!!
                val earnings: Double
                if (mappedSales.containsKey(subDate)) {
                    // Removes the day's running total and adds this sale's net amount, so repeated
                    // days accumulate.
                    earnings = mappedSales.remove(subDate)!! + (subscription.price!! - total) * subscription.quantity
                } else {
                    Log.d("Transaction Processing", "New day of purchase: $subDate Charge: $total")
                    earnings = (subscription.price!! - total) * subscription.quantity
                }

                mappedSales[subDate] = earnings
            }

            val subsData = ArrayList<BarEntry>()

            // eventAge is only logged here; the chart range depends on the current date, not on
            // the event.
            val eventAge = DateUtils.getDateAgeInDays(event!!.timeStamp!!)
            val startDate = DateUtils.SubstractDaysFrom(Date().time, salesGraphDaysRange)
            Log.d("Transaction Processing", "Event age is: $eventAge Start date is: ${DateUtils.FormatDateToMonthDay(startDate)}")

            // Each day is formatted the same way as the map keys, so lookups match. A day with no
            // sales becomes a bar of 0, and its x value is i + 1, so bars run from 1 to 31.
            for (i in 0..salesGraphDaysRange) {
                val day = DateUtils.AddDaysTo(startDate, i)
                var subCount: Double? = mappedSales[DateUtils.FormatDateToMonthDay(day)]
                Log.d("Transaction Processing", " Revenue for day: ${DateUtils.FormatDateToMonthDay(day)} - ${subCount}")

                if (subCount == null)
                    subCount = 0.0

                subsData.add(
                    BarEntry(
                        (i + 1).toFloat(), subCount.toFloat()
                    )
                )
            }

            return subsData
        }

        override fun onPostExecute(result: List<BarEntry>) {
            // Runs on the main thread, handing the finished bars to the adapter.
            eventStatisticsAdapter!!.setTransactionsChartValues(result)
        }
    }

    private inner class ProcessSubscriptionsTask : AsyncTask<List<Subscription>, Void, ArrayList<BarEntry>>() {

        /**
         * Counts subscriptions per day, keyed by the timestamp with its time part dropped.
         */
        override fun doInBackground(vararg data: List<Subscription>): ArrayList<BarEntry> {
            val mappedSubs = TreeMap<Long, Int>()
            val subscriptions = data[0]

            for (subscription in subscriptions) {
                val subDate = DateUtils.getDateWithoutTime(subscription.timestamp)

                if (mappedSubs.containsKey(subDate))
                    mappedSubs[subDate] = mappedSubs.remove(subDate)!! + 1
                else
                    mappedSubs[subDate] = 1
            }

            val subsData = ArrayList<BarEntry>()

            val eventAge = DateUtils.getDateAgeInDays(event!!.liveDate!!)

            // Covers at least 8 days from the live date, or eventAge + 2 days if that is larger.
            // For example, an age of 10 gives offsets 0..11.
            for (i in 0 until Math.max(eventAge + 2, 8)) {
                val day = DateUtils.AddDaysTo(event!!.liveDate!!, i)
                val subCount = mappedSubs[DateUtils.getDateWithoutTime(day)]

                // Only days with subscriptions get a bar, and its x is the day offset from the
                // live date.
                if (subCount != null) {
                    subsData.add(
                        BarEntry(
                            (i).toFloat(), subCount.toFloat()
                        )
                    )
                }
            }

            val barDataSet = BarDataSet(subsData, "Subscription Statistics")
            barDataSet.setDrawIcons(false)

            val startColor = resources.getColor(R.color.colorPrimary)
            barDataSet.setColors(startColor)

            return subsData
        }

        override fun onPostExecute(result: ArrayList<BarEntry>) {
            eventStatisticsAdapter!!.setSubsData(result)
        }
    }
}
