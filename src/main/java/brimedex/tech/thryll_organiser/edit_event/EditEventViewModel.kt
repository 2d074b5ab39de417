/*
 * Holds the editing state for one event as LiveData and sends each edit to the server with
 * asynchronous Retrofit calls. The event comes either from setEvent or from loadEvent through
 * DataRepository. Every edit except a ticket quantity change replaces the held event with the copy
 * the server returns and pushes that copy into DataRepository. Edit failures go to updateError,
 * and quantity fetch failures go to error. The event must be set before any edit or quantity call,
 * because each one reads event.value!! for its id or code; if it is unset, the call throws before
 * any request is made.
 */
package brimedex.tech.thryll_organiser.edit_event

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
import brimedex.tech.thryll_organiser.data.models.events.EventDate
import brimedex.tech.thryll_organiser.data.models.events.EventResponse
import brimedex.tech.thryll_organiser.data.models.tickets.TicketOption
import brimedex.tech.thryll_organiser.data.models.tickets.TicketQuantitiesResponse
import brimedex.tech.thryll_organiser.data.models.tickets.TicketUpdateData
import brimedex.tech.thryll_organiser.data.source.api.ApiClient
import brimedex.tech.thryll_organiser.data.source.repository.DataRepository
import brimedex.tech.thryll_organiser.data.source.repository.DataSource

/**
 * An AndroidViewModel, so it lives as long as the screen's ViewModel scope. Each mutable holder is
 * private and reaches views only as read-only LiveData, so only this class and its public setters
 * write to them.
 */
class EditEventViewModel(application: Application) : AndroidViewModel(application){
    private val TAG = "EditEventViewModel"

    /**
     * Read once at construction and used only by loadEvent. The edit callbacks instead call
     * AccountsManager.getActiveAccountId() when the response arrives, so if the active account
     * changes after this ViewModel is built, the two lookups can give different ids.
     */
    private val activeAccountId = AccountsManager.getActiveAccountId()

    /**
     * Gets the failure message from loadEvent and from every edit call. Each successful edit sets
     * it to null, so an observer gets null for success and a string for failure.
     */
    private var updateError:MutableLiveData<String> = MutableLiveData()

    /**
     * Written only by setError and by the failure paths of getTicketQuantities; edit calls never
     * touch it.
     */
    private var error:MutableLiveData<String> = MutableLiveData()

    private var event:MutableLiveData<Event> = MutableLiveData()

    private var venue:MutableLiveData<String> = MutableLiveData()

    private var city:MutableLiveData<String> = MutableLiveData()

    private var address:MutableLiveData<String> = MutableLiveData()

    /**
     * Null until setVenue runs. editEventVenue reads it, so without an earlier setVenue call the
     * venue update carries a null latitude.
     */
    private var latitude:MutableLiveData<Double> = MutableLiveData()

    private var longitude:MutableLiveData<Double> = MutableLiveData()

    /**
     * Filled only by a successful getTicketQuantities. editTicketQuantity does not refresh it.
     */
    private val ticketQuantities:MutableLiveData<List<TicketOption>> = MutableLiveData()

    fun getEvent(): LiveData<Event> {
        return event
    }

    fun getUpdateError(): LiveData<String> {
        return updateError
    }

    fun getError(): LiveData<String> {
        return error
    }

    fun venue():LiveData<String>{
        return venue
    }

    fun city():LiveData<String>{
        return city
    }

    fun address():LiveData<String>{
        return address
    }

    fun latitude():LiveData<Double>{
        return latitude
    }

    fun longitude():LiveData<Double>{
        return longitude
    }

    fun ticketQuantities():LiveData<List<TicketOption>>{
        return ticketQuantities
    }

    /**
     * LiveData.value may only be set on the main thread, so this and the other setters must be
     * called from there.
     */
    fun setError(error:String){
        this.error.value = error
    }

    fun setEvent(event:Event){
        this.event.value = event
    }

    /**
     * Only stores the picked place and sends nothing. The coordinates stored here are sent later
     * by editEventVenue, and name and city may be null.
     */
    fun setVenue(name:String?,city:String?,address:String,lat:Double,lng:Double){
        this.city.value = city
        this.venue.value = name
        this.address.value = address
        this.latitude.value = lat
        this.longitude.value = lng
    }

    /**
     * Goes through the repository with the account id captured at construction. On failure, only
     * the reason reaches updateError; errorCode is dropped.
     */
    fun loadEvent(eventCode:String){
        val dataRepository = DataRepository.getInstance()
        dataRepository.getEvent(eventCode,activeAccountId,object : DataSource.EventCallback{
            override fun onSuccess(event: Event) {
                this@EditEventViewModel.event.value = event
            }

            override fun onFailed(errorCode: Int, reason: String) {
                updateError.value = reason
            }
        })
    }

