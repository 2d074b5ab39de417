/*
 * Implements DataSource by sending Retrofit requests through one shared APIService and reporting
 * each result asynchronously to the caller's callback. Every request is enqueued, so each method
 * returns before its callback fires. getAccountMembers merges the member groups from the response
 * map into one list. getEvents swaps in a fresh events list on every load and tells failures apart
 * by code: 0 for transport errors, 1 for a failure reported in the body, and 2 when no body came
 * back. getEvent passes on only the first event in the response.
 */
package brimedex.tech.thryll_organiser.data.source.repository

import android.content.Context
import android.util.Log

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import brimedex.tech.thryll_organiser.data.models.events.Event
import brimedex.tech.thryll_organiser.data.models.events.EventDate
import brimedex.tech.thryll_organiser.data.models.events.GetEventsResponse
import brimedex.tech.thryll_organiser.data.models.members_roles.GetMembersResponse
import brimedex.tech.thryll_organiser.data.models.members_roles.MemberData
import brimedex.tech.thryll_organiser.data.models.user.User
import brimedex.tech.thryll_organiser.data.source.api.APIService
import brimedex.tech.thryll_organiser.data.source.api.ApiClient
import brimedex.tech.thryll_organiser.data.source.repository.DataSource.*

class RemoteDataSource : DataSource {

    private val TAG = "RemoteDataSource"

    // Fetched once when this object is built and shared by every request below.
    private val api: APIService = ApiClient.getApi()

    /**
     * getEvents fills a new list on each load, so a list a caller (or the repository's cache of
     * another account) already holds is left as it was.
     */
    internal var events: MutableList<Event> = ArrayList()
    internal var dates: MutableList<EventDate> = ArrayList()


    override fun getUserByEmail(email: String, callback: UserCallback) {
        TODO("not implemented")
    }

    override fun getUserByName(username: String, callback: UserCallback) {
        TODO("not implemented")
    }

    override fun saveUserData(context: Context, user: User, callback: UserCallback?) {
        TODO("not implemented")
    }

    override fun getUserByNumber(number: String, callback: UserCallback) {
        TODO("not implemented")
    }

    override fun getUserById(userId: String, callback: UserCallback) {
        TODO("not implemented")
    }

    // Any failure here, whether transport, HTTP or a body flagged unsuccessful, is reported with
    // code 0.
    override fun getAccountMembers(context: Context?, accountId: String?, callback: GetMembersCallback?) {
        val call = api.getAccountMembers(accountId)

        // enqueue sends the request on a background thread; the result reaches the caller only
        // through the anonymous Callback.
        call.enqueue(object : Callback<GetMembersResponse>{
            override fun onResponse(
                call: Call<GetMembersResponse>,
                response: Response<GetMembersResponse>
            ) {
                if (response.isSuccessful){
                    if (response.body()!!.isSuccess) {
                        // The server groups members under string keys, and the steps below read
                        // only "0", "1" and "2".
                        val membersMap: HashMap<String, List<MemberData>> = response.body()!!.data

                        // Groups are appended in key order, so {"0":[a], "2":[b, c]} gives [a, b,
                        // c]; keys other than these three are ignored.
                        val members = mutableListOf<MemberData>()

                        if (membersMap["0"] != null)
                            members.addAll(membersMap["0"]!!)

                        if (membersMap["1"] != null)
                            members.addAll(membersMap["1"]!!)

                        if (membersMap["2"] != null)
                            members.addAll(membersMap["2"]!!)

                        callback!!.onMembersLoaded(members)
                    }
                    else{
                        Log.e(TAG, "Error in call: $response")
                        callback!!.onFailed(0, response.body()!!.message)
                    }
                }
                else{
                    Log.e(TAG, "Error in call: $response")
                    callback!!.onFailed(0, "Error getting members")
                }
            }

            override fun onFailure(call: Call<GetMembersResponse>, t: Throwable) {
                Log.e(TAG, "Call failed: $t")
                callback!!.onFailed(0, t.localizedMessage)
            }

        })
    }

    // The caller learns the result only through onEventsLoaded or through onFailed with code 0, 1
    // or 2.
    override fun getEvents(accountId: String, callback: LoadEventsCallback) {

        val call = api.getEvents(accountId)

        call.enqueue(object : Callback<GetEventsResponse>{
            override fun onFailure(call: Call<GetEventsResponse>?, t: Throwable?) {
                // Code 0 marks a request that never produced an HTTP response.
                callback.onFailed(0, t!!.message)
                Log.e(TAG, t.toString())
            }

            override fun onResponse(
                call: Call<GetEventsResponse>?,
                response: Response<GetEventsResponse>?
            ) {
                // Both the HTTP status and the body's isSuccess flag must pass; otherwise control
                // falls through to the checks below.
                if (response!!.isSuccessful){
                    if (response.body()!!.isSuccess){
                        events = ArrayList()

                        // Null data still reports success, with the new list above left empty.
                        if (response.body()!!.data != null){
                            Log.i(TAG, "Events loaded for account $accountId is: " + response.body()!!.data.size)
                            events.addAll(response.body()!!.data)
                        }
                        callback.onEventsLoaded(events)
                        // Returning here keeps a successful load from also reaching the failure
                        // checks below.
                        return
                    }
                }

                // Reached when the HTTP call failed or the body was flagged unsuccessful.
                if (response.body() != null){
                    // A body code of 204 counts as "no events", so the caller gets an empty list
                    // instead of a failure.
                    if (response.body()!!.code == 204){
                        events = ArrayList()
                        callback.onEventsLoaded(events)
                    }
                    else{
                        Log.e(TAG, "Action failed: " + response.body()!!.message)
                        // Code 1 means the server answered with a body but reported failure.
                        callback.onFailed(1, response.body()!!.message)
                    }
                }
                else{
                    Log.e(TAG, "Call unsuccessful: " + response.message())
                    // Code 2 means no body came back, so only the HTTP status message is passed
                    // on.
                    callback.onFailed(2, response.message())
                }
            }

        })
    }

    // Only eventId is sent in the request; accountId plays no part here.
    override fun getEvent(eventId: String, accountId: String, callback: EventCallback) {
        val call = api.getEvent(eventId)

        call.enqueue(object : Callback<GetEventsResponse> {
            override fun onFailure(call: Call<GetEventsResponse>?, t: Throwable?) {
                callback.onFailed(0, t?.message)
            }

            override fun onResponse(
                call: Call<GetEventsResponse>?,
                response: Response<GetEventsResponse>?
            ) {
                if (response != null && response.isSuccessful){
                    if (response.body()!!.isSuccess){
                        Log.d(TAG, "Event found.")
                        // The endpoint returns a list, and only its first element is handed to the
                        // caller.
                        callback.onSuccess(response.body()!!.data.get(0))
                        return
                    }
                }
                // Reached when the response is missing, the HTTP call failed, or the body was
                // flagged unsuccessful; each case is reported as code 1.
                Log.e(TAG, "Error finding event: " + response!!.message())
                callback.onFailed(1, response.message())
            }

        })
    }

    override fun deleteEvent(eventId: String) {
        TODO("not implemented")
    }

    override fun refreshEvents() {

    }

    override fun updateEvent(
        event: Event,
        accountId: String,
        callback: EventCallback?
    ) {

    }


}
