/*
 * Stores data on the device: the signed-in user through a user utility, and account members in one
 * cached file that holds a map from account id to member list. Member reads load that whole map,
 * keep it in memory and pick out one account. Member writes put one account's list into the
 * in-memory map and save the whole map back. The event and user lookup methods have empty bodies
 * here, so their callbacks are never called.
 */
package brimedex.tech.thryll_organiser.data.source.repository;

import android.content.Context;

import com.norvivel.hype.utils.DataNDatabaseUtils.DataCacheCallback;

import java.util.HashMap;
import java.util.List;

import brimedex.tech.thryll_organiser.data.StringData;
import brimedex.tech.thryll_organiser.data.models.events.Event;
import brimedex.tech.thryll_organiser.data.models.members_roles.MemberData;
import brimedex.tech.thryll_organiser.data.models.user.User;
import brimedex.tech.thryll_organiser.data.models.user.UserUtils;
import brimedex.tech.thryll_organiser.utils.DataNDatabaseUtils.DataCache;

public class LocalDataSource implements DataSource {
    private final String TAG = LocalDataSource.class.getSimpleName();

    /**
     * Name of the file holding every account's members; all accounts share it, so each save
     * rewrites the full map.
     */
    private final String MEMBER_DATA = "members.data";

    private HashMap<String, List<Event>> allEvents;
    /**
     * In-memory copy of the saved member map, replaced on each load and shared by
     * getAccountMembers and saveAccountMembers.
     */
    private HashMap<String, List<MemberData>> allMembers;

    @Override
    public void saveUserData(Context context, User newUser, UserCallback callback) {
        // Saving to the preferences does not fail, so a given callback hears success.
        UserUtils.saveUser(context, newUser);
        if (callback != null) {
            callback.onSuccess(newUser);
        }
    }

    @Override
    public void getAccountMembers(Context context, String accountId, GetMembersCallback callback) {
        DataCache.loadData(context, StringData.AppName, MEMBER_DATA, new DataCacheCallback.LoadDataCallback() {
            @Override
            public void onDataLoaded(Object object) {
                // Keeps the loaded map so a later saveAccountMembers adds to it rather than
                // starting over.
                allMembers = (HashMap<String, List<MemberData>>) object;
                List<MemberData> accountMembers = allMembers.get(accountId);
                // An account missing from the saved map reports code 10, while a file that cannot
                // be loaded reports code 11, so callers can tell the two cases apart.
                if (accountMembers != null) {
                    callback.onMembersLoaded(accountMembers);
                } else {
                    callback.onFailed(10, "Cannot find events for this account");
                }
            }

            @Override
            public void onLoadFailed() {
                callback.onFailed(11, "Data not available");
            }
        });
    }

    /**
     * Puts this account's list into the in-memory map and rewrites the whole map to the file. If
     * no map was loaded first, the saved one is loaded, or a new one started when there is none,
     * so the other accounts' saved members stay.
     */
    public void saveAccountMembers(Context context, String accountId, List<MemberData> members) {
        if (allMembers==null) {
            DataCache.loadData(context, StringData.AppName, MEMBER_DATA, new DataCacheCallback.LoadDataCallback() {
                @Override
                public void onDataLoaded(Object object) {
                    allMembers = (HashMap<String, List<MemberData>>) object;
                }

                @Override
                public void onLoadFailed() {
                    allMembers = new HashMap<>();
                }
            });
        }
        // Replaces any list already stored for this account; other accounts' entries are kept.
        allMembers.put(accountId, members);
        DataCache.saveData(allMembers, context, StringData.AppName, MEMBER_DATA);
    }

    @Override
    public void getEvents(String accountId, LoadEventsCallback callback) {

    }

    @Override
    public void refreshEvents() {

    }

    @Override
    public void getEvent(String eventId, String accountId, EventCallback callback) {

    }

    @Override
    public void updateEvent(Event event, String accountId, EventCallback Callback) {

    }

    @Override
    public void deleteEvent(String eventId) {

    }

    @Override
    public void getUserById(String userId, UserCallback callback) {

    }

    @Override
    public void getUserByName(String username, UserCallback callback) {

    }

    @Override
    public void getUserByEmail(String email, UserCallback callback) {

    }

    @Override
    public void getUserByNumber(String number, UserCallback callback) {

    }
}
