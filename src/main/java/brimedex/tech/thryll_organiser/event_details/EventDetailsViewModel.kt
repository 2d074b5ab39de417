/*
 * Holds the state of an event details screen and fills it from network requests. Each load or
 * fetch method starts an asynchronous request, either through the DataRepository singleton with a
 * DataSource callback or through a Retrofit call from ApiClient. Its callback writes the result,
 * or an error string, into a private MutableLiveData that the screen observes through a read-only
 * getter. The current event is shared state: reloadEvent and addTicket read its _id, so setEvent
 * or a successful loadEvent must run first. Values are assigned with .value, which LiveData only
 * allows on the main thread, so callbacks are expected to arrive there.
 */
package brimedex.tech.thryll_organiser.event_details

import android.app.Application
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import brimedex.tech.thryll_organiser.accounts_manager.AccountsManager
import brimedex.tech.thryll_organiser.data.models.events.Event
import brimedex.tech.thryll_organiser.data.models.events.EventResponse
import brimedex.tech.thryll_organiser.data.models.tickets.GetTransactionsResponse
import brimedex.tech.thryll_organiser.data.models.tickets.TicketOption
import brimedex.tech.thryll_organiser.data.models.transactions_revenues.Earnings
import brimedex.tech.thryll_organiser.data.models.transactions_revenues.GetRevenuesResponse
import brimedex.tech.thryll_organiser.data.models.transactions_revenues.GetSalesDataResponse
import brimedex.tech.thryll_organiser.data.models.transactions_revenues.GetSalesSummaryResponse
import brimedex.tech.thryll_organiser.data.models.transactions_revenues.SalesSummary
import brimedex.tech.thryll_organiser.data.models.transactions_revenues.SummarizedTicket
import brimedex.tech.thryll_organiser.data.models.transactions_revenues.Transaction
import brimedex.tech.thryll_organiser.data.source.api.ApiClient
import brimedex.tech.thryll_organiser.data.source.repository.DataRepository
import brimedex.tech.thryll_organiser.data.source.repository.DataSource
import brimedex.tech.thryll_organiser.utils.DateUtils

class EventDetailsViewModel(application: Application) : AndroidViewModel(application) {
    private val TAG = "EventViewModel"

    /**
     * Read once when the view model is built: loadEvent and reloadEvent keep using this id even if
     * the active account later changes, while addTicket asks AccountsManager again.
     */
    private val activeAccountId = AccountsManager.getActiveAccountId()

    /**
     * Shared by loadEvent, reloadEvent and addTicket, so observers cannot tell which of them
     * produced a given message.
     */
    private val eventResponseMessage: MutableLiveData<String> = MutableLiveData()

    //The event being viewed
    private val event: MutableLiveData<Event> = MutableLiveData()

    //Earnings for the event
    private val earnings: MutableLiveData<List<Earnings>> = MutableLiveData()

    //Sales stats for the event
    private val dailySales: MutableLiveData<List<SummarizedTicket>> = MutableLiveData()

    //Sales summary for the event
    private val salesSummary: MutableLiveData<List<SalesSummary>> = MutableLiveData()

    //Transactions of the event
    private val transactionList: MutableLiveData<ArrayList<Transaction>> = MutableLiveData()

    //API Error messages
    private val dailySalesErrorMessage = MutableLiveData<String>()
    private val salesSummaryErrorMessage = MutableLiveData<String>()
    private val earningsErrorMessage = MutableLiveData<String>()

    //Loading indicators
    private val loadingEvent = MutableLiveData<Boolean>()
    /**
     * Only fetchTransactions sets this; loadEvent and reloadEvent drive loadingEvent.
     */
    private val loadingTransactions = MutableLiveData<Boolean>()

    /**
     * The getters hand out the mutable fields typed as LiveData, so only this class can publish
     * new values.
     */
    fun getEvent(): LiveData<Event> {
        return event
    }

    fun earnings(): LiveData<List<Earnings>> {
        return earnings
    }

    fun dailySalesStats(): LiveData<List<SummarizedTicket>> {
        return dailySales
    }

    fun salesSummary(): LiveData<List<SalesSummary>> {
        return salesSummary
    }

    fun transactionList(): LiveData<ArrayList<Transaction>> {
        return transactionList
    }

    fun eventResponseMessage(): LiveData<String> {
        return eventResponseMessage
    }

