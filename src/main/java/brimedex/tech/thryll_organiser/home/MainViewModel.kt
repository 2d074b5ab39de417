/*
 * Drives the home screen's organiser tasks: loading the active account's events, the active
 * account itself and its members, adding a user to an account, removing a member, and verifying
 * scanned tickets. The action methods return at once after starting an asynchronous repository,
 * AccountsManager or Retrofit call. Each callback later writes results, error text or busy flags
 * into private MutableLiveData fields. Screens read those fields only through the LiveData
 * accessors. Results are published in whatever order the calls finish, and a later call of the
 * same kind overwrites the earlier value.
 */
package brimedex.tech.thryll_organiser.home

import android.app.Application
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import brimedex.tech.thryll_organiser.accounts_manager.AccountsManager
import brimedex.tech.thryll_organiser.accounts_manager.AccountsManagerCallbacks
import brimedex.tech.thryll_organiser.data.ScanResponse
import brimedex.tech.thryll_organiser.data.models.account.AccountData
import brimedex.tech.thryll_organiser.data.models.events.Event
import brimedex.tech.thryll_organiser.data.models.members_roles.AccountRole
import brimedex.tech.thryll_organiser.data.models.members_roles.AddMemberData
import brimedex.tech.thryll_organiser.data.models.members_roles.AddMemberResponse
import brimedex.tech.thryll_organiser.data.models.members_roles.MemberData
import brimedex.tech.thryll_organiser.data.models.tickets.VerifyTicketData
import brimedex.tech.thryll_organiser.data.models.tickets.VerifyTicketResponse
import brimedex.tech.thryll_organiser.data.models.user.UserUtils
import brimedex.tech.thryll_organiser.data.source.api.ApiClient
import brimedex.tech.thryll_organiser.data.source.repository.DataRepository
import brimedex.tech.thryll_organiser.data.source.repository.DataSource

class MainViewModel(application: Application) : AndroidViewModel(application) {

    private val TAG = "MainViewModel"

    /**
     * Error text is split by flow: eventsResponseMessage is used only by event loading, while
     * accountResponseMessage is shared by joining, account loading, member loading and member
     * removal.
     */
    private  var  eventsResponseMessage = MutableLiveData<String>()
    private  var  accountResponseMessage = MutableLiveData<String>()
    private  var  scanResponse = MutableLiveData<ScanResponse>()
    private  var  events = MutableLiveData<List<Event>>()
    private  var  activeAccount = MutableLiveData<AccountData>()
    private  var  accountMembers = MutableLiveData<List<MemberData>>()
    /**
     * Set to true after a successful join or member removal and never set back to false within
     * this class.
     */
    private  var  membersUpdated = MutableLiveData<Boolean>()
    private  var  loadingEvents = MutableLiveData<Boolean>()
    private  var  loadingActiveAccount = MutableLiveData<Boolean>()
    private  var  updatingMembers = MutableLiveData<Boolean>()
    private  var  verifyingTicket = MutableLiveData<Boolean>()

    /**
     * Each accessor hands out its mutable field typed as read-only LiveData, so only this view
     * model can change the values.
     */
    public fun eventsResponseMessage(): LiveData<String> {
        return eventsResponseMessage
    }
    public fun accountResponseMessage(): LiveData<String> {
        return accountResponseMessage
    }
    public fun scanResponse(): LiveData<ScanResponse> {
        return scanResponse
    }
    public fun events(): LiveData<List<Event>> {
        return events
    }
    public fun activeAccount(): LiveData<AccountData> {
        return activeAccount
    }
    public fun accountMembers(): LiveData<List<MemberData>> {
    return accountMembers
    }
    public fun loadingEventsStatus(): LiveData<Boolean> {
    return loadingEvents
    }
    public fun loadingAccountStatus(): LiveData<Boolean> {
    return loadingActiveAccount
    }
    public fun membersUpdateStatus(): LiveData<Boolean> {
        return membersUpdated
    }
    public fun verifyingTicketStatus(): LiveData<Boolean> {
        return verifyingTicket
    }



        /**
         * The loading flag goes true first. Every outcome clears it before the list or error
         * message is published, so observers see loading end just before the data changes.
         */
        fun fetchAccountEvents() {
            loadingEvents.value = true
            // With no active account no request is made, and an empty list is published so the
            // screen shows no events rather than a previous account's list.
            if (AccountsManager.getActiveAccountId() == null) {
                events.value = ArrayList()
                loadingEvents.value = false
                return
            }
            DataRepository.getInstance().getEvents(AccountsManager.getActiveAccountId(),
                object : DataSource.LoadEventsCallback {
                    override fun onFailed(code: Int, error: String?) {
                        loadingEvents.value = false
                        eventsResponseMessage.value = error
                    }

                    override fun onEventsLoaded(results: List<Event>) {
                        loadingEvents.value = false
                        events.value = results
                    }
                })
        }

