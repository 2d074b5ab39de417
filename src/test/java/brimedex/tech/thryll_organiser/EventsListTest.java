/*
 * Checks the home screen's event lists through Robolectric, working on the pager's Live and Past
 * pages, their RecyclerViews and the text of their rows. Most tests start from amaHome, which
 * signs in and waits until two live events and one past event are shown. loadWorld edits the
 * server's JSON by plain text replacement, so statuses can change before or during a test. pull
 * sends touch events to the refresh layout. The last two tests call DataRepository directly with
 * the active account switched, checking that each organisation's events stay its own.
 */
package brimedex.tech.thryll_organiser;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import brimedex.tech.thryll_organiser.accounts_manager.AccountsManager;
import brimedex.tech.thryll_organiser.create_event.CreateEvent;
import brimedex.tech.thryll_organiser.data.models.events.Event;
import brimedex.tech.thryll_organiser.data.source.repository.DataRepository;
import brimedex.tech.thryll_organiser.data.source.repository.DataSource;
import brimedex.tech.thryll_organiser.event_details.EventDetails;
import brimedex.tech.thryll_organiser.home.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home page's events: Live and Past tabs, pull to refresh, search, opening and adding. */
public class EventsListTest extends AppTest {
    /**
     * Names of the three events in the default data, used to compare row text and names().
     */
    static final String AFB = "Afro Beats Night", MIX = "Startup Mixer", HAR = "Harmattan Fest";

    static ViewGroup page(MainActivity main, int tab) {
        // Pages are taken as pager children by index, 0 for Live and 1 for Past.
        return (ViewGroup) ((ViewPager) main.findViewById(R.id.view_pager)).getChildAt(tab);
    }

    static RecyclerView list(MainActivity main, int tab) {
        return page(main, tab).findViewById(R.id.rv_event_list);
    }

    /** The shown rows of a tab, each as its lines of text. */
    static List<String> rows(MainActivity main, int tab) {
        List<String> out = new ArrayList<>();
        RecyclerView rv = list(main, tab);
        // Only rows that are laid out are children, so the result can be shorter than the
        // adapter's list.
        for (int i = 0; i < rv.getChildCount(); i++) out.add(screenText(rv.getChildAt(i)));
        return out;
    }

    /** Names of the rows of a tab, in order. */
    static String names(MainActivity main, int tab) {
        StringBuilder out = new StringBuilder();
        // The first line of a row is its name, and each is followed by ';', for example "Afro
        // Beats Night;Startup Mixer;"; an empty tab gives "".
        for (String row : rows(main, tab)) out.append(row.split("\n")[0]).append(';');
        return out.toString();
    }

    /** Ama's home, once her organisation's two live events and one past event are listed. */
    static MainActivity amaHome() {
        MainActivity main = home("ama@example.com", "ama12345");
        answerCalls(); // the home and account pages each load the events
        waitFor(() -> list(main, 0).getChildCount() == 2 && list(main, 1).getChildCount() == 1);
        return main;
    }

    static String day(long ms) {
        // Formats the day as the rows should show it, in the default locale and as month and day
        // ("MMM d").
        return new SimpleDateFormat("MMM d", Locale.getDefault()).format(new Date(ms));
    }

    static int resId(Drawable d) {
        return shadowOf(d).getCreatedFromResId();
    }

    static void loadWorld(String... replacements) throws Exception {
        String json = Files.readString(Path.of("stubs/backend/data.json"));
        // Arguments come in pairs, text to find then its replacement, applied in order to the
        // whole file. An odd count throws when i + 1 runs past the end.
        for (int i = 0; i < replacements.length; i += 2) json = json.replace(replacements[i], replacements[i + 1]);
        server.load(json);
    }

    /**
     * Drags the list down past the refresh distance and lets go. The spinner's settling animation
     * is ended by hand: Robolectric doesn't draw, and only drawing ends a view's animation.
     */
    static void pull(SwipeRefreshLayout refresh) throws Exception {
        long t = SystemClock.uptimeMillis();
        float x = refresh.getWidth() / 2f;
        // Presses at y 10, moves in 20 px steps from 30 to 490, then lets go at 500, well past the
        // refresh distance.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 500; y += 20) refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, 500, 0));
        // onAnimationEnd is not public, so it is reached by reflection and made accessible.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        // The spinner is the one child that isn't the list.
        end.invoke(refresh.getChildAt(refresh.getChildAt(0) instanceof ViewPager ? 1 : 0));
    }