    // Partial update: only the changed fields are set, the rest stay null
    fun editEventName(newName: String){
        val name = Event()
        name.eventName = newName
        publishUpdate(name)
    }

    fun editEventDescription(newDescription: String){
        val description = Event()
        description.description = newDescription
        publishUpdate(description)
    }

    /**
     * Venue and city come from the arguments, but latitude and longitude come from the last
     * setVenue call. For example, setVenue(…, 6.5, 3.4) followed by editEventVenue("Hall",
     * "Lagos") sends those two coordinates with the new names.
     */
    fun editEventVenue(newVenue: String,newCity:String){
        val venue = Event()
        venue.venue = newVenue
        venue.city = newCity
        venue.latitude = latitude.value
        venue.longitude = longitude.value
        publishUpdate(venue)
    }

    /**
     * Sends the date to addDate under the current event id. Retrofit on Android runs these
     * callbacks on the main thread, which is why they can set LiveData.value directly. The reply
     * is handled exactly as in publishUpdate.
     */
    fun addNewDate(date: EventDate){
        val api = ApiClient.getApi()
        api.addDate(event.value!!._id,date).enqueue(object : Callback<EventResponse>{
            override fun onResponse(call: Call<EventResponse>, response: Response<EventResponse>) {
                // Both checks must pass: the HTTP status must be 2xx and the server's own
                // isSuccess flag must be true. A 200 reply whose flag is false falls to the else
                // branch.
                if(response.isSuccessful && response.body()!!.isSuccess){
                    event.value = response.body()!!.getData()
                    updateError.value = null
                    // The null callback means the outcome of the repository write is not observed.
                    // The server copy is already shown through event either way.
                    DataRepository.getInstance().updateEvent(response.body()!!.getData(),AccountsManager.getActiveAccountId(),null)
                } else {
                    // A non-2xx status usually leaves body() null and errorBody() set, which
                    // yields "Failed". A 2xx reply with isSuccess false yields the server's
                    // message. If both are null, updateError keeps its old value.
                    if(response.body() != null){
                        updateError.value = response.body()!!.getMessage()
                    } else if(response.errorBody() != null){
                        updateError.value = "Failed"
                    }
                }
            }

            // Transport-level failures such as no network or an unreadable reply arrive here
            // instead of onResponse. The throwable's localized message is what observers see.
            override fun onFailure(call: Call<EventResponse>, t: Throwable) {
                updateError.value = t.localizedMessage
                Log.e(TAG,"Update error "+t.message)
                t.printStackTrace()
            }
        })
    }

    /**
     * Sends the given date to removeDate. The reply handling matches addNewDate, so the held event
     * becomes the server's copy without the date.
     */
    fun deleteDate(date: EventDate){
        val api = ApiClient.getApi()
        api.removeDate(event.value!!._id,date).enqueue(object : Callback<EventResponse>{
            override fun onResponse(call: Call<EventResponse>, response: Response<EventResponse>) {
                if(response.isSuccessful && response.body()!!.isSuccess){
                    event.value = response.body()!!.getData()
                    updateError.value = null
                    DataRepository.getInstance().updateEvent(response.body()!!.getData(),AccountsManager.getActiveAccountId(),null)
                } else {
                    if(response.body() != null){
                        updateError.value = response.body()!!.getMessage()
                    } else if(response.errorBody() != null){
                        updateError.value = "Failed"
                    }
                }
            }

            override fun onFailure(call: Call<EventResponse>, t: Throwable) {
                updateError.value = t.localizedMessage
                Log.e(TAG,"Update error "+t.message)
                t.printStackTrace()
            }
        })
    }

    /**
     * Sends the date to addTimeToDate. The reply replaces the held event and is copied to the
     * repository, as in addNewDate.
     */
    fun addTime(date: EventDate){
        val api = ApiClient.getApi()
        api.addTimeToDate(event.value!!._id,date).enqueue(object : Callback<EventResponse>{
            override fun onResponse(call: Call<EventResponse>, response: Response<EventResponse>) {
                if(response.isSuccessful && response.body()!!.isSuccess){
                    event.value = response.body()!!.getData()
                    updateError.value = null
                    DataRepository.getInstance().updateEvent(response.body()!!.getData(),AccountsManager.getActiveAccountId(),null)
                } else {
                    if(response.body() != null){
                        updateError.value = response.body()!!.getMessage()
                    } else if(response.errorBody() != null){
                        updateError.value = "Failed"
                    }
                }
            }

            override fun onFailure(call: Call<EventResponse>, t: Throwable) {
                updateError.value = t.localizedMessage
                Log.e(TAG,"Update error "+t.message)
                t.printStackTrace()
            }
        })
    }

