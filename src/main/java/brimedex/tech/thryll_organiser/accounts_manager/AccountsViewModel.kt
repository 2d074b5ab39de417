/*
 * Holds account state for the accounts screens as LiveData and fills it from AccountsManager,
 * DataRepository and the API client. Each method starts an asynchronous request whose callback
 * writes its result into one LiveData. Failures and server messages from every request go to the
 * same response-message LiveData, so observers read one message stream for all operations.
 * getAccountMembers and removeMember act on whatever account AccountsManager reports as active at
 * call time, so that account must be set first. Results are written with setValue, which LiveData
 * only allows on the main thread.
 */
package brimedex.tech.thryll_organiser.accounts_manager

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import brimedex.tech.thryll_organiser.data.models.account.AccountData
import brimedex.tech.thryll_organiser.data.models.members_roles.AccountRole
import brimedex.tech.thryll_organiser.data.models.members_roles.AddMemberData
import brimedex.tech.thryll_organiser.data.models.members_roles.AddMemberResponse
import brimedex.tech.thryll_organiser.data.models.members_roles.MemberData
import brimedex.tech.thryll_organiser.data.models.user.UserUtils
import brimedex.tech.thryll_organiser.data.source.api.ApiClient
import brimedex.tech.thryll_organiser.data.source.repository.DataRepository
import brimedex.tech.thryll_organiser.data.source.repository.DataSource

class AccountsViewModel(application: Application) : AndroidViewModel(application) {
    private val TAG = "AccountsViewModel"
    /**
     * Single sink for error and server text from every request here; as LiveData it keeps only the
     * latest message.
     */
    private val _accountResponseMessage = MutableLiveData<String>()
    private val _activeAccount = MutableLiveData<AccountData?>()
    private val _accountMembers = MutableLiveData<List<MemberData?>?>()

    /**
     * Set to true after a successful add or remove and never reset in this class, so a new
     * observer receives the last true value.
     */
    private val membersUpdated = MutableLiveData<Boolean?>()
    /**
     * True while the active-account request is pending; both callback paths put it back to false.
     */
    private val loadingActiveAccount = MutableLiveData<Boolean?>()
    private val updatingMembers = MutableLiveData<Boolean?>()

    fun accountResponseMessage(): LiveData<String> {
        return _accountResponseMessage
    }

    fun activeAccount(): LiveData<AccountData?> {
        return _activeAccount
    }

    fun accountMembers(): LiveData<List<MemberData?>?> {
        return _accountMembers
    }

    fun loadingAccountStatus(): LiveData<Boolean?> {
        return loadingActiveAccount
    }

    fun membersUpdateStatus(): LiveData<Boolean?> {
        return membersUpdated
    }

    fun getActiveEventAccount() {
        // Raised before the request so observers can show progress until either callback clears
        // it.
        loadingActiveAccount.setValue(true)
        AccountsManager.getActiveEventAccountData(
            UserUtils.GetUserId(getApplication()),
            object : AccountsManagerCallbacks.GetActiveAccountCallback {
                override fun onAccountLoaded(account: AccountData?) {
                    loadingActiveAccount.setValue(false)
                    _activeAccount.setValue(account)
                }

                override fun onAccountsLoadFailed(reason: String) {
                    loadingActiveAccount.setValue(false)
                    _accountResponseMessage.setValue(reason)
                }
            })
    }

    fun getAccountMembers() {
        DataRepository.getInstance().getAccountMembers(
            getApplication(),
            AccountsManager.getActiveAccountId(),
            object : DataSource.GetMembersCallback {
                override fun onMembersLoaded(memberDataList: List<MemberData>) {
                    _accountMembers.setValue(memberDataList)
                }

                // Only the reason is published and the code is dropped; a null reason is posted as
                // null.
                override fun onFailed(code: Int, reason: String?) {
                    _accountResponseMessage.setValue(reason)
                }
            })
    }

    /**
     * On success, makes the returned role's account the active one before raising membersUpdated.
     */
    fun addMember(role: AddMemberData) {
        updatingMembers.setValue(true)
        ApiClient.getApi().addUserToAccount(role).enqueue(object : Callback<AddMemberResponse?> {
            override fun onResponse(
                call: Call<AddMemberResponse?>,
                response: Response<AddMemberResponse?>
            ) {
                // Needs both a 2xx status and the body's own success flag; a 2xx body that reports
                // failure falls through to the message branches.
                if (response.isSuccessful() && response.body()!!.isSuccess()) {
                    val data: AccountRole = response.body()!!.getData()
                    AccountsManager.setActiveAccount(data.getAccountId(), getApplication())
                    updatingMembers.setValue(false)
                    membersUpdated.setValue(true)
                } else if (response.body()?.getMessage() != null) {
                    _accountResponseMessage.setValue(response.body()!!.getMessage())
                } else {
                    _accountResponseMessage.setValue("Could not join account")
                }
            }
            // Transport failures such as no network land here instead of in onResponse.
            override fun onFailure(call: Call<AddMemberResponse?>, t: Throwable) {
                _accountResponseMessage.setValue("Failed to join account. Please check your connection.")
            }
        })
    }

    /**
     * Removes userId from the active account. Unlike addMember, an HTTP error reports Retrofit's
     * status message and a transport failure reports the throwable's own message.
     */
    fun removeMember(userId: String) {
        updatingMembers.setValue(true)
        ApiClient.getApi().removeUserFromAccount(
            AccountsManager.getActiveAccountId(), userId
        ).enqueue(object : Callback<AddMemberResponse> {
            override fun onResponse(
                call: Call<AddMemberResponse>,
                response: Response<AddMemberResponse>
            ) {
                if (response.isSuccessful()) {
                    if (response.body()!!.isSuccess()) {
                        membersUpdated.setValue(true)
                    } else {
                        _accountResponseMessage.setValue(response.body()!!.getMessage())
                    }
                } else {
                    // message() is the HTTP reason phrase from the response, not text from the
                    // body.
                    _accountResponseMessage.setValue(response.message())
                }
            }

            override fun onFailure(call: Call<AddMemberResponse>, t: Throwable) {
                _accountResponseMessage.setValue(t.getLocalizedMessage())
            }
        })
    }
}
