/*
 * Keeps one shared repository that sits in front of a remote source and a local source. It holds
 * per-account caches of events and members, plus a user cache keyed by user id. Event reads answer
 * from the in-memory map first when that account is cached, then always ask the remote source,
 * which refreshes the map before the caller hears the result again. Member reads come from the
 * remote source and are written to local storage before being passed on. Saved users go to the
 * remote source and into the user cache at once, without waiting for the remote reply.
 */
package brimedex.tech.thryll_organiser.data.source.repository;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import brimedex.tech.thryll_organiser.data.models.events.Event;
import brimedex.tech.thryll_organiser.data.models.members_roles.MemberData;
import brimedex.tech.thryll_organiser.data.models.user.User;

public class DataRepository implements DataSource {

    private final String TAG = DataRepository.class.getSimpleName();
    /**
     * Single instance, created lazily by getInstance and cleared by destroyInstance; the caches
     * live on the instance, so clearing it drops every cached event and user with it.
     */
    private static DataRepository INSTANCE = null;
    private final RemoteDataSource mRemoteDataSource;
    private final LocalDataSource mLocalDataSource;

    /**
     * Cached event lists keyed by account id; the map is created on first write, so it stays null
     * until an event is loaded or updated.
     */
    Map<String, List<Event>> mEvents;
    Map<String, List<MemberData>> mAccountMembers;
    /**
     * Cached users keyed by user id; the LinkedHashMap keeps insertion order, which decides which
     * user the name and email scans find first.
     */
    Map<String, User> mCachedUsers;

    boolean mEventsCacheIsDirty = false;
    boolean mMembersCacheIsDirty = false;

    private DataRepository(RemoteDataSource remoteDataSource, LocalDataSource localDataSource) {
        this.mRemoteDataSource = remoteDataSource;
        this.mLocalDataSource = localDataSource;
    }

    public static DataRepository getInstance() {
        if (INSTANCE==null) {
            INSTANCE = new DataRepository(new RemoteDataSource(), new LocalDataSource());
        }
        return INSTANCE;
    }

    public static void destroyInstance() {
        INSTANCE = null;
    }

    @Override
    public void saveUserData(Context context, User newUser, UserCallback callback) {
        mRemoteDataSource.saveUserData(context, newUser, new UserCallback() {
            @Override
            public void onSuccess(User user) {
                if (callback!=null) {
                   callback.onSuccess(user);
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                if (callback!=null) {
                    callback.onFailed(errorCode, errorMessage);
                }
            }
        });

        // Add user to Cached users
        if (mCachedUsers == null) {
            mCachedUsers = new LinkedHashMap<>();
        }
        // Runs right after the remote call is started, so the user is cached even if the remote
        // save later fails; a second save with the same id replaces the earlier entry.
        mCachedUsers.put(newUser.getUserId(), newUser);
    }

    @Override
    public void getAccountMembers(Context context, String accountId, GetMembersCallback callback) {
        mRemoteDataSource.getAccountMembers(context, accountId, new GetMembersCallback() {
            @Override
            public void onMembersLoaded(List<MemberData> membersList) {
                // Stores the fresh list locally before the caller hears it; on failure nothing is
                // stored and the error is passed on unchanged.
                mLocalDataSource.saveAccountMembers(context, accountId, membersList);
                callback.onMembersLoaded(membersList);
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                callback.onFailed(errorCode, errorMessage);
            }
        });
    }

    @Override
    public void getEvents(String accountId, LoadEventsCallback callback) {
        Log.d(TAG, "Getting events");
        // With a cached list the callback fires here and again when the remote answer arrives, so
        // a caller can get onEventsLoaded twice: once with cached data, then once with fresh data.
        if (mEvents!=null && mEvents.containsKey(accountId)) {
            Log.d(TAG, "Cache available: loading events from cache " + mEvents.get(accountId));
            callback.onEventsLoaded(mEvents.get(accountId));
        }
        mRemoteDataSource.getEvents(accountId, new LoadEventsCallback() {
            @Override
            public void onEventsLoaded(List<Event> events) {
                // Populate cache
                if (mEvents == null) {
                    mEvents = new LinkedHashMap<>();
                }
                // Replaces the whole list for this account, so events dropped remotely also leave
                // the cache.
                mEvents.put(accountId, events);
                // Serve from Cache
                callback.onEventsLoaded(mEvents.get(accountId));
                mEventsCacheIsDirty = false;
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                callback.onFailed(errorCode, errorMessage);
            }
        });

    }

    @Override
    public void refreshEvents() {

    }

    @Override
    public void getEvent(String eventId, String accountId, EventCallback callback) {
        if (mEvents!=null && mEvents.containsKey(accountId)){
            Log.d(TAG, "Cache available: finding from cache ");
            for (Event evt : mEvents.get(accountId)) {
                // String.matches reads eventId as a regular expression that must cover the whole
                // id; the loop stops at the first hit, so at most one cached event is reported
                // before the remote call.
                if (evt.get_id().matches(eventId)) {
                    callback.onSuccess(evt);
                    break;
                }
            }
        }
        mRemoteDataSource.getEvent(eventId, accountId, new EventCallback() {
            @Override
            public void onSuccess(Event event) {
                // Load to cache
                if (mEvents == null) {
                    mEvents = new LinkedHashMap<>();
                }
                if (!mEvents.containsKey(accountId)) {
                    mEvents.put(accountId, new ArrayList<Event>());
                }
                // Swaps the fetched event into the place of the old one, or appends it when the
                // account's list lacks it.
                replaceEvent(eventId, mEvents.get(accountId), event);
                callback.onSuccess(event);
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                callback.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * Removing at i and then adding at i keeps the event's position: for ids [A, B, C], a new B
     * gives [A, B', C], while a new D is appended to give [A, B, C, D].
     */
    private void replaceEvent(String eventId, List<Event> events, Event event) {
        boolean replaced = false;
        for (int i=0; i<events.size();i++ ) {
            if (events.get(i).get_id().matches(eventId)) {
                events.remove(i);
                events.add(i, event);
                replaced = true;
                break;
            }
        }
        if (!replaced) {
            events.add(event);
        }
    }

    @Override
    public void updateEvent(Event event, String accountId, EventCallback callback) {
            // Changes only the cache: no source is asked and the callback is never called.
            if (mEvents == null) mEvents = new LinkedHashMap<>();
            if (!mEvents.containsKey(accountId)) mEvents.put(accountId, new ArrayList<Event>());
            replaceEvent(event.get_id(), mEvents.get(accountId), event);
    }

    @Override
    public void deleteEvent(String eventId) {

    }

    // User Retrieval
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

    /**
     * Looks only in the cache; an empty or absent cache and an unknown id both give null.
     */
    private User getUserWithId(String userId) {
        if (mCachedUsers != null && !mCachedUsers.isEmpty()) {
            return mCachedUsers.get(userId);
        }
        return null;
    }

    private User getUserWithName(String name) {
        if (mCachedUsers != null && !mCachedUsers.isEmpty()) {
            // Scans users in insertion order and returns the first whose username matches name as
            // a whole regular expression; the email lookup below works the same way.
            for (User user:mCachedUsers.values() ){
                if (user.getUsername().matches(name)){
                    return user;
                }
            }
        }
        return null;
    }

    private User getUserWithEmail(String email) {
        if (mCachedUsers != null && !mCachedUsers.isEmpty()) {
            for (User user:mCachedUsers.values() ){
                if (user.getEmail().matches(email)){
                    return user;
                }
            }
        }
        return null;
    }

}
