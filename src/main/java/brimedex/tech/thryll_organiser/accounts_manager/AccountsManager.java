/*
 * Process-wide static store for the organiser accounts the signed-in user belongs to. It holds
 * them in a TreeMap keyed and sorted by account id, together with the id of the active account.
 * Initialize must run before any fetch, because both fetch methods go through instance.api. The
 * fetches call the user-accounts endpoint asynchronously and rebuild the map from the reply. The
 * setActiveAccount methods save the active id to default shared preferences under "activeAccount",
 * so it survives a restart; the map itself lives only in memory.
 */
package brimedex.tech.thryll_organiser.accounts_manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import brimedex.tech.thryll_organiser.data.models.account.AccountData;
import brimedex.tech.thryll_organiser.data.models.account.EventAccount;
import brimedex.tech.thryll_organiser.data.models.account.GetAccountsResponse;
import brimedex.tech.thryll_organiser.data.models.user.UserUtils;
import brimedex.tech.thryll_organiser.data.source.api.APIService;
import brimedex.tech.thryll_organiser.data.source.api.ApiClient;

public class AccountsManager {
    /**
     * May hold an id that is not in associatedAccounts, for example one restored from preferences
     * or set from a notification, until a fetch replaces it.
     */
    private static String activeAccountId;
    /**
     * Null until the first successful load or AddAccount. Because it is a TreeMap, firstEntry() is
     * the smallest id in string order.
     */
    private static TreeMap<String, AccountData> associatedAccounts;
    private static AccountsManager instance;
    /**
     * Read once in Initialize and never refreshed. The fetch methods take their own userId
     * parameter, which hides this field.
     */
    private static String userId;
    private APIService api;
    private static final String TAG = AccountsManager.class.getSimpleName();

    /**
     * A repeated call does nothing, so a user id or saved active account that changes after the
     * first call is not picked up here.
     */
    public static void Initialize(Context context) {
        if (instance == null) {
            instance = new AccountsManager();
            instance.api = ApiClient.getApi();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            activeAccountId = preferences.getString("activeAccount", null);
            userId = UserUtils.GetUserId(context);
        }
    }

