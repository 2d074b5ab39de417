/*
 * Sends push messages through the app's messaging service under Robolectric, then checks which
 * notifications the notification manager holds and where a tap on one leads. push builds the
 * service, delivers one RemoteMessage and returns the manager's current notifications, so a later
 * call sees what earlier calls posted unless it was replaced. tap replays the notification's saved
 * content intent into AccountsActivity, which the tests follow to EventDetails or MainActivity.
 * The cases are a sale push opening its event under the organisation named in its data, the same
 * tap in a fresh process, non-sale pushes posting nothing, and data-only messages.
 */
package brimedex.tech.thryll_organiser;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import brimedex.tech.thryll_organiser.accounts_manager.AccountsActivity;
import brimedex.tech.thryll_organiser.accounts_manager.AccountsManager;
import brimedex.tech.thryll_organiser.event_details.EventDetails;
import brimedex.tech.thryll_organiser.event_details.fragments.EventAudienceFragment;
import brimedex.tech.thryll_organiser.event_details.fragments.EventInfoFragment;
import brimedex.tech.thryll_organiser.event_details.fragments.EventStatsFragment;
import brimedex.tech.thryll_organiser.qr_scanner.QrScannerFragment;
import brimedex.tech.thryll_organiser.home.MainActivity;
import brimedex.tech.thryll_organiser.services.FcmService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationsTest extends AppTest {

    /** The push host hands a push to the app's messaging service; what the phone then shows. A null title sends data only. */
    static List<Notification> push(Map<String, String> data, String title, String body) {
        // A new service is built and created on each call, while posted notifications stay in the
        // shadow NotificationManager from one call to the next.
        FcmService service = Robolectric.buildService(FcmService.class).create().get();
        // A null title leaves the message's notification part null, so onMessageReceived gets the
        // data map alone.
        service.onMessageReceived(new RemoteMessage("sender", data, title == null ? null : new RemoteMessage.Notification(title, body)));
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /** The activity a tap on the notification starts, as the system would start it. */
    static AccountsActivity tap(Notification n) {
        // The shadow of the PendingIntent keeps the Intent it was made with; setup() then runs
        // create, start and resume on the activity built from it.
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        return Robolectric.buildActivity(AccountsActivity.class, intent).setup().get();
    }

    /** The scanner page checks tickets for the loaded event: a1's ticket is refused. */
    static void scansAnotherEventsTicket(EventDetails d) {
        View scanner = EventDetailsTest.page(d, QrScannerFragment.class, 0);
        ((EditText) scanner.findViewById(R.id.et_ticket_code)).setText("TKTA1001");
        scanner.findViewById(R.id.btn_verify_code).performClick();
        waitFor(() -> screenText(scanner).contains("This ticket is for another event"));
    }

    @Test
    public void aSalePushShowsANotificationWhoseTapOpensItsOwnEventUnderItsOrganisation() {
        home("kofi@example.com", "kofi12345");
        // The login leaves a1 active, so finding a2 active after the tap shows that the tap
        // switched organisations.
        assertEquals("a1", AccountsManager.getActiveAccountId());
        // Two sales before a tap: the second one's notification is shown, and its tap opens its event.
        push(Map.of("action", "EVENT_PURCHASE", "organiser_id", "a1", "event_id", "e1"), "Ticket sold", "Ama bought a ticket to Afro Beats Night");
        List<Notification> shown = push(Map.of("action", "EVENT_PURCHASE", "organiser_id", "a2", "event_id", "e4"),
                "Ticket sold", "Kofi bought 2 tickets to Poetry in the Park");
        // Two sale pushes leave one notification, so the second replaced the first; title, text
        // and the sales channel are read from the one left.
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("sales", n.getChannelId());
        assertEquals("Ticket sold", shadowOf(n).getContentTitle());
        assertEquals("Kofi bought 2 tickets to Poetry in the Park", shadowOf(n).getContentText());

        EventDetails d = next(tap(n), EventDetails.class);
        assertEquals("a2", AccountsManager.getActiveAccountId());
        // The switch must reach both AccountsManager and the activeAccount entry of the default
        // shared preferences.
        assertEquals("a2", PreferenceManager.getDefaultSharedPreferences(d).getString("activeAccount", null));
        // Page indices follow the tab order checked below: scanner 0, details 1, stats 2, guests
        // 3.
        View info = EventDetailsTest.page(d, EventInfoFragment.class, 1);
        waitFor(() -> screenText(info).contains("POE404"));
        assertTrue(screenText(info), screenText(info).contains("Poetry in the Park"));
        // Kofi owns the organisation: the same tabs as from the list, each with its own page.
        assertEquals("Scanner\nDetails\nStats\nGuests\n", screenText(d.findViewById(R.id.tabs_event_details)));
        View stats = EventDetailsTest.page(d, EventStatsFragment.class, 2);
        waitFor(() -> screenText(stats).contains("Total sales"));
        View guests = EventDetailsTest.page(d, EventAudienceFragment.class, 3);
        waitFor(() -> screenText(guests).contains("All(0)"));
        scansAnotherEventsTicket(d);
    }

    @Test
    public void aTapAfterThePhoneEndedTheAppOpensTheEventWithTheUsersRoleThere() throws Exception {
        home("kofi@example.com", "kofi12345");
        answerCalls(); // the home screen's calls end with the old process, not in the new one
        newProcess();
        // The push arrives after the new process starts, so the tap's path through
        // AccountsActivity runs with nothing carried over. AccountsActivity starts the next screen
        // only after asynchronous work, which is why the test waits for it.
        AccountsActivity accounts = tap(push(Map.of("action", "EVENT_PURCHASE", "organiser_id", "a2", "event_id", "e4"),
                "Ticket sold", "Kofi bought 2 tickets to Poetry in the Park").get(0));
        waitFor(() -> shadowOf(accounts).peekNextStartedActivity() != null);
        EventDetails d = next(accounts, EventDetails.class);
        View info = EventDetailsTest.page(d, EventInfoFragment.class, 1);
        waitFor(() -> screenText(info).contains("POE404"));
        assertEquals("Scanner\nDetails\nStats\nGuests\n", screenText(d.findViewById(R.id.tabs_event_details)));
        scansAnotherEventsTicket(d);
    }

    @Test
    public void onlyASalePushIsShownAndATapWithoutAnOrganisationGoesHome() {
        // An EVENT_ADDED push posts nothing, while an EVENT_PURCHASE push posts even without an
        // organiser_id.
        assertTrue(push(Map.of("action", "EVENT_ADDED", "event_id", "e1"), "New event", "Afro Beats Night").isEmpty());
        List<Notification> shown = push(Map.of("action", "EVENT_PURCHASE", "event_id", "e1"), "Ticket sold", "Afro Beats Night");
        assertEquals(1, shown.size());
        // Without an organiser_id the tap leads home instead of to an event: AccountsActivity
        // starts MainActivity, finishes, and no account is made active.
        AccountsActivity accounts = tap(shown.get(0));
        next(accounts, MainActivity.class);
        assertTrue(accounts.isFinishing());
        assertNull(AccountsManager.getActiveAccountId());
    }

    @Test
    public void dataOnlyPushesAreHandledAndASaleIsShown() {
        // With the title null, both messages carry data only. The sale still posts on the sales
        // channel, and EVENT_ADDED still posts nothing.
        assertTrue(push(Map.of("action", "EVENT_ADDED", "event_id", "e1"), null, null).isEmpty());
        List<Notification> shown = push(Map.of("action", "EVENT_PURCHASE", "event_id", "e1"), null, null);
        assertEquals(1, shown.size());
        assertEquals("sales", shown.get(0).getChannelId());
    }
}