    /**
     * Exposes dailySalesErrorMessage under a different name; it is the error stream for
     * fetchDailySalesStats.
     */
    fun salesStatsErrorMessage(): LiveData<String> {
        return dailySalesErrorMessage
    }

    fun salesSummaryErrorMessage(): LiveData<String> {
        return salesSummaryErrorMessage
    }

    fun earningsErrorMessage(): LiveData<String> {
        return earningsErrorMessage
    }

    fun loadingEventStatus(): LiveData<Boolean> {
        return loadingEvent
    }

    fun loadingTransactionsStatus(): LiveData<Boolean> {
        return loadingTransactions
    }


    /**
     * Publishes an event the caller already holds without any request, which gives reloadEvent and
     * addTicket the _id they need.
     */
    fun setEvent(event: Event) {
        this.event.value = event
    }

    /**
     * Sets loadingEvent before the request and clears it in both callbacks, so the indicator
     * always ends false once the repository answers.
     */
    fun loadEvent(eventId: String) {

        loadingEvent.value = true

        DataRepository.getInstance().getEvent(eventId, activeAccountId, object : DataSource.EventCallback {
            override fun onSuccess(event: Event?) {
                // The repository may pass null here, in which case observers receive a null event.
                this@EventDetailsViewModel.event.value = event
                loadingEvent.value = false
            }

            override fun onFailed(code: Int, reason: String?) {
                eventResponseMessage.value = reason
                loadingEvent.value = false
            }
        })
    }

    fun reloadEvent() {

        loadingEvent.value = true

        // Requires a loaded event with a non-null _id; otherwise the !! throws
        // NullPointerException before any request is made.
        DataRepository.getInstance().getEvent(event.value!!._id!!, activeAccountId, object : DataSource.EventCallback {
            override fun onSuccess(event: Event?) {
                this@EventDetailsViewModel.event.value = event
                loadingEvent.value = false
            }

            override fun onFailed(code: Int, reason: String?) {
                eventResponseMessage.value = reason
                loadingEvent.value = false
            }
        })
    }

    /**
     * Posts a new ticket option for the current event; on success the server returns the whole
     * updated event, which replaces the local one.
     */
    fun addTicket(ticket: TicketOption) {
        val api = ApiClient.getApi()

        val call = api.addTicket(event.value!!._id, ticket)

        call.enqueue(object : Callback<EventResponse> {
            override fun onFailure(call: Call<EventResponse>, t: Throwable) {
                eventResponseMessage.value = t.localizedMessage
                Log.e(TAG, "Update error " + t.message)
                t.printStackTrace()
            }

            override fun onResponse(call: Call<EventResponse>, response: Response<EventResponse>) {
                // Success needs both an HTTP 2xx status and the body's own isSuccess flag; a 2xx
                // reply whose flag is false falls through to the body message.
                if (response.isSuccessful && response.body()!!.isSuccess) {
                    event.value = response.body()!!.data
                    //Received new event data, update in repository
                    DataRepository.getInstance().updateEvent(response.body()!!.data,
                            AccountsManager.getActiveAccountId(), null)

                } else if (response.body() != null) {
                    // If the reply has neither a body nor an error body, no message is published
                    // and observers see no change.
                    eventResponseMessage.value = response.body()!!.message
                } else if (response.errorBody() != null) {
                    eventResponseMessage.value = "Failed"
                }
            }
        })

    }


    /**
     * Both bounds are passed to the API unchanged; they are only formatted as month and day for
     * the debug log.
     */
    fun fetchDailySalesStats(eventCode: String, startDate: Long, endDate: Long) {
        Log.d(TAG, "Requested period of sales: " +
                DateUtils.FormatDateToMonthDay(startDate) + " - " + DateUtils.FormatDateToMonthDay(endDate))

        val api = ApiClient.getApi()

        val call = api.getSalesDataForPeriod(eventCode, startDate, endDate)

        call.enqueue(object : Callback<GetSalesDataResponse> {
            override fun onResponse(call: Call<GetSalesDataResponse>, response: Response<GetSalesDataResponse>) {
                if (response.isSuccessful && response.body()!!.isSuccess) {
                    dailySales.value = response.body()!!.data
                } else if (response.body() != null && response.body()!!.message != null) {
                    // A server message takes priority; the fixed text below covers an HTTP error
                    // or a body without a message.
                    dailySalesErrorMessage.value = response.body()!!.message
                } else {
                    dailySalesErrorMessage.value = "Error fetching data"
                }
            }

            override fun onFailure(call: Call<GetSalesDataResponse>, t: Throwable) {
                // Transport failures, such as no connection, always produce this fixed text, and
                // the Throwable is discarded.
                dailySalesErrorMessage.value = "Failed. Please check your connection"
            }
        })
    }