    @Test
    public void tabsSplitTheOrganisationsEventsIntoLiveAndPast() {
        MainActivity main = amaHome();
        String screen = screenText(main.findViewById(R.id.pager_tab_layout));
        assertEquals("Live\nPast\n", screen);
        assertEquals(AFB + "\nFrom " + day(1797033600000L) + " to " + day(1800057600000L) + "\nBlack Star Square\nActive\n", rows(main, 0).get(0));
        assertEquals(MIX + "\nComes off " + day(1801872000000L) + "\nImpact Hub\nPending\n", rows(main, 0).get(1));
        assertEquals(HAR + "\nComes off " + day(1772841600000L) + "\nLabadi Beach\nEnded\n", rows(main, 1).get(0));
        assertFalse(page(main, 0).findViewById(R.id.view_no_events).isShown());
        ImageView picture = list(main, 0).getChildAt(0).findViewById(R.id.image_event_pic);
        // The picture comes from the server in place of the placeholder.
        waitFor(() -> picture.getDrawable() != null && resId(picture.getDrawable()) != R.drawable.empty_photo);
        // A width above zero shows that a real image replaced the placeholder.
        assertTrue(picture.getDrawable().getIntrinsicWidth() > 0);
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.refresh_layout)).isRefreshing());
    }

    @Test
    public void organisationWithoutEventsShowsTheEmptyView() {
        // An account whose organisation has no events.
        MainActivity main = home("yaa@example.com", "yaa12345");
        waitFor(() -> page(main, 0).findViewById(R.id.view_no_events).isShown()
                && page(main, 1).findViewById(R.id.view_no_events).isShown());
        // Both tabs have no rows at all.
        assertEquals(0, list(main, 0).getChildCount() + list(main, 1).getChildCount());
        assertTrue(screenText(page(main, 0)).contains("No events here yet"));
    }

    @Test
    public void statusDecidesTabLabelAndIcon() throws Exception {
        // 1 and 5 are live and active, 4 is past and cancelled.
        loadWorld("\"eventStatus\": 2", "\"eventStatus\": 4", "\"eventStatus\": 0", "\"eventStatus\": 1",
                "\"eventStatus\": 6", "\"eventStatus\": 5");
        MainActivity main = amaHome();
        // After the swaps the mixer and the festival are both live and Active, listed mixer first,
        // and Afro Beats Night is past and Cancelled.
        assertEquals(MIX + ";" + HAR + ";", names(main, 0));
        assertTrue(rows(main, 0).get(0).endsWith("\nActive\n") && rows(main, 0).get(1).endsWith("\nActive\n"));
        assertTrue(rows(main, 1).get(0), rows(main, 1).get(0).startsWith(AFB) && rows(main, 1).get(0).endsWith("\nCancelled\n"));
        ImageView icon = list(main, 1).getChildAt(0).findViewById(R.id.image_event_status);
        // A cancelled event shows the issue icon, and a live one the running icon.
        assertEquals(R.drawable.ic_event_issue, resId(icon.getDrawable()));
        icon = list(main, 0).getChildAt(0).findViewById(R.id.image_event_status);
        assertEquals(R.drawable.ic_event_running, resId(icon.getDrawable()));
    }

    @Test
    public void pullToRefreshReloadsTheList() throws Exception {
        MainActivity main = amaHome();
        // Meanwhile the mixer has ended on the server.
        loadWorld("\"eventStatus\": 0", "\"eventStatus\": 6");
        SwipeRefreshLayout refresh = main.findViewById(R.id.refresh_layout);
        pull(refresh);
        // Waits for the new split and for the spinner to stop: the mixer has moved from Live to
        // Past.
        waitFor(() -> list(main, 0).getChildCount() == 1 && list(main, 1).getChildCount() == 2 && !refresh.isRefreshing());
        assertEquals(AFB + ";", names(main, 0));
        assertEquals(MIX + ";" + HAR + ";", names(main, 1));
    }

    @Test
    public void searchMatchesNameCodeOrDescriptionAndCloseShowsAll() {
        MainActivity main = amaHome();
        SearchView search = page(main, 0).findViewById(R.id.search_event);
        View empty = page(main, 0).findViewById(R.id.view_no_events);
        search.performClick();
        // The click opens the search field.
        assertFalse(search.isIconified());
        // Each pair is a query and the names it should leave in Live. Matching ignores case and
        // covers part of a code and words of the description.
        String[][] cases = {{"MIXER", MIX + ";"}, {"afb1", AFB + ";"}, {"live bands", AFB + ";"}, {"Beach", ""}};
        for (String[] c : cases) {
            search.setQuery(c[0], false);
            // Each loop pass has its own c, so the lambda can capture it.
            waitFor(() -> names(main, 0).equals(c[1]));
        }
        // Nothing matches (Labadi Beach is a venue, and a past event): the empty view shows.
        waitFor(empty::isShown);
        // The close button clears the query and brings back the full list.
        search.findViewById(androidx.appcompat.R.id.search_close_btn).performClick();
        waitFor(() -> names(main, 0).equals(AFB + ";" + MIX + ";") && !empty.isShown());
        // The other tab was never filtered.
        assertEquals(HAR + ";", names(main, 1));
    }

    @Test
    public void tappingARowOpensTheEventsDetails() {
        MainActivity main = amaHome();
        // Clears intents queued earlier, so the next one read is from this tap.
        shadowOf(main).clearNextStartedActivities();
        // The second live row is the mixer.
        list(main, 0).getChildAt(1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(EventDetails.class.getName(), intent.getComponent().getClassName());
        // The details screen gets the whole event as a serializable extra.
        Event event = (Event) intent.getSerializableExtra("event");
        assertEquals("e2", event.get_id());
        assertEquals("MIX202", event.getEventCode());
    }

    @Test
    public void addButtonStartsCreatingAnEvent() {
        MainActivity main = amaHome();
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.add_event_fab).performClick();
        assertEquals(CreateEvent.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anOrganisationsEventsStayItsOwnWhenAnotherBecomesActiveBeforeTheyArrive() {
        AccountsManager.setActiveAccount("a2", RuntimeEnvironment.getApplication());
        List<String> got = new ArrayList<>();
        // The request is for a2 while a2 is active.
        DataRepository.getInstance().getEvents("a2", new DataSource.LoadEventsCallback() {
            public void onEventsLoaded(List<Event> events) { for (Event e : events) got.add(e.getEventName()); }
            public void onFailed(int errorCode, String errorMessage) { got.add(errorMessage); }
        });
        // A tapped notification makes another organisation active while the list is on its way.
        AccountsManager.setActiveAccount("a1", RuntimeEnvironment.getApplication());
        waitFor(() -> !got.isEmpty());
        // Only a2's event arrives, though a1 became active before the answer.
        assertEquals(List.of("Poetry in the Park"), got);
    }

    /** The names in the first answer to getEvents for the organisation: the cached list if there is one. */
    static List<String> firstEvents(String accountId) {
        List<String> got = new ArrayList<>();
        DataRepository.getInstance().getEvents(accountId, new DataSource.LoadEventsCallback() {
            // Only the first list passed in is recorded, so a later answer for the same call is
            // ignored. A failure records its message.
            public void onEventsLoaded(List<Event> events) { if (got.isEmpty()) for (Event e : events) got.add(e.getEventName()); }
            public void onFailed(int errorCode, String errorMessage) { got.add(errorMessage); }
        });
        waitFor(() -> !got.isEmpty());
        return got;
    }

    @Test
    public void eachOrganisationsEventsAreFetchedAndKeptAsItsOwn() {
        AccountsManager.setActiveAccount("a1", RuntimeEnvironment.getApplication());
        // a2's list is fetched while a1 is active.
        assertEquals(List.of("Poetry in the Park"), firstEvents("a2"));
        assertEquals(3, firstEvents("a1").size());
        // a2's cached list is handed first, and a1's load has not changed it.
        assertEquals(List.of("Poetry in the Park"), firstEvents("a2"));
    }
}
