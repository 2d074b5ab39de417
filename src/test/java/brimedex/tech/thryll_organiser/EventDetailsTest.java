/*
 * Drives the event details screen through Robolectric: most tests sign in with a fixed account,
 * tap an event's row on the home list, and take the EventDetails activity that tap started. They
 * then select a tab of its view pager and wait for that tab's fragment view before reading its
 * text. Static helpers find list rows by their shown text, read the clipboard, fetch an event's
 * tickets from the API, register apps that accept plain-text sends, and hand a BuildTicketActivity
 * result back to the details screen. Some tests change shared state first, through server.load or
 * LinkSharer's static domain; the domain is put back in a finally block.
 */
package brimedex.tech.thryll_organiser;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import brimedex.tech.thryll_organiser.add_ticket.BuildTicketActivity;
import brimedex.tech.thryll_organiser.data.models.tickets.TicketOption;
import brimedex.tech.thryll_organiser.data.source.api.ApiClient;
import brimedex.tech.thryll_organiser.deeplinking.ImageSharer;
import brimedex.tech.thryll_organiser.deeplinking.LinkSharer;
import brimedex.tech.thryll_organiser.deeplinking.models.LinkParameter;
import brimedex.tech.thryll_organiser.event_details.EventDetails;
import brimedex.tech.thryll_organiser.event_details.EventDetailsViewModel;
import brimedex.tech.thryll_organiser.event_details.adapters.TicketOptionsRecyclerAdapter;
import brimedex.tech.thryll_organiser.event_details.fragments.EventAudienceFragment;
import brimedex.tech.thryll_organiser.event_details.fragments.EventInfoFragment;
import brimedex.tech.thryll_organiser.event_details.fragments.EventStatsFragment;
import brimedex.tech.thryll_organiser.home.MainActivity;
import brimedex.tech.thryll_organiser.login.Login;
import brimedex.tech.thryll_organiser.utils.DateUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

public class EventDetailsTest extends AppTest {
    /**
     * Milliseconds in a day, 24 × 3600 × 1000 = 86,400,000, kept as a long so multiples such as 2
     * × DAY stay in long arithmetic.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    /** Home as this user, then a tap on the event's row in the events list. */
    static EventDetails open(String email, String password, String name) {
        return open(home(email, password), name);
    }

    /**
     * The tap must come first: next(main, EventDetails.class) takes the details screen that main
     * started from that tap.
     */
    static EventDetails open(MainActivity main, String name) {
        tapEvent(main, name);
        return next(main, EventDetails.class);
    }

    /** Taps the home list's row of this event, once it is shown. */
    static void tapEvent(MainActivity main, String name) {
        // A one-element array lets the lambda keep the row it found, since a lambda can only
        // capture effectively final locals. The search is repeated on each check, so a row that
        // appears only after the list loads is still found.
        View[] row = new View[1];
        waitFor(() -> (row[0] = rowWith(main.getWindow().getDecorView(), name)) != null);
        // This runs only after the condition saw a non-null row.
        row[0].performClick();
    }

    static EventDetails open(String name) {
        // Signs in with the fixed test account that the other helpers also use.
        return open("ama@example.com", "ama12345", name);
    }