        /**
         * On success the returned role's account id becomes the active account, stored through the
         * application context, and membersUpdated fires. Failure text prefers the server's message
         * and otherwise falls back to a fixed phrase.
         */
        fun joinAccount(role: AddMemberData) {
            updatingMembers.value = true
            ApiClient.getApi().addUserToAccount(role).enqueue(object :
                Callback<AddMemberResponse?> {
                override fun onResponse(
                    call: Call<AddMemberResponse?>,
                    response: Response<AddMemberResponse?>
                ) {
                    // Success needs both a 2xx status and the body's own isSuccess flag. A 2xx
                    // reply with isSuccess false takes the else branch and reports the body's
                    // message.
                    if (response.isSuccessful && response.body()!!.isSuccess) {
                        val data: AccountRole = response.body()!!.data
                        AccountsManager.setActiveAccount(data.accountId, getApplication())
                        updatingMembers.value = false
                        membersUpdated.value = true
                    } else {
                        if (response.body()?.message != null) {
                            accountResponseMessage.value = response.body()!!.message
                        } else {
                            accountResponseMessage.value = "Could not join account"
                        }
                    }
                }

                override fun onFailure(call: Call<AddMemberResponse?>, t: Throwable) {
                    // Retrofit calls onFailure when no usable response arrived, such as on a
                    // connection error. An error status goes to onResponse instead.
                    accountResponseMessage.value = "Failed to join account. Please check your connection."
                }
            })
        }


        /**
         * Asks AccountsManager for the active account of the stored user id. The loaded account
         * may be null, and that null is published as it is.
         */
        fun getActiveEventAccount() {
            loadingActiveAccount.value = true
            AccountsManager.getActiveEventAccountData(
                UserUtils.GetUserId(getApplication()),
                object : AccountsManagerCallbacks.GetActiveAccountCallback {
                    override fun onAccountLoaded(account: AccountData?) {
                        loadingActiveAccount.value = false
                        activeAccount.value = account
                    }

                    override fun onAccountsLoadFailed(reason: String) {
                        loadingActiveAccount.value = false
                        accountResponseMessage.value = reason
                    }
                })
        }

        /**
         * Unlike the other loaders this sets no busy flag, and a failure reports only its reason
         * text.
         */
        fun getAccountMembers() {
            DataRepository.getInstance().getAccountMembers(
                getApplication(),
                AccountsManager.getActiveAccountId(),
                object : DataSource.GetMembersCallback {
                    override fun onMembersLoaded(memberDataList: List<MemberData>) {
                        accountMembers.value = memberDataList
                    }

                    override fun onFailed(code: Int, reason: String?) {
                        accountResponseMessage.value = reason
                    }
                })
        }

        /**
         * Failures from three sources are reported differently. A body with isSuccess false gives
         * the server's message, an HTTP error status gives the response's status message, and a
         * transport failure gives the exception's localized message.
         */
        fun removeMember(userId: String) {
            updatingMembers.value = true
            ApiClient.getApi()
                .removeUserFromAccount(AccountsManager.getActiveAccountId(), userId)
                .enqueue(object : Callback<AddMemberResponse?> {
                    override fun onResponse(
                        call: Call<AddMemberResponse?>,
                        response: Response<AddMemberResponse?>
                    ) {
                        if (response.isSuccessful) {
                            if (response.body()!!.isSuccess) {
                                membersUpdated.value = true
                            } else {
                                accountResponseMessage.value = response.body()!!.message
                            }
                        } else {
                            accountResponseMessage.value = response.message()
                        }
                    }

                    override fun onFailure(call: Call<AddMemberResponse?>, t: Throwable) {
                        accountResponseMessage.value = t.localizedMessage
                    }
                })
        }

        /**
         * Only the event code, ticket code and memberId are sent. The user argument and eventCode
         * are copied into the ScanResponse so the result carries them.
         */
        fun verifyTicket(eventCode: String, ticketCode: String, user: String, memberId: String) {
            verifyingTicket.value = true
            ApiClient.getApi().verifyTicket(VerifyTicketData(eventCode, ticketCode, memberId)).enqueue(object : Callback<VerifyTicketResponse?> {
                override fun onResponse(
                    call: Call<VerifyTicketResponse?>,
                    response: Response<VerifyTicketResponse?>
                ) {
                    verifyingTicket.value = false
                    // There are three outcomes. Accepted tickets and rejections whose body has a
                    // message both keep the body's message and data, with the success flag set to
                    // true or false. Anything else gets a generic message built from the HTTP
                    // status message, with null data. For example, a 2xx reply whose isSuccess is
                    // false but whose message is present lands in the second branch with success
                    // false.
                    if (response.isSuccessful && response.body()!!.isSuccess) {
                        scanResponse.value = ScanResponse(true, response.body()!!.message, user, eventCode, response.body()!!.data)
                    } else if (response.body() != null && response.body()!!.message != null) {
                        scanResponse.value = ScanResponse(false, response.body()!!.message, user, eventCode, response.body()!!.data)
                    } else {
                        scanResponse.value = ScanResponse(false, "Verification failed: ${response.message()}", user, eventCode, null)
                    }
                }

                override fun onFailure(call: Call<VerifyTicketResponse?>, t: Throwable) {
                    // A transport failure is logged with its message, and the user sees a fixed
                    // connection hint rather than the raw error.
                    Log.e(TAG, "Error verifying ticket: ${t.message}")
                    verifyingTicket.value = false
                    scanResponse.value = ScanResponse(false, "Error verifying ticket. Please check your connection", user, eventCode, null)
                }
            })
        }

    }