    /**
     * When there is no user, the call fails. When the active id is already cached, the callback
     * runs synchronously with no network call. Otherwise the account list is fetched and the
     * callback runs later, on Retrofit's callback thread.
     */
    public static void getActiveEventAccountData(final String userId, final AccountsManagerCallbacks.GetActiveAccountCallback callback) {
        if (userId == null) {
            callback.onAccountsLoadFailed("No user logged in");
            return;
        }
        if (activeAccountId != null) {
            if (associatedAccounts != null && associatedAccounts.containsKey(activeAccountId)) {
                callback.onAccountLoaded(associatedAccounts.get(activeAccountId));
                return;
            }
        }
        instance.api.getUserAccounts(userId).enqueue(new Callback<GetAccountsResponse>() {
            @Override
            public void onResponse(Call<GetAccountsResponse> call, Response<GetAccountsResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        List<AccountData> accountsList = response.body().getData();
                        Log.i(AccountsManager.TAG, "Accounts loaded for user " + userId + ": " + response.body().getData().size());
                        if (AccountsManager.associatedAccounts == null) {
                            AccountsManager.associatedAccounts = new TreeMap<>();
                        } else {
                            AccountsManager.associatedAccounts.clear();
                        }
                        for (AccountData account : accountsList) {
                            AccountsManager.associatedAccounts.put(account.getAccountData().getId(), account);
                        }
                        // If no active id is set, or the saved one is not among the fetched
                        // accounts, the first id in sorted order becomes active. For example, with
                        // keys "a12" and "b07" the active id becomes "a12". This fallback is kept
                        // in memory only and is not written to preferences.
                        if (AccountsManager.activeAccountId == null) {
                            AccountsManager.activeAccountId = AccountsManager.associatedAccounts.firstEntry().getKey();
                            callback.onAccountLoaded(AccountsManager.associatedAccounts.get(AccountsManager.activeAccountId));
                        } else if (!AccountsManager.associatedAccounts.containsKey(AccountsManager.activeAccountId)) {
                            AccountsManager.activeAccountId = AccountsManager.associatedAccounts.firstEntry().getKey();
                            callback.onAccountLoaded(AccountsManager.associatedAccounts.get(AccountsManager.activeAccountId));
                        } else {
                            callback.onAccountLoaded(AccountsManager.associatedAccounts.get(AccountsManager.activeAccountId));
                        }
                    } else if (response.body().getCode() == 204) {
                        Log.i(AccountsManager.TAG, response.body().getMessage());
                        callback.onAccountLoaded(null);
                    } else {
                        callback.onAccountsLoadFailed(response.body().getMessage());
                        Log.e(AccountsManager.TAG, response.body().toString());
                    }
                } else {
                    callback.onAccountsLoadFailed(response.message());
                    Log.e(AccountsManager.TAG, response.message());
                }
            }

            @Override
            public void onFailure(Call<GetAccountsResponse> call, Throwable t) {
                // On a network error with a non-empty cache, the cached active account is
                // returned. The result is null if the active id is not in the cache.
                if (AccountsManager.associatedAccounts != null && !AccountsManager.associatedAccounts.isEmpty()) {
                    callback.onAccountLoaded(AccountsManager.associatedAccounts.get(AccountsManager.activeAccountId));
                } else {
                    callback.onAccountsLoadFailed(t.getMessage());
                }
                Log.e(AccountsManager.TAG, t.toString());
            }
        });
    }

    /**
     * Any non-null cache, even an empty one, is returned at once as a copy with no network call.
     * To force a refetch, call setActiveAccount(null, ...) first. Unlike
     * getActiveEventAccountData, a saved active id that is not in the fetched list is kept; only a
     * null id is replaced.
     */
    public static void getUserAccounts(final String userId, final AccountsManagerCallbacks.GetUserAccounts callback) {
        if (associatedAccounts != null) {
            callback.onAccountsLoaded(new ArrayList<>(associatedAccounts.values()));
        } else {
            instance.api.getUserAccounts(userId).enqueue(new Callback<GetAccountsResponse>() {
                @Override
                public void onResponse(Call<GetAccountsResponse> call, Response<GetAccountsResponse> response) {
                    if (response.isSuccessful()) {
                        if (response.body().isSuccess()) {
                            List<AccountData> accountsList = response.body().getData();
                            Log.i(AccountsManager.TAG, "Accounts loaded for user " + userId + ": " + response.body().getData().size());
                            if (AccountsManager.associatedAccounts == null) {
                                AccountsManager.associatedAccounts = new TreeMap<>();
                            } else {
                                AccountsManager.associatedAccounts.clear();
                            }
                            for (AccountData account : accountsList) {
                                AccountsManager.associatedAccounts.put(account.getAccountData().getId(), account);
                            }
                            if (AccountsManager.activeAccountId == null) {
                                AccountsManager.activeAccountId = AccountsManager.associatedAccounts.firstEntry().getKey();
                            }
                            // Values come out in id order, which is the order that
                            // setActiveAccount(int, ...) relies on for its positions.
                            callback.onAccountsLoaded(new ArrayList<>(AccountsManager.associatedAccounts.values()));
                        } else if (response.body().getCode() == 204) {
                            Log.i(AccountsManager.TAG, response.body().getMessage());
                            // Callers must handle a null list for the 204 "no accounts" reply.
                            callback.onAccountsLoaded(null);
                        } else {
                            callback.onFailed(response.body().getMessage());
                            Log.e(AccountsManager.TAG, response.body().toString());
                        }
                    } else {
                        callback.onFailed(response.message());
                        Log.e(AccountsManager.TAG, response.message());
                    }
                }

                @Override
                public void onFailure(Call<GetAccountsResponse> call, Throwable t) {
                    if (AccountsManager.associatedAccounts != null && !AccountsManager.associatedAccounts.isEmpty()) {
                        callback.onAccountsLoaded(new ArrayList<>(AccountsManager.associatedAccounts.values()));
                    } else {
                        callback.onFailed(t.getMessage());
                    }
                    Log.e(AccountsManager.TAG, t.toString());
                }
            });
        }
    }

    /**
     * A null id does not clear the active id. It drops the cached map so the next fetch goes to
     * the network, and preferences are left as they were. A non-null id is set in memory and saved
     * with apply(), which writes in the background.
     */
    public static void setActiveAccount(String activeAccountId, Context context) {
        if (activeAccountId == null) {
            associatedAccounts = null;
            return;
        }
        AccountsManager.activeAccountId = activeAccountId;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("activeAccount", AccountsManager.activeAccountId);
        editor.apply();
    }

    /**
     * The position indexes the map values in id order, the same order getUserAccounts returns. For
     * example, with keys "a", "b" and "c", position 1 selects "b". The map must already be loaded.
     */
    public static void setActiveAccount(int position, Context context) {
        activeAccountId = new ArrayList<>(associatedAccounts.values()).get(position).getAccountData().getId();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("activeAccount", activeAccountId);
        editor.apply();
    }

    public static String getActiveAccountId() {
        return activeAccountId;
    }

    /**
     * Needs the map loaded and the active id present in it.
     */
    public static int getRoleInActiveAccount() {
        return associatedAccounts.get(activeAccountId).getUserRole();
    }

    /**
     * Returns null when nothing has been loaded. After a load it looks up the active id, which
     * must be present.
     */
    public static EventAccount getActiveAccount() {
        if (associatedAccounts == null) {
            return null;
        }
        return associatedAccounts.get(activeAccountId).getAccountData();
    }

    /**
     * The added account becomes active in memory only and is not saved to preferences, so after a
     * restart the previously saved id returns.
     */
    public static void AddAccount(AccountData accountData) {
        activeAccountId = accountData.getAccountData().getId();
        if (associatedAccounts == null) {
            associatedAccounts = new TreeMap<>();
        }
        associatedAccounts.put(activeAccountId, accountData);
    }

    /**
     * Swaps the account details inside the active entry's wrapper and keeps its role. The put
     * stores the same object again.
     */
    public static void UpdateAccount(EventAccount accountData) {
        AccountData data = associatedAccounts.get(activeAccountId);
        data.setAccountData(accountData);
        associatedAccounts.put(activeAccountId, data);
    }

    /**
     * Returns false both when the user is not a member and when no accounts have been loaded yet.
     */
    public static boolean isUserInEventAccount(String accountId) {
        if (associatedAccounts != null && !associatedAccounts.isEmpty()) {
            return associatedAccounts.containsKey(accountId);
        }
        return false;
    }
}
