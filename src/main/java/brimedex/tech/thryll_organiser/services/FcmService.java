/*
 * Receives Firebase Cloud Messaging callbacks and links them to the app's server and
 * notifications. When a new registration token arrives, onNewToken hands it to the private
 * sendRegistrationToServer, which posts it to the API's saveToken endpoint only if a user id is
 * stored locally, and saves it locally once the server reports success. The static overload can be
 * called from any Context: it fetches the current token from FirebaseInstanceId and posts it the
 * same way, but only logs the outcome. Incoming data messages are routed on their "action" value,
 * and an EVENT_PURCHASE message becomes a notification on the sales channel that opens
 * AccountsActivity for that organiser and event.
 */
package brimedex.tech.thryll_organiser.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import brimedex.tech.thryll_organiser.R;
import brimedex.tech.thryll_organiser.accounts_manager.AccountsActivity;
import brimedex.tech.thryll_organiser.data.models.UserToken;
import brimedex.tech.thryll_organiser.data.models.user.UserLoginResponse;
import brimedex.tech.thryll_organiser.data.models.user.UserUtils;
import brimedex.tech.thryll_organiser.data.source.api.ApiClient;

/**
 *  Manages firebase messages and in-app(FCM) messages.
 *  Saves a new user token to the server.
 */
public class FcmService extends FirebaseMessagingService{

    /**
     * Key in the message data map whose value selects the case in onMessageReceived's switch.
     */
    private static final String ACTION = "action";
    private static final String new_update = "OPEN_EVENT";
    private static final String TAG = "Firebase_MSG";

    public FcmService() {
        super();
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The token is only pushed to the server here; nothing else in this class stores it before
        // the server confirms.
        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String token) {
        // If GetUserId returns null, no request is made and the new token is neither sent nor
        // saved locally.
        String userId = UserUtils.GetUserId(getApplicationContext());
        if (userId != null) {
            Call<UserLoginResponse> call = ApiClient.getApi().saveToken(userId, new UserToken(userId, token));

            call.enqueue(new Callback<UserLoginResponse>() {
                @Override
                public void onResponse(Call<UserLoginResponse> call, Response<UserLoginResponse> response) {
                    if (response.isSuccessful() && response.body().isSuccess()) {
                        Log.i(TAG, "User fcm_token saved to server.");
                        // The token is stored locally only after the server reports success, so on
                        // any failure the stored token stays unchanged.
                        UserUtils.saveUserToken(getApplicationContext(), token);
                    }                      // If response body is not null
                    else if (response.body() != null) {
                        Log.e(TAG, "Unable to save user token : " + response.body().getMessage());
                    }
                    // Log the server error
                    else {
                        Log.e(TAG, "Failed to save user token " + response.message());
                    }
                }

                @Override
                public void onFailure(Call<UserLoginResponse> call, Throwable t) {
                    Log.e(TAG, "Failed to save user token : " + t.getLocalizedMessage());
                }
            });
        }
    }

    public static void sendRegistrationToServer(final Context context) {
        // Read once, before the asynchronous token lookup, and captured by the callbacks below.
        final String userId = UserUtils.GetUserId(context);

        // getInstanceId completes asynchronously; the token request is built only inside the
        // completion listener.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // On failure nothing is sent, and the exception is logged with the
                        // warning.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        final String token = task.getResult().getToken();

                        Call<UserLoginResponse> call = ApiClient.getApi().saveToken(userId, new UserToken(userId, token));

                        call.enqueue(new Callback<UserLoginResponse>() {
                            @Override
                            public void onResponse(Call<UserLoginResponse> call, Response<UserLoginResponse> response) {
                                // On success this path only logs; unlike the instance method, it
                                // does not call saveUserToken.
                                if (response.isSuccessful() && response.body().isSuccess()) {
                                    Log.i(TAG, "User fcm_token saved to server.");
                                }
                                else {
                                    Log.e(TAG, "Unable to save user token : " + response.message());
                                }
                            }

                            @Override
                            public void onFailure(Call<UserLoginResponse> call, Throwable t) {
                                Log.e(TAG, "Failed to save user token : " + t.getLocalizedMessage());
                            }
                        });
                    }
                });
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only messages with a data payload are handled; for a notification-only message nothing
        // runs, not even the logging below.
        if (!remoteMessage.getData().isEmpty()) {
            Map<String, String> data = remoteMessage.getData();
            // The switch compares with String.equals, so an action value that matches no case
            // produces no notification.
            String action = data.get(ACTION);
            switch (action) {
                // Of the NotificationActions values, only EVENT_PURCHASE has a case here.
                case NotificationActions.EVENT_PURCHASE: {
                    String organiserId = data.get(NotificationData.ORGANISER_ID);
                    String eventId = data.get(NotificationData.EVENT_ID);
                    Intent intent = new Intent(this, AccountsActivity.class);
                    // These extra keys are the same strings as NotificationData.ORGANISER_ID and
                    // EVENT_ID, so AccountsActivity receives the ids under the keys the message
                    // used.
                    intent.putExtra("organiser_id", organiserId);
                    intent.putExtra("event_id", eventId);
                    // If AccountsActivity is already in the task, the activities above it are
                    // cleared and that instance receives the intent.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Request code 0 with FLAG_ONE_SHOT: the intent can be used once, from the
                    // first tap. FLAG_UPDATE_CURRENT gives an unused one this sale's extras.
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                            intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

                    // Title and text come from the message's notification part when present; for a
                    // data-only message both are null.
                    Notification notification = new NotificationCompat.Builder(this,
                            getString(R.string.sales_channel_id))
                            .setSmallIcon(R.drawable.thryll_app_icon_violet)
                            .setContentTitle(remoteMessage.getNotification() != null ? remoteMessage.getNotification().getTitle() : null)
                            .setContentText(remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : null)
                            .setGroup(eventId)
                            .setContentIntent(pendingIntent)
                            .build();

                    // The notification is posted through sendNotification below.
                    sendNotification(notification);
                    break;
                }
            }
            // Runs for every data message after the switch, whatever its action.
            Log.d(TAG, "From: " + remoteMessage.getFrom());
            Log.d(TAG, "Notification Message Body: " + (remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : null));
        }
    }

    private void sendNotification(Notification notification) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification is posted with the same id 0, so each new one replaces the one shown
        // before it.
        int unique_int = 0;
        manager.notify(unique_int, notification);
    }
}
