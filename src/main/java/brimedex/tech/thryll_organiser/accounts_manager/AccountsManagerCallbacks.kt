/*
 * Callback contracts for account loads: a list load and an active-account load each report either
 * the account data or a failure reason string.
 */
package brimedex.tech.thryll_organiser.accounts_manager

import brimedex.tech.thryll_organiser.data.models.account.AccountData

interface AccountsManagerCallbacks {

    public interface GetUserAccounts {
        fun onAccountsLoaded(accounts: List<AccountData?>?)
        fun onFailed(reason: String)
    }

    public interface GetActiveAccountCallback {
        fun onAccountLoaded(account: AccountData?)
        fun onAccountsLoadFailed(reason:String)
    }
}
