/*
 * Shows an event's purchases split across three pager tabs: all, unscanned and scanned tickets.
 * onCreateView takes the view model shared with the host activity. onViewCreated builds three list
 * adapters, hands them to a pager adapter bound to the tab layout, and then starts the observers.
 * When an event arrives, its code triggers a transaction fetch, and each new transaction list is
 * partitioned into the three adapters. The adapters must exist before setupDataObservers runs,
 * because the observers dereference them with !!.
 */
package brimedex.tech.thryll_organiser.event_details.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.BetterViewPager
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.tabs.TabLayout

import brimedex.tech.thryll_organiser.R
import brimedex.tech.thryll_organiser.data.models.events.Event
import brimedex.tech.thryll_organiser.data.models.transactions_revenues.Transaction
import brimedex.tech.thryll_organiser.event_details.EventDetailsViewModel
import brimedex.tech.thryll_organiser.event_details.adapters.PurchaseListPagerAdapter
import brimedex.tech.thryll_organiser.event_details.adapters.TransactionLogRecyclerAdapter

class EventAudienceFragment : Fragment() {

    private val TAG: String = "EventAudienceFragment"
    /**
     * This is scoped to the activity, so other fragments of the same activity get this same
     * instance. It is set in onCreateView and read with !! afterwards.
     */
    private var viewModel: EventDetailsViewModel? = null
    var allTransactionsAdapter: TransactionLogRecyclerAdapter? = null
    var scannedTransactionsAdapter: TransactionLogRecyclerAdapter? = null
    var unscannedTransactionsAdapter: TransactionLogRecyclerAdapter? = null
    var pagerAdapter: PurchaseListPagerAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // activity!! throws if the fragment is not attached when its view is created.
        viewModel = ViewModelProviders.of(activity!!).get(EventDetailsViewModel::class.java)
        return inflater.inflate(R.layout.fragment_event_audience, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        /*
        ViewPager & Pager Adapter
         */
        allTransactionsAdapter = TransactionLogRecyclerAdapter(requireContext(), "All")
        scannedTransactionsAdapter = TransactionLogRecyclerAdapter(requireContext(), "Scanned")
        unscannedTransactionsAdapter = TransactionLogRecyclerAdapter(requireContext(), "Unscanned")

        pagerAdapter = PurchaseListPagerAdapter(requireContext())
        // The order of addList calls sets the tab order (All, Unscanned, Scanned), which differs
        // from the construction order above.
        pagerAdapter!!.addList(allTransactionsAdapter!!)
        pagerAdapter!!.addList(unscannedTransactionsAdapter!!)
        pagerAdapter!!.addList(scannedTransactionsAdapter!!)

        requireView().findViewById<BetterViewPager>(R.id.view_pager).adapter = pagerAdapter
        // setupWithViewPager builds its tabs from the adapter already on the pager, so the adapter
        // must be assigned first.
        requireView().findViewById<TabLayout>(R.id.pager_tab_layout).setupWithViewPager(
            requireView().findViewById<BetterViewPager>(
                R.id.view_pager
            )
        )


        setupDataObservers()

    }


    private fun setupDataObservers() {
        // The observers are tied to viewLifecycleOwner, so they stop when the view is destroyed. A
        // non-null event with a null eventCode throws here.
        viewModel!!.getEvent().observe(viewLifecycleOwner,
            Observer<Event?> { event ->
                if (event != null)
                    viewModel!!.fetchTransactions(event.eventCode!!, 0)
            })


        viewModel!!.transactionList().observe(viewLifecycleOwner, Observer {
            if (it != null) {
                // Transactions without ticketDetails are left out of every tab. For example, 10
                // transactions, 2 without details and 5 in use give All 8, Scanned 5 and Unscanned
                // 3, while the log below still reports 10.
                val processedTransactionsList = arrayListOf<Transaction>()
                val scannedTransactionsList = arrayListOf<Transaction>()
                val unScannedTransactionsList = arrayListOf<Transaction>()

                //We have a not null List
                it.forEach { t -> //Add Transaction to all Transactions List if ticketinfo is not null
                    if (t.ticketDetails != null) {
                        processedTransactionsList.add(t)
                        //Check if that transaction has been scanned or not
                        if (t.ticketDetails!!.isInUse) {
                            scannedTransactionsList.add(t)
                        } else {
                            unScannedTransactionsList.add(t)
                        }
                    }
                }

                //There is a new list of transactions
                Log.e(TAG, "Purchases list size: ${it.size}")
                // Each adapter receives a freshly built list, then the pager is told to refresh
                // its pages.
                allTransactionsAdapter!!.setData(processedTransactionsList)
                scannedTransactionsAdapter!!.setData(scannedTransactionsList)
                unscannedTransactionsAdapter!!.setData(unScannedTransactionsList)
                pagerAdapter!!.notifyDataSetChanged()
            }
        })
    }
}