    /**
     * Counterpart of addTime using removeTimeFromDate, with the same reply handling.
     */
    fun deleteTime(date: EventDate){
        val api = ApiClient.getApi()
        api.removeTimeFromDate(event.value!!._id,date).enqueue(object : Callback<EventResponse>{
            override fun onResponse(call: Call<EventResponse>, response: Response<EventResponse>) {
                if(response.isSuccessful && response.body()!!.isSuccess){
                    event.value = response.body()!!.getData()
                    updateError.value = null
                    DataRepository.getInstance().updateEvent(response.body()!!.getData(),AccountsManager.getActiveAccountId(),null)
                } else {
                    if(response.body() != null){
                        updateError.value = response.body()!!.getMessage()
                    } else if(response.errorBody() != null){
                        updateError.value = "Failed"
                    }
                }
            }

            override fun onFailure(call: Call<EventResponse>, t: Throwable) {
                updateError.value = t.localizedMessage
                Log.e(TAG,"Update error "+t.message)
                t.printStackTrace()
            }
        })
    }

    /**
     * Posts a full TicketOption to addTicket. On success the returned event, which carries the
     * ticket list, replaces the held one.
     */
    fun addTicket(ticket: TicketOption){
        val api = ApiClient.getApi()
        api.addTicket(event.value!!._id,ticket).enqueue(object : Callback<EventResponse>{
            override fun onResponse(call: Call<EventResponse>, response: Response<EventResponse>) {
                if(response.isSuccessful && response.body()!!.isSuccess){
                    event.value = response.body()!!.getData()
                    updateError.value = null
                    DataRepository.getInstance().updateEvent(response.body()!!.getData(),AccountsManager.getActiveAccountId(),null)
                } else {
                    if(response.body() != null){
                        updateError.value = response.body()!!.getMessage()
                    } else if(response.errorBody() != null){
                        updateError.value = "Failed"
                    }
                }
            }

            override fun onFailure(call: Call<EventResponse>, t: Throwable) {
                updateError.value = t.localizedMessage
                Log.e(TAG,"Update error "+t.message)
                t.printStackTrace()
            }
        })
    }

    /**
     * Takes a TicketUpdateData rather than a TicketOption. Unlike the name and price edits, it
     * does not stamp eventid on the object before sending.
     */
    fun removeTicket(ticket: TicketUpdateData){
        val api = ApiClient.getApi()
        api.removeTicket(event.value!!._id,ticket).enqueue(object : Callback<EventResponse>{
            override fun onResponse(call: Call<EventResponse>, response: Response<EventResponse>) {
                if(response.isSuccessful && response.body()!!.isSuccess){
                    event.value = response.body()!!.getData()
                    updateError.value = null
                    DataRepository.getInstance().updateEvent(response.body()!!.getData(),AccountsManager.getActiveAccountId(),null)
                } else {
                    if(response.body() != null){
                        updateError.value = response.body()!!.getMessage()
                    } else if(response.errorBody() != null){
                        updateError.value = "Failed"
                    }
                }
            }

            override fun onFailure(call: Call<EventResponse>, t: Throwable) {
                updateError.value = t.localizedMessage
                Log.e(TAG,"Update error "+t.message)
                t.printStackTrace()
            }
        })
    }

    /**
     * Writes the current event id into the caller's ticket object before sending, so that object
     * is changed even if the request later fails. The same id is also passed as the first call
     * argument.
     */
    fun editTicketName(ticket: TicketUpdateData){
        ticket.eventid = event.value!!._id
        val api = ApiClient.getApi()
        api.changeTicketName(event.value!!._id,ticket).enqueue(object : Callback<EventResponse>{
            override fun onResponse(call: Call<EventResponse>, response: Response<EventResponse>) {
                if(response.isSuccessful && response.body()!!.isSuccess){
                    event.value = response.body()!!.getData()
                    updateError.value = null
                    DataRepository.getInstance().updateEvent(response.body()!!.getData(),AccountsManager.getActiveAccountId(),null)
                } else {
                    if(response.body() != null){
                        updateError.value = response.body()!!.getMessage()
                    } else if(response.errorBody() != null){
                        updateError.value = "Failed"
                    }
                }
            }

            override fun onFailure(call: Call<EventResponse>, t: Throwable) {
                updateError.value = t.localizedMessage
                Log.e(TAG,"Update error "+t.message)
                t.printStackTrace()
            }
        })
    }