    /** The same as ama, with the controller that turns or closes the screen as the system does. */
    static ActivityController<EventDetails> details(String name) {
        MainActivity main = home("ama@example.com", "ama12345");
        tapEvent(main, name);
        // Unlike open, this builds the activity from the started intent itself and runs setup, so
        // the caller keeps the controller and can later pause, stop or destroy the screen.
        return Robolectric.buildActivity(EventDetails.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /** The shown list row that shows this text. */
    static View rowWith(View v, String text) {
        // A hidden view, or one under a hidden parent, is skipped with its subtree, so rows in an
        // off-screen page never match.
        if (!v.isShown()) return null;
        // Only a direct child of a RecyclerView counts as a row. The check runs before the
        // children are searched, so the outermost matching row is returned, not a text view inside
        // it.
        if (v.getParent() instanceof RecyclerView && screenText(v).contains(text)) return v;
        // Depth-first in child order: the first matching row wins, and null comes back when no
        // shown row holds the text.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = rowWith(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** The view of the tab page of this kind, once the page is on screen. */
    static View page(EventDetails d, Class<? extends Fragment> kind, int position) {
        ((ViewPager) d.findViewById(R.id.view_pager_event_details)).setCurrentItem(position);
        // The position is not checked against kind, so callers pass the tab index that holds that
        // fragment: 1 for EventInfoFragment, 2 for EventStatsFragment and 3 for
        // EventAudienceFragment for this account.
        View[] view = new View[1];
        waitFor(() -> {
            // Every check scans all fragments, so the wait ends once a fragment of that kind has
            // created its view.
            for (Fragment f : d.getSupportFragmentManager().getFragments())
                if (kind.isInstance(f)) view[0] = f.getView();
            return view[0] != null;
        });
        return view[0];
    }

    static String clipboard() {
        ClipboardManager c = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first clip item as text. With nothing copied, getPrimaryClip gives null and
        // this throws, so callers first wait for the copy toast.
        return c.getPrimaryClip().getItemAt(0).getText().toString();
    }

    static List<TicketOption> serverTickets(String id) throws Exception {
        // execute() runs the call synchronously on the test thread. Only the first event in the
        // response data is used.
        return ApiClient.getApi().getEvent(id).execute().body().getData().get(0).getTickets();
    }

    @Test
    public void detailsShowTheEventImagesAndPerks() {
        EventDetails d = open("Afro Beats Night");
        View info = page(d, EventInfoFragment.class, 1);
        // The event code shows that the page is bound to the event, so the text read next is
        // complete.
        waitFor(() -> screenText(info).contains("AFB101"));
        String text = screenText(info);
        // The dates go through DateUtils, as the app formats them, rather than hard-coded strings.
        assertTrue(text, text.contains("Afro Beats Night\nFrom " + DateUtils.FormatDateToMonthDay(1797033600000L)
                + " to " + DateUtils.FormatDateToMonthDay(1800057600000L) + "\nBlack Star Square\nTwo nights of afrobeats with live bands"));
        assertTrue(text, text.contains("Regular\n50.0\nVIP\n150.0"));
        String tabs = screenText(d.findViewById(R.id.tabs_event_details));
        // This account sees a Stats tab. In statsTabOnlyForOwnersAndAdmins another account sees
        // only three tabs.
        assertEquals("Scanner\nDetails\nStats\nGuests\n", tabs);
        // A ticket's perks open under it.
        assertFalse(text.contains("General admission"));
        // Tapping the Regular row expands its perks. The assertion above shows they were hidden
        // before the tap.
        rowWith(info, "Regular").performClick();
        waitFor(() -> screenText(info).contains("Entry\nGeneral admission"));
        // The poster, once loaded, opens full screen.
        ViewPager images = info.findViewById(R.id.view_pager_event_images);
        assertEquals(1, images.getAdapter().getCount());
        View image = d.findViewById(R.id.image_content);
        // The image is clicked only after it has a click listener; an earlier click would open
        // nothing.
        waitFor(image::hasOnClickListeners);
        image.performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void statsTabOnlyForOwnersAndAdmins() {
        EventDetails d = open("esi@example.com", "esi12345", "Afro Beats Night");
        // Without Stats, Guests sits at index 2 for this account, so the page indexes used
        // elsewhere do not apply.
        assertEquals("Scanner\nDetails\nGuests\n", screenText(d.findViewById(R.id.tabs_event_details)));
    }

    @Test
    public void eventCodeIsCopied() {
        EventDetails d = open("Afro Beats Night");
        View info = page(d, EventInfoFragment.class, 1);
        waitFor(() -> screenText(info).contains("AFB101"));
        info.findViewById(R.id.event_code).performClick();
        waitForToast("Copied to clipboard");
        assertEquals("AFB101", clipboard());
    }

    /** The result BuildTicketActivity gives back, handed to the screen that asked for it. */
    static void buildTicket(EventDetails d, String name, String price, String quantity) {
        // Peeks rather than takes the started intent, so it is still there for next() to build the
        // builder from.
        waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
        BuildTicketActivity build = next(d, BuildTicketActivity.class);
        ((EditText) build.findViewById(R.id.edit_name)).setText(name);
        ((EditText) build.findViewById(R.id.edit_price)).setText(price);
        ((EditText) build.findViewById(R.id.edit_quantity)).setText(quantity);
        build.findViewById(R.id.btn_save_ticket).performClick();
        // Saving must finish the builder. Otherwise the test stops here, before any result is
        // handed back.
        assertTrue(build.isFinishing());
        // Robolectric does not deliver activity results by itself. receiveResult gives d the
        // builder's result code and intent, matched to the request through the builder's starting
        // intent.
        shadowOf(d).receiveResult(build.getIntent(), shadowOf(build).getResultCode(), shadowOf(build).getResultIntent());
    }

    @Test
    public void freeEventWarnsThenAddsTicket() throws Exception {
        MainActivity main = home("ama@example.com", "ama12345");
        EventDetails d = open(main, "Startup Mixer");
        View info = page(d, EventInfoFragment.class, 1);
        waitFor(() -> screenText(info).contains("MIX202"));
        info.findViewById(R.id.txt_add_ticket).performClick();
        // A free event asks for confirmation first. No activity is started until the positive
        // button is pressed.
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(screenText(warning.getWindow().getDecorView()).contains("Event is free"));
        assertNull(shadowOf(d).peekNextStartedActivity());
        warning.getButton(Dialog.BUTTON_POSITIVE).performClick();
        buildTicket(d, "Donation", "20", "40");
        // The free Entry ticket at 0.0 stays first, and the new Donation ticket follows it.
        waitFor(() -> screenText(info).contains("Entry\n0.0\nDonation\n20.0"));
        List<TicketOption> tickets = serverTickets("e2");
        // Index 1 on the server shows the ticket was added after the existing one, with the
        // quantity typed in.
        assertEquals("Donation", tickets.get(1).getName());
        assertEquals(40, tickets.get(1).getQuantity());
        // Now a ticketed event: the next ticket comes without the warning.
        Dialog shown = ShadowDialog.getLatestDialog();
        info.findViewById(R.id.txt_add_ticket).performClick();
        assertSame(shown, ShadowDialog.getLatestDialog());
        // getNextStartedActivity removes the intent it returns, so later checks in this test do
        // not see it again.
        assertEquals(BuildTicketActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        // Back home, the event opens with its new ticket.
        d.finish();
        // The inherited homeScreen controller goes through pause, stop, restart and resume, as on
        // a return to the home screen. Then the event is opened again from main.
        homeScreen.pause().stop().restart().resume();
        View again = page(open(main, "Startup Mixer"), EventInfoFragment.class, 1);
        waitFor(() -> screenText(again).contains("Entry\n0.0\nDonation\n20.0"));
    }

    @Test
    public void ticketedEventAddsNoWarningAndShowsServerRefusal() throws Exception {
        EventDetails d = open("Afro Beats Night");
        View info = page(d, EventInfoFragment.class, 1);
        waitFor(() -> screenText(info).contains("AFB101"));
        info.findViewById(R.id.txt_add_ticket).performClick();
        // This event already has a VIP ticket, so the server refuses the new one and a toast shows
        // its message.
        buildTicket(d, "VIP", "90", "5");
        waitForToast("A ticket with this name already exists");
        // The server still holds the event's two tickets, so nothing was added.
        assertEquals(2, serverTickets("e1").size());
    }

    /** Apps on the phone that take a text to send. */
    static void sendApps(String... apps) {
        // Each name becomes an installed package "org." plus the name, with one activity ".Send"
        // that accepts ACTION_SEND of text/plain; for example "Mail" gives package org.Mail and
        // activity org.Mail.Send.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        for (String app : apps) {
            PackageInfo p = new PackageInfo();
            p.packageName = "org." + app;
            p.applicationInfo = new ApplicationInfo();
            p.applicationInfo.packageName = p.packageName;
            // This label is the text a chooser row shows, and rowWith matches on it.
            p.applicationInfo.nonLocalizedLabel = app;
            pm.installPackage(p);
            // Each app also gets an icon, a plain blue ColorDrawable, for the chooser to show.
            pm.setApplicationIcon(p.packageName, new ColorDrawable(Color.BLUE));
            ComponentName c = new ComponentName(p.packageName, p.packageName + ".Send");
            pm.addActivityIfNotPresent(c);
            pm.addIntentFilterForActivity(c, IntentFilter.create(Intent.ACTION_SEND, "text/plain"));
        }
    }

    @Test
    public void shareSheetSendsTextWithLinkAndLinkIsCopied() throws Exception {
        sendApps("Chat", "Mail");
        EventDetails d = open("Afro Beats Night");
        View info = page(d, EventInfoFragment.class, 1);
        waitFor(() -> screenText(info).contains("AFB101"));
        info.findViewById(R.id.btn_share_event).performClick();
        // Waits until the chooser dialog is both present and showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView apps = sheet.findViewById(R.id.intent_chooser_rv);
        // Exactly the two apps from sendApps are listed.
        waitFor(() -> apps.getChildCount() == 2);
        rowWith(apps, "Mail").performClick();
        // The send goes straight to the chosen app's activity, not through the system chooser.
        Intent sent = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("org.Mail", sent.getComponent().getPackageName());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        String prefix = "Check out this event on THRYLL \n\n";
        assertTrue(text, text.startsWith(prefix));
        // What follows the fixed prefix is parsed as a URI. Its link parameter holds the event URL
        // with eventCode, and st holds the event name.
        Uri link = Uri.parse(text.substring(prefix.length()));
        assertEquals("links.example", link.getHost());
        assertEquals("https://www.app.example/event?eventCode=AFB101", link.getQueryParameter("link"));
        assertEquals("Afro Beats Night", link.getQueryParameter("st"));
        // Choosing an app closes the sheet.
        assertFalse(sheet.isShowing());

        info.findViewById(R.id.txt_copy_event_link).performClick();
        waitForToast("Link copied to clipboard");
        // Copying gives the same link string that was sent.
        assertEquals(link.toString(), clipboard());
    }

    @Test
    public void aSharerSharedAgainWaitsForItsNewLinkAndSaysWhenNoneCame() {
        sendApps("Chat", "Mail");
        // A plain Login activity hosts the sharer, so LinkSharer runs without the details screen.
        Login a = Robolectric.buildActivity(Login.class).setup().get();
        LinkSharer sharer = new LinkSharer(a, a.getSupportFragmentManager(), null);
        sharer.addLinkParameter(new LinkParameter("eventCode", "AFB101"));
        sharer.share("", "First", "", "event", null);
        // Idling the main looper runs the work queued by the first share before the second one
        // starts.
        shadowOf(Looper.getMainLooper()).idle();
        // The second sheet is picked from before its link is made.
        sharer.share("", "Second", "", "event", null);
        // Runs the pending fragment transaction now, so the second sheet's dialog exists before it
        // is read.
        a.getSupportFragmentManager().executePendingTransactions();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The sheet is measured and laid out by hand, 1080 px wide and up to 1920 px tall, so its
        // list has rows to find. There is no wait, so the row is tapped before the second link is
        // ready.
        sheet.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        sheet.layout(0, 0, 1080, sheet.getMeasuredHeight());
        rowWith(sheet, "Mail").performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        // The st parameter of the sent text must name the second share, not the first one, whose
        // link was made earlier.
        assertEquals("Second", Uri.parse(shadowOf(a).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT)).getQueryParameter("st"));
        // No link: the sheet closes and says so.
        LinkSharer.setDomain(null);
        try {
            sharer.share("", "Third", "", "event", null);
            waitForToast("Not available");
        } finally {
            LinkSharer.setDomain("links.example");
        }
    }

    @Test
    public void anImageTheMediaStoreTurnsDownIsNotShared() {
        sendApps("Chat", "Mail");
        // Registers a provider for the media authority whose insert returns null, so saving the
        // bitmap there yields no URI.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        Login a = Robolectric.buildActivity(Login.class).setup().get();
        // A 10×10 ARGB bitmap is enough to start the share flow.
        new ImageSharer(a, a.getSupportFragmentManager(), null).share(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), "Poster");
        // Waits for both the sheet and its Mail row, since the dialog can exist before its rows
        // are laid out.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && rowWith(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Mail") != null);
        rowWith(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Mail").performClick();
        waitForToast("Not available");
        // After the refusal no activity is started.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void salesStatistics() throws Exception {
        // Every paid sale two days ago, so that it falls in the chart's 30 days.
        JsonObject world = new Gson().fromJson(Files.readString(Path.of("stubs/backend/data.json")), JsonObject.class);
        // Every transaction is given the same time, so all sales fall on a single bar of the
        // chart.
        long twoDaysAgo = System.currentTimeMillis() - 2 * DAY;
        for (JsonElement t : world.getAsJsonArray("transactions")) t.getAsJsonObject().addProperty("timestamp", twoDaysAgo);
        // The edited JSON replaces the server's data before the screen opens, so the stats are
        // built from it.
        server.load(world.toString());

        EventDetails d = open("Afro Beats Night");
        View stats = page(d, EventStatsFragment.class, 2);
        BarChart chart = stats.findViewById(R.id.chart_transactions);
        // The wait also needs the chart data, the VIP row, and no "Gh₵ _" text left on the page.
        waitFor(() -> chart.getData() != null && screenText(stats).contains("VIP") && !screenText(stats).contains("Gh₵ _"));
        String text = screenText(stats);
        // Sales per ticket give 150 + 150 = 300 gross; less the 3% charge, 300 × 0.97 = 291.00.
        // The balances follow the same rate: 50 × 0.97 = 48.50 and 150 × 0.97 = 145.50.
        assertTrue(text, text.contains("Total sales\nGh₵ 291.00\nMobile money balance\nGh₵ 48.50\nCard balance\nGh₵ 145.50"));
        assertTrue(text, text.contains("Sales per ticket\nRegular\n3\nGh₵ 150.00\nVIP\n1\nGh₵ 150.00"));
        // 31 days, the sales less their 3% charge on the day two days back (x 29).
        BarDataSet bars = (BarDataSet) chart.getData().getDataSetByIndex(0);
        assertEquals(31, bars.getEntryCount());
        // A tolerance of 0.01 absorbs float rounding. Only the bar at x 29 holds 291; the other 30
        // are 0.
        for (BarEntry bar : bars.getValues()) assertEquals(bar.getX() == 29 ? 291f : 0f, bar.getY(), 0.01);
        // The bars are drawn in the app's primary colour.
        assertEquals(ContextCompat.getColor(d, R.color.colorPrimary), (int) bars.getColors().get(0));
    }

    @Test
    public void statisticsOfAnEventWithoutSales() {
        EventDetails d = open("Startup Mixer");
        View stats = page(d, EventStatsFragment.class, 2);
        // With no sales the chart shows its empty text, and the totals are zero rather than
        // missing.
        waitFor(() -> screenText(stats).contains("No data available") && !screenText(stats).contains("Gh₵ _"));
        assertTrue(screenText(stats).contains("Total sales\nGh₵ 0.00\nMobile money balance\nGh₵ 0.00\nCard balance\nGh₵ 0.00"));
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void guestListSplitAndSearched() {
        // The 1000dp-tall screen set by @Config gives the guest list room to lay out all three
        // rows. getChildCount counts only rows that are laid out.
        EventDetails d = open("Afro Beats Night");
        View guests = page(d, EventAudienceFragment.class, 3);
        TabLayout tabs = guests.findViewById(R.id.pager_tab_layout);
        // Tab labels carry counts: 3 guests in all, split into 2 unscanned and 1 scanned.
        waitFor(() -> "All(3)".contentEquals(tabs.getTabAt(0).getText()));
        assertEquals("Unscanned(2)", tabs.getTabAt(1).getText().toString());
        assertEquals("Scanned(1)", tabs.getTabAt(2).getText().toString());
        // The pager's first child is taken as the All page.
        ViewGroup all = (ViewGroup) ((ViewPager) guests.findViewById(R.id.view_pager)).getChildAt(0);
        RecyclerView list = all.findViewById(R.id.rv_guest_list);
        waitFor(() -> list.getChildCount() == 3);
        String text = screenText(list);
        assertTrue(text, text.contains("TRX1001\nYaw Asante\nyaw@example.com\nRegular x2"));
        assertTrue(text, text.contains("TRX1002\nAbena Ofori\nabena@example.com\nVIP x1\nscanned"));
        // A guest without an e-mail shows a dot in its place.
        assertTrue(text, text.contains("TRX1003\nKwame Addo\n.\nRegular x1"));
        // TRX1004 is not listed for this event.
        assertFalse(text, text.contains("TRX1004"));
        // Searching by number as shown, then by e-mail (a guest without one is passed over); an empty search brings all back.
        SearchView search = all.findViewById(R.id.search_guest);
        search.setQuery("TRX1003", false);
        waitFor(() -> list.getChildCount() == 1 && screenText(list).contains("Kwame Addo"));
        // Upper-case "ABENA@" still finds the lower-case address, so the match ignores case.
        search.setQuery("ABENA@", false);
        waitFor(() -> list.getChildCount() == 1 && screenText(list).contains("TRX1002"));
        search.setQuery("nobody", false);
        // A query matching no guest shows the no-data view instead of rows.
        waitFor(() -> all.findViewById(R.id.txt_no_data).isShown());
        search.setQuery("", false);
        waitFor(() -> list.getChildCount() == 3);
    }

    @Test
    public void freeTicketStaysFreeInTheBuilder() throws Exception {
        // The event's free first ticket is opened in the builder as an edit.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), BuildTicketActivity.class).putExtra("ticket", serverTickets("e2").get(0));
        BuildTicketActivity build = Robolectric.buildActivity(BuildTicketActivity.class, edit).setup().get();
        // Saved without changes.
        build.findViewById(R.id.btn_save_ticket).performClick();
        TicketOption saved = (TicketOption) shadowOf(build).getResultIntent().getSerializableExtra("ticket");
        assertTrue(saved.isFree());
        assertEquals(3, saved.getType());
    }

    @Test
    public void laterPageOfSalesAddsNoneTwice() {
        // The view model is built directly on the application, without any screen.
        EventDetailsViewModel model = new EventDetailsViewModel(RuntimeEnvironment.getApplication());
        model.fetchTransactions("AFB101", 0);
        waitFor(() -> model.transactionList().getValue() != null);
        // Page 1 is asked for only after page 0 has arrived. After answerCalls the list must still
        // hold 3, so rows the later page repeats are not added twice.
        model.fetchTransactions("AFB101", 1);
        answerCalls();
        assertEquals(3, model.transactionList().getValue().size());
    }

    /** A ticket list with these rows, laid out on a screen. */
    static RecyclerView tickets(TicketOptionsRecyclerAdapter adapter) {
        // The builder activity gives the list a themed context and a window to be laid out in.
        BuildTicketActivity host = Robolectric.buildActivity(BuildTicketActivity.class).setup().get();
        RecyclerView list = new RecyclerView(host);
        // With no item animator a removed row goes at once, so the child count drops right after a
        // delete.
        list.setItemAnimator(null);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(adapter);
        // Setting the list as content attaches it so that it lays out its rows.
        host.setContentView(list);
        return list;
    }

    @Test
    public void deletedTicketRowsLeaveTheRest() {
        TicketOptionsRecyclerAdapter adapter = new TicketOptionsRecyclerAdapter(RuntimeEnvironment.getApplication());
        for (String name : new String[]{"Early", "Regular", "Late", "Door"}) {
            TicketOption t = new TicketOption();
            t.setName(name);
            adapter.addOption(t);
        }
        RecyclerView list = tickets(adapter);
        waitFor(() -> list.getChildCount() == 4);
        // Deletes the first row and then a middle one, checking that each delete removes its own
        // row and keeps the rest.
        rowWith(list, "Early").findViewById(R.id.btn_delete_item).performClick();
        waitFor(() -> list.getChildCount() == 3);
        rowWith(list, "Late").findViewById(R.id.btn_delete_item).performClick();
        waitFor(() -> list.getChildCount() == 2);
        // Regular and Door remain, in order, each showing the price text 0.0.
        assertEquals("Regular\n0.0\nDoor\n0.0\n", screenText(list));
    }

    @Test
    public void recycledTicketRowShowsNoEarlierPerks() throws Exception {
        // Wrapped in an ArrayList so the adapter gets a modifiable list; List.of alone is
        // unmodifiable.
        List<TicketOption> options = new ArrayList<>(List.of(serverTickets("e1").get(0), serverTickets("e2").get(0)));
        TicketOptionsRecyclerAdapter adapter = new TicketOptionsRecyclerAdapter(RuntimeEnvironment.getApplication(), options);
        // One holder is built by hand and bound twice, as a recycled row would be.
        TicketOptionsRecyclerAdapter.TicketViewHolder row = adapter.onCreateViewHolder(tickets(adapter), 0);
        adapter.onBindViewHolder(row, 0);
        // Expands the perks of the ticket bound first.
        row.itemView.performClick();
        adapter.onBindViewHolder(row, 1);
        // Bound to another ticket, the same row must show its details hidden again.
        assertEquals(View.GONE, row.itemView.findViewById(R.id.ticket_details).getVisibility());
    }

    @Test
    public void statsPageLeftBehindStopsListening() {
        EventDetails d = open("Afro Beats Night");
        View stats = page(d, EventStatsFragment.class, 2);
        ((ViewPager) d.findViewById(R.id.view_pager_event_details)).setCurrentItem(0, false);
        waitFor(() -> !stats.isAttachedToWindow());
        // Once the stats view is gone, the shared view model's earnings data must have no
        // observers left.
        assertFalse(ViewModelProviders.of(d).get(EventDetailsViewModel.class).earnings().hasObservers());
    }

    @Test
    public void linkReadyAfterTheScreenClosedIsDropped() {
        ActivityController<EventDetails> c = details("Afro Beats Night");
        View info = page(c.get(), EventInfoFragment.class, 1);
        waitFor(() -> screenText(info).contains("AFB101"));
        // Asks for the link, which is only ready later.
        info.findViewById(R.id.txt_copy_event_link).performClick();
        c.pause().stop().destroy();
        // Runs the pending work after destroy. The test passes if the late link does nothing to
        // the closed screen.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
