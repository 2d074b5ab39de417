package brimedex.tech.thryll_organiser.data.source.repository;

import android.content.Context;

import java.util.List;

import brimedex.tech.thryll_organiser.data.models.events.Event;
import brimedex.tech.thryll_organiser.data.models.members_roles.MemberData;
import brimedex.tech.thryll_organiser.data.models.user.User;

/**
 * Contract shared by the repository and its remote and local sources. Results come back through
 * the callbacks below, not through return values.
 */
public interface DataSource {

    /**
     * Save data model for signed in user
     * @param context The context to display information to the use
     * @param newUser The user model to be persisted to be saved
     * @param callback response to indicate if the data was succesfully saved.
     */
    void saveUserData(Context context, User newUser, UserCallback callback);

    /**
     * Fetch account members from persistence
     * @param context The context to display information to the user
     * @param accountId The id of the account to get the Members of
     * @param callback Response to inform if fetch was successful
     */
    void getAccountMembers(Context context, String accountId, GetMembersCallback callback);

    /**
     * Loads events from persistence tasks from all sources
     * @param callback Response to prompt if the tasks have been successfully loaded.
     */
    void getEvents(String accountId, LoadEventsCallback callback);

    void refreshEvents();

    /**
     * Gets an event from the services
     * @param eventId The ID of the event to be fetched from the sources
     * @param callback Called to prompt error or Successful fetchin.
     */
    void getEvent(String eventId, String accountId, EventCallback callback);

    /**
     *
     * @param event The event to be updated to the sources
     * @param callback Called to prompt if operation was successful
     */
    void updateEvent(Event event, String accountId, EventCallback callback);

    void deleteEvent(String eventId);

    // User Retrieval
    /**
     * Get user by their Id
     * @param userId User id to retrieve
     * @param callback
     */
    void getUserById(String userId, UserCallback callback);

    /**
     * Get user by their username
     * @param username the username of the user to retrieve
     * @param callback
     */
    void getUserByName(String username, UserCallback callback);

    /**
     * Get user by their email
     * @param email The email of the user to retrieve
     * @param callback
     */
    void getUserByEmail(String email, UserCallback callback);

    /**
     * Retrieve a user by their number
     * @param number The number to search for
     * @param callback
     */
    void getUserByNumber(String number, UserCallback callback);

    /**
     * Callback for saving user.
     */
    interface UserCallback {
        void onSuccess(User user);
        void onFailed(int errorCode, String errorMessage);
    }

    /**
     * Delivers the member list for one account, or an error code and message.
     */
    interface GetMembersCallback {
        void onMembersLoaded(List<MemberData> membersList);
        void onFailed(int errorCode, String  errorMessage);
    }

    /**
     * A callback inform if a web request had been successful
     */
    interface LoadEventsCallback {
        void onEventsLoaded(List<Event> events);
        void onFailed(int errorCode, String  errorMessage);
    }

    /**
     * Delivers one event, or an error code and message, for getEvent and updateEvent.
     */
    interface EventCallback {
        void onSuccess(Event event);
        void onFailed(int errorCode, String  errorMessage);
    }
}