    /**
     * Same steps as editTicketName, including the eventid stamp, but sent to changeTicketPrice.
     */
    fun editTicketPrice(ticket: TicketUpdateData){
        ticket.eventid = event.value!!._id
        val api = ApiClient.getApi()
        api.changeTicketPrice(event.value!!._id,ticket).enqueue(object : Callback<EventResponse>{
            override fun onResponse(call: Call<EventResponse>, response: Response<EventResponse>) {
                if(response.isSuccessful && response.body()!!.isSuccess){
                    event.value = response.body()!!.getData()
                    updateError.value = null
                    DataRepository.getInstance().updateEvent(response.body()!!.getData(),AccountsManager.getActiveAccountId(),null)
                } else {
                    if(response.body() != null){
                        updateError.value = response.body()!!.getMessage()
                    } else if(response.errorBody() != null){
                        updateError.value = "Failed"
                    }
                }
            }

            override fun onFailure(call: Call<EventResponse>, t: Throwable) {
                updateError.value = t.localizedMessage
                Log.e(TAG,"Update error "+t.message)
                t.printStackTrace()
            }
        })
    }

    /**
     * Looks the event up by eventCode rather than _id. It writes only ticketQuantities and error;
     * the held event, updateError and the repository are left as they are.
     */
    fun getTicketQuantities(){
        val api = ApiClient.getApi()
        api.getTicketQuantities(event.value!!.eventCode).enqueue(object : Callback<TicketQuantitiesResponse> {
            override fun onResponse(call: Call<TicketQuantitiesResponse>, response: Response<TicketQuantitiesResponse>) {
                // On success the list replaces the previous one in full, so observers get the
                // whole set each time.
                if(response.isSuccessful && response.body()!!.isSuccess){
                    ticketQuantities.value = response.body()!!.getData()
                } else {
                    if(response.body() != null){
                        error.value = response.body()!!.getMessage()
                    } else if(response.errorBody() != null){
                        error.value = "Failed"
                    }
                }
            }

            override fun onFailure(call: Call<TicketQuantitiesResponse>, t: Throwable) {
                error.value = t.localizedMessage
                Log.e(TAG,"Error getting quantities "+t.message)
                t.printStackTrace()
            }
        })
    }

    /**
     * On success it only clears updateError. The held event, ticketQuantities and the repository
     * stay as they were, so new counts appear only after getTicketQuantities is called again.
     */
    fun editTicketQuantity(ticket: TicketUpdateData){
        val api = ApiClient.getApi()
        api.updateTicketQuantity(event.value!!._id,ticket).enqueue(object : Callback<EventResponse>{
            override fun onResponse(call: Call<EventResponse>, response: Response<EventResponse>) {
                if(response.isSuccessful && response.body()!!.isSuccess){
                    updateError.value = null
                } else {
                    if(response.body() != null){
                        updateError.value = response.body()!!.getMessage()
                    } else if(response.errorBody() != null){
                        updateError.value = "Failed"
                    }
                }
            }

            override fun onFailure(call: Call<EventResponse>, t: Throwable) {
                updateError.value = t.localizedMessage
                Log.e(TAG,"Error getting quantities "+t.message)
                t.printStackTrace()
            }
        })
    }

    /**
     * Shared by the name, description and venue edits. It sends the partial Event to updateEvent
     * under the current id, and the server replies with the whole merged event. For example,
     * editEventName("Gala") sends an object with only eventName set, and on success event holds
     * the full record with the new name.
     */
    private fun publishUpdate(update:Event){
        val apiService = ApiClient.getApi()
        apiService.updateEvent(event.value!!._id,update).enqueue(object :Callback<EventResponse>{
            override fun onResponse(
                call: Call<EventResponse>,
                response: Response<EventResponse>
            ) {
                // Same two-level check as the other edits: HTTP success and the body's isSuccess
                // must both hold before the reply is trusted as the new event.
                if(response.isSuccessful && response.body()!!.isSuccess){
                    event.value = response.body()!!.getData()
                    updateError.value = null
                    // The repository gets the same object that was just posted to event, so later
                    // loads through DataRepository can see the edit without another request.
                    DataRepository.getInstance().updateEvent(response.body()!!.getData(),AccountsManager.getActiveAccountId(),null)
                } else {
                    // The server message takes priority. "Failed" is used only when the reply has
                    // an error body and no parsed body.
                    if(response.body() != null){
                        updateError.value = response.body()!!.getMessage()
                    } else if(response.errorBody() != null){
                        updateError.value = "Failed"
                    }
                }
            }

            // Logged and printed as well as posted, so the cause stays in the log even if no
            // observer is active when it fires.
            override fun onFailure(call: Call<EventResponse>, t: Throwable) {
                updateError.value = t.localizedMessage
                Log.e(TAG,"Update error "+t.message)
                t.printStackTrace()
            }
        })
    }

}
