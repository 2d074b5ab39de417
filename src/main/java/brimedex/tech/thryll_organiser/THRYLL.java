/*
 * Application setup that runs once per process before any activity starts: it subscribes this
 * device to the "o_topics" push topic, prepares the shared API client, loads the accounts store
 * and registers two notification channels. The order matters, because AccountsManager.Initialize
 * reads ApiClient.getApi(), so ApiClient must be initialized first.
 */
package brimedex.tech.thryll_organiser;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.res.Configuration;
import android.os.Build;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.messaging.FirebaseMessaging;

import brimedex.tech.thryll_organiser.accounts_manager.AccountsManager;
import brimedex.tech.thryll_organiser.data.source.api.ApiClient;

public class THRYLL extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseMessaging.getInstance().subscribeToTopic("o_topics");
        ApiClient.Initialize(this);
        AccountsManager.Initialize(this);
        // Both channels get an empty description and default importance; only their id and name
        // come from string resources.
        createNotificationChannel(R.string.sales_channel_id, R.string.sales_channel_name, "");
        createNotificationChannel(R.string.event_updates_channel_id, R.string.event_updates_channel_name, "");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Below API 26 (O) notification channels do not exist, so the call does nothing there.
     * Creating a channel whose id already exists updates its name and description instead of
     * adding a second one, so running this on every launch is harmless.
     */
    private void createNotificationChannel(int res_id, int res_name, String description) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(res_name);
            String id = getString(res_id);
            NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(description);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }
}