    /**
     * Unlike the other fetches, a failed body carrying code 204 counts as an empty result rather
     * than an error.
     */
    fun fetchEarnings(eventCode: String) {

        val api = ApiClient.getApi()

        val call = api.getEarningsForEvent(eventCode)

        call.enqueue(object : Callback<GetRevenuesResponse> {
            override fun onResponse(call: Call<GetRevenuesResponse>, response: Response<GetRevenuesResponse>) {
                if (response.isSuccessful && response.body()!!.isSuccess) {
                    earnings.value = response.body()!!.data
                } else if (response.body() != null) {
                    // For example, a body with isSuccess false and code 204 publishes an empty
                    // earnings list, while the same body with code 500 publishes its message to
                    // earningsErrorMessage.
                    if (response.body()!!.code == 204) {
                        earnings.value = ArrayList()
                    } else {
                        earningsErrorMessage.value = response.body()!!.message
                    }
                } else {
                    earningsErrorMessage.value = "Error fetching data"
                }
            }

            override fun onFailure(call: Call<GetRevenuesResponse>, t: Throwable) {
                Log.e(TAG, "Error earnings: " + t.message)
                earningsErrorMessage.value = "Error loading"
            }
        })
    }

    /**
     * Follows the same pattern as fetchDailySalesStats, with its own data and error streams, so
     * the two can fail independently.
     */
    fun fetchSalesSummary(eventCode: String) {
        val api = ApiClient.getApi()

        val call = api.getSalesSummary(eventCode)

        call.enqueue(object : Callback<GetSalesSummaryResponse> {
            override fun onResponse(call: Call<GetSalesSummaryResponse>, response: Response<GetSalesSummaryResponse>) {
                if (response.isSuccessful && response.body()!!.isSuccess) {
                    salesSummary.value = response.body()!!.data
                } else if (response.body() != null && response.body()!!.message != null) {
                    salesSummaryErrorMessage.value = response.body()!!.message
                } else {
                    salesSummaryErrorMessage.value = "Error fetching data"
                }
            }

            override fun onFailure(call: Call<GetSalesSummaryResponse>, t: Throwable) {
                Log.e(TAG, "Error sales summary: " + t.message)
                salesSummaryErrorMessage.value = "Failed. Please check your connection"
            }
        })
    }

    /**
     * Passes 1 and page * 1000 as the second and third arguments; page 0 gives 0 and page 2 gives
     * 2000. Results accumulate in transactionList across pages.
     */
    fun fetchTransactions(eventCode: String, page: Int) {
        loadingTransactions.value = true
        val api = ApiClient.getApi()

        val call = api.getTransactionsForEventByStatus(eventCode, 1, page * 1000)

        call.enqueue(object : Callback<GetTransactionsResponse> {
            override fun onFailure(call: Call<GetTransactionsResponse>, t: Throwable) {
                Log.e(TAG, "Error transactions: " + t.message)
                loadingTransactions.value = false
            }

            override fun onResponse(call: Call<GetTransactionsResponse>, response: Response<GetTransactionsResponse>) {
                // Cleared before the result is checked, so the indicator stops on any HTTP
                // response, successful or not.
                loadingTransactions.value = false
                if (response.isSuccessful && response.body()!!.isSuccess) {
                    // Page 0 starts a fresh list. Any other page appends to the existing one, so a
                    // page 0 load must have succeeded first or the !! below throws.
                    if (page == 0) {
                        transactionList.value = ArrayList()
                    }

                    // The same ArrayList is extended in place and then assigned back; the
                    // assignment is what notifies observers, who receive the same instance each
                    // time.
                    val beforeList = transactionList.value!!
                    beforeList.addAll(response.body()!!.data)
                    transactionList.value = beforeList
                } else {
                    // A failed reply leaves the list unchanged and publishes no error message; the
                    // flag was already cleared above.
                    loadingTransactions.value = false
                }
            }
        })
    }

}
