/*
 * Drives a three-step event-creation form and then publishes the result. Step one builds a fresh
 * Event2. setVenue holds venue, city, address and coordinates separately until step two copies
 * them, along with the dates, into that event. Step three adds access, pricing, tickets and the
 * creator from the active account, then posts the event through the API. setStepOne must run
 * before the other steps because they dereference newEvent.value with !!. currentStep moves to 1
 * and 2 as the form advances, but reaches 3 only after the server confirms the event. Failures are
 * reported through error.
 */
package brimedex.tech.thryll_organiser.create_event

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
import brimedex.tech.thryll_organiser.data.models.events.Event2
import brimedex.tech.thryll_organiser.data.models.events.EventDate
import brimedex.tech.thryll_organiser.data.models.events.EventImages
import brimedex.tech.thryll_organiser.data.models.events.EventResponse
import brimedex.tech.thryll_organiser.data.models.tickets.TicketOption
import brimedex.tech.thryll_organiser.data.source.api.APIService
import brimedex.tech.thryll_organiser.data.source.api.ApiClient
import brimedex.tech.thryll_organiser.data.source.repository.DataRepository

class CreateEventViewModel(application: Application) : AndroidViewModel(application) {

    private val TAG = "EditEventViewModel";
    /**
     * Read once, when the ViewModel is constructed. The creator id and name set in step three come
     * from this snapshot.
     */
    private val activeAccount = AccountsManager.getActiveAccount()

    private var error = MutableLiveData<String>()
    private var currentStep = MutableLiveData<Int>()

    // Step 1
    private var newEvent = MutableLiveData<Event2>()
    private var selectedImages = MutableLiveData<MutableList<String>>()

    // Step 2
    private var venue = MutableLiveData<String>()
    private var city = MutableLiveData<String>()
    private var address = MutableLiveData<String>()
    /**
     * Plain fields rather than LiveData; both stay 0.0 unless setVenue is called before step two.
     */
    private var latitude = 0.0
    private var longitude = 0.0

    // final
    private var createdEvent = MutableLiveData<Event>()



    fun currentStep(): LiveData<Int>{
        return currentStep
    }
    fun getEvent():LiveData<Event2>{
        return newEvent
    }
    fun selectedImages():LiveData<MutableList<String>>{
        return selectedImages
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

    fun error():LiveData<String>{
        return error
    }

    fun getCreatedEvent():LiveData<Event>{
        return createdEvent;
    }


    /**
     * Merges while skipping duplicates: existing [a, b] plus [b, c] gives [a, b, c]. The same list
     * is reassigned, and setValue still notifies observers.
     */
    fun addSelectedImages(list: List<String>){
        val imgList = selectedImages.value ?: ArrayList()
        for(image in list){
            if(!imgList.contains(image)){
                imgList.add(image)
            }
        }
        selectedImages.value = imgList
    }

    fun setVenue(name:String?, city:String?, address:String, lat: Double, lng: Double){
        this.city.value = city
        this.venue.value = name
        this.address.value = address
        this.latitude = lat
        this.longitude = lng
    }

    /**
     * Removes in place without reassigning value, so observers are not notified. Throws if no
     * images were added or the index is out of range.
     */
    fun removeImage(index: Int){
        selectedImages.value!!.removeAt(index)
    }


    fun setStepOne(name:String, description: String, cat: Int, images: EventImages){
        val evt = Event2()
        evt.eventName = name
        evt.description = description
        evt.eventTypeNum = cat

        // Only the first icon and first preview are kept. The !! and [0] throw if either list is
        // null or empty.
        evt.eventimage = images.eventimage
        evt.icon = arrayListOf()
        evt.icon!!.add(images.icon!![0])

        evt.preview = arrayListOf()
        evt.preview!!.add(images.preview!![0])
        newEvent.value = evt

        currentStep.value = 1
    }

    fun setStepTwo(eventdates: List<EventDate>){
        // Venue fields are copied from what setVenue stored; they are null if setVenue was never
        // called. Reassigning the same event notifies observers.
        newEvent.value!!.let { event->
            event.venue = venue.value
            event.city = city.value
            event.latitude = latitude
            event.longitude = longitude
            event.eventDates = eventdates
            newEvent.value = event
        }


        currentStep.value = 2
    }

    fun setStepThree(access:Int, free: Boolean, tickets: List<TicketOption> ){
        newEvent.value!!.let { event->
            event.accessLevel = access
            event.isFree = free
            event.tickets = tickets
            // Creator fields come from the account captured at construction, not from any account
            // switch made afterwards.
            event.creatorId = activeAccount.id
            event.creatorName = activeAccount.accountName
            newEvent.value = event
        }

        // Publishing starts immediately, but currentStep stays at 2 until the server confirms the
        // event.
        publishEvent()
    }

    private fun publishEvent(){
        val apiInterface: APIService = ApiClient.getApi()
        val call: Call<EventResponse> = apiInterface.createEvent(newEvent.value!!)
        // The request runs asynchronously. Retrofit delivers these callbacks on Android's main
        // thread, which is what allows setting .value directly.
        call.enqueue(object : Callback<EventResponse> {
            override fun onFailure(call: Call<EventResponse>, t: Throwable) {
                error.value = t.localizedMessage
                Log.e(TAG, "Update error "+t.message)
                t.printStackTrace()
            }

            override fun onResponse(
                call: Call<EventResponse>,
                response: Response<EventResponse>
            ) {
                if (response.isSuccessful) {
                    // Success needs both an HTTP 2xx status and the body's own success flag.
                    if (response.body()!!.isSuccess) {
                        createdEvent.value = response.body()!!.data
                        error.value = null

                        val eventsRepository = DataRepository.getInstance()
                        // The repository copy is keyed by the currently active account id, read at
                        // response time rather than from the snapshot.
                        eventsRepository.updateEvent(response.body()!!.data, AccountsManager.getActiveAccountId(), null)

                        currentStep.value = 3
                        return
                    }
                }
                // When the HTTP call succeeds but the body flag is false, the server's message is
                // shown. An error body yields "Failed". If neither exists, error is left
                // unchanged.
                if(response.body() != null){
                    error.value = response.body()!!.message
                }else if(response.errorBody() != null){
                    error.value = "Failed"
                }
            }
        })
    }

}
