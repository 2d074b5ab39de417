/*
 * Robolectric tests that drive the event editor against the app's data layer and check every save
 * in two places: on the server through ApiClient (stored) and in the repository copy the details
 * screen reloads from (cached). Most tests log in, tap an event on the home list to capture the
 * Event that the list passes to its details screen, and then build EditEventActivity with an
 * intent shaped like the one the details screen sends. The "component" extra chooses which part is
 * edited. The tests use it as 0 name, 1 description, 2 dates and times, 3 venue and 4 ticket. The
 * main and event fields carry state between helpers, so load must run before edit.
 */
package brimedex.tech.thryll_organiser;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import brimedex.tech.thryll_organiser.accounts_manager.AccountsManager;
import brimedex.tech.thryll_organiser.data.models.events.Event;
import brimedex.tech.thryll_organiser.data.models.events.EventDate;
import brimedex.tech.thryll_organiser.data.models.tickets.TicketOption;
import brimedex.tech.thryll_organiser.data.source.api.ApiClient;
import brimedex.tech.thryll_organiser.data.source.repository.DataRepository;
import brimedex.tech.thryll_organiser.data.source.repository.DataSource;
import brimedex.tech.thryll_organiser.edit_event.EditEventActivity;
import brimedex.tech.thryll_organiser.edit_event.adapters.EventDatesAdapter;
import brimedex.tech.thryll_organiser.event_details.EventDetails;
import brimedex.tech.thryll_organiser.event_details.fragments.EventInfoFragment;
import brimedex.tech.thryll_organiser.home.MainActivity;
import brimedex.tech.thryll_organiser.utils.DateUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Editing an event, opened as the event's details screen opens the editor. */
public class EditEventTest extends AppTest {
    /**
     * Created on the first load of a test and reused by any later load in the same test, as
     * refusals does for its second event.
     */
    private MainActivity main;
    /**
     * The event last captured by load, or swapped for the repository copy in
     * editNameAndDescription; edit builds its intent from this field.
     */
    private Event event;

    /** Home, then the event's row in the list: the event the app loaded, as the list hands it to its details. */
    private Event load(String name) {
        // Only the first call logs in; later calls go back to the same home screen.
        if (main == null) main = home("ama@example.com", "ama12345");
        // The list row may not exist yet, so this waits until a shown TextView carries exactly
        // this name.
        waitFor(() -> find(main.getWindow().getDecorView(), name) != null);
        click(find(main.getWindow().getDecorView(), name));
        // The click starts the details activity, and its "event" extra is kept as the event for
        // edit.
        return event = (Event) shadowOf(main).getNextStartedActivity().getSerializableExtra("event");
    }

    /** The editor as EventInfoFragment.editEvent starts it ("ticket" as its ticket list numbers it). */
    private EditEventActivity edit(int component, int ticket) {
        Intent intent = new Intent().putExtra("event", event).putExtra("component", component);
        // A negative ticket, as the tests pass with -1, sends no ticket extra.
        if (ticket >= 0) {
            TicketOption t = event.getTickets().get(ticket);
            // The index records the ticket's position in the event's list, so edit(4, 0) sends the
            // first ticket with index 0.
            t.setIndex(ticket);
            intent.putExtra("ticket", t);
        }
        // setup() runs the activity through create, start and resume, so its views exist when it
        // is returned.
        return Robolectric.buildActivity(EditEventActivity.class, intent).setup().get();
    }

    /** The event as the server now holds it. */
    private static Event stored() {
        try {
            // A blocking call that returns the first entry of the response's data list.
            return ApiClient.getApi().getEvent("e1").execute().body().getData().get(0);
        } catch (java.io.IOException e) {
            // The IOException is wrapped so that callers and their lambdas need no throws clause.
            throw new RuntimeException(e);
        }
    }

    /** The event the details screen reloads from when the editor closes. */
    private static Event cached() {
        // The one-element array lets the anonymous callback hand its result out.
        Event[] out = new Event[1];
        DataRepository.getInstance().getEvent("e1", AccountsManager.getActiveAccountId(), new DataSource.EventCallback() {
            // Only the first success is kept. out[0] is read as soon as getEvent returns, so a
            // callback that arrives later leaves the result null.
            public void onSuccess(Event e) { if (out[0] == null) out[0] = e; }
            public void onFailed(int code, String reason) { }
        });
        return out[0];
    }

    /**
     * Depth-first search in child order. It returns the first TextView whose text equals the
     * string exactly and which is shown, or null if there is none.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /**
     * Row text views often have no listener of their own, so this climbs to the nearest ancestor
     * that has one and clicks it. It then waits on a condition that is at once true, the same
     * settle step used after dialogs and results.
     */
    static void click(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        waitFor(() -> true);
    }

    /** The items of a list on screen, as shown. */
    private static List<String> items(Activity a, int list) {
        // Reads only the rows that are laid out as children, not every adapter item. Each row must
        // contain txt_item_name.
        List<String> out = new ArrayList<>();
        RecyclerView rv = a.findViewById(list);
        for (int i = 0; i < rv.getChildCount(); i++) out.add(((TextView) rv.getChildAt(i).findViewById(R.id.txt_item_name)).getText().toString());
        return out;
    }

    /**
     * The position is a child index among laid-out rows, which equals the adapter position only
     * while nothing has scrolled.
     */
    private static View item(Activity a, int list, int position, int id) {
        return ((RecyclerView) a.findViewById(list)).getChildAt(position).findViewById(id);
    }

    /**
     * Returns the latest dialog's message. Any non-null label presses the positive button, and the
     * label's text is never read. Null leaves the dialog open.
     */
    private static String confirm(String button) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
        if (button != null) d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        return message;
    }

    /**
     * The pickers are child fragments of the screen held in fragment_holder, looked up by tag.
     * Null means the picker has closed, which is what the time tests wait for.
     */
    private static DialogFragment picker(EditEventActivity a, String tag) {
        Fragment screen = a.getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
        return (DialogFragment) screen.getChildFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void editNameAndDescription() {
        load("Afro Beats Night");
        EditEventActivity a = edit(0, -1);
        assertEquals("Afro Beats Night", ((EditText) a.findViewById(R.id.et_single)).getText().toString());
        // A name of only spaces must be refused with a toast while the editor stays open.
        type(a, R.id.et_single, "  ");
        click(a.findViewById(R.id.btn_save));
        waitForToast("Event name cannot be blank");
        type(a, R.id.et_single, "Afro Beats Weekend");
        click(a.findViewById(R.id.btn_save));
        waitFor(a::isFinishing);
        assertEquals("Afro Beats Weekend", stored().getEventName());
        assertEquals("Afro Beats Weekend", cached().getEventName());

        // The description editor starts from the renamed repository copy. The last check below
        // shows that saving the description did not bring back the old name.
        event = cached();
        EditEventActivity d = edit(1, -1);
        type(d, R.id.et_multiline, "");
        click(d.findViewById(R.id.btn_save));
        waitForToast("Leave a promo message to make the event more interesting");
        type(d, R.id.et_multiline, "Three nights of afrobeats");
        click(d.findViewById(R.id.btn_save));
        waitFor(d::isFinishing);
        assertEquals("Three nights of afrobeats", stored().getDescription());
        assertEquals("Three nights of afrobeats", cached().getDescription());
        assertEquals("Afro Beats Weekend", stored().getEventName());
    }

    @Test
    public void editVenueFromThePlacePicker() {
        load("Afro Beats Night");
        // Component 3 edits the venue through an external place picker.
        EditEventActivity a = edit(3, -1);
        click(a.findViewById(R.id.txt_pick_location));
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        // The picker is built from the exact intent the editor started, so that its result can be
        // matched to that request.
        Activity pick = Robolectric.buildActivity(com.rtchagas.pingplacepicker.PlacePickerActivity.class, request).setup().get();
        ViewGroup content = pick.findViewById(android.R.id.content);
        // The picker's form is the first child of the content view's first child. It holds four
        // text fields (name, address, latitude, longitude) and then a fifth child that submits.
        ViewGroup form = (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        String[] values = {"Accra Sports Stadium", "Liberation Rd, Accra, Ghana", "5.5515", "-0.1917"};
        for (int i = 0; i < 4; i++) ((EditText) form.getChildAt(i)).setText(values[i]);
        form.getChildAt(4).performClick();
        // The picker's result is passed back to the editor by hand through its shadow.
        shadowOf(a).receiveResult(request, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        waitFor(() -> true);
        assertEquals("Accra Sports Stadium", ((TextView) a.findViewById(R.id.txt_venue_name)).getText().toString());
        assertEquals("Liberation Rd, Accra, Ghana", ((TextView) a.findViewById(R.id.txt_venue_address)).getText().toString());
        click(a.findViewById(R.id.btn_save));
        waitFor(a::isFinishing);
        Event e = stored();
        assertEquals("Accra Sports Stadium", e.getVenue());
        // The city is expected to be taken from the address and is compared after trimming.
        assertEquals("Accra", e.getCity().trim());
        assertEquals(5.5515, e.getLatitude(), 1e-9);
        assertEquals(-0.1917, e.getLongitude(), 1e-9);
        assertEquals("Accra Sports Stadium", cached().getVenue());
    }

    @Test
    public void editDatesAndTimes() {
        load("Afro Beats Night");
        EditEventActivity a = edit(2, -1);
        List<EventDate> dates = event.getEventdates();
        // The dates list shows the event's two dates, and the times list shows the two times of
        // the selected first date.
        assertEquals(2, items(a, R.id.rv_event_dates).size());
        assertEquals(2, items(a, R.id.rv_event_times).size());

        // a time for the first date
        click(a.findViewById(R.id.txt_add_time));
        TimePicker tp = picker(a, "timepicker").requireView().findViewById(R.id.time_picker);
        tp.setHour(23);
        tp.setMinute(15);
        click(picker(a, "timepicker").requireView().findViewById(R.id.btn_save));
        // The expected time is the first date merged with 23:15, and it is checked on the server
        // and as formatted in the list.
        long late = DateUtils.MergeDateTime(dates.get(0).getDate(), 23, 15).getTime();
        waitFor(() -> picker(a, "timepicker") == null);
        assertTrue(stored().getEventdates().get(0).getTimes().contains(late));
        assertTrue(items(a, R.id.rv_event_times).contains(DateUtils.FormatDateToTime(late)));

        // a new date, then its first time
        click(a.findViewById(R.id.txt_add_date));
        DialogFragment dp = picker(a, "datepicker");
        assertTrue("date picker stays open", dp != null && dp.isAdded());
        ((DatePicker) dp.requireView().findViewById(R.id.date_picker)).updateDate(2027, 5, 20);
        click(dp.requireView().findViewById(R.id.btn_save));
        long day = DateUtils.getDateMs(2027, 6, 20);
        assertEquals(3, items(a, R.id.rv_event_dates).size());
        assertTrue(items(a, R.id.rv_event_dates).contains(DateUtils.FormatDate(day)));
        // The new date is selected after it is added, so this time goes to it. The server
        // therefore shows it as the third date with one time at 19:00.
        click(a.findViewById(R.id.txt_add_time));
        tp = picker(a, "timepicker").requireView().findViewById(R.id.time_picker);
        tp.setHour(19);
        tp.setMinute(0);
        click(picker(a, "timepicker").requireView().findViewById(R.id.btn_save));
        waitFor(() -> picker(a, "timepicker") == null);
        EventDate added = stored().getEventdates().get(2);
        assertEquals(day, added.getDate());
        assertEquals(List.of(DateUtils.MergeDateTime(day, 19, 0).getTime()), added.getTimes());

        // remove a time of the first date, then the new date
        click(item(a, R.id.rv_event_dates, 0, R.id.btn_item_name));
        click(item(a, R.id.rv_event_times, 0, R.id.btn_delete_item));
        assertTrue(confirm("Continue").startsWith("Are you sure you want to remove this time?"));
        // The first date had two times plus the 23:15 added above, so removing one leaves two.
        waitFor(() -> stored().getEventdates().get(0).getTimes().size() == 2);
        // Row 2 is the date added in this test.
        click(item(a, R.id.rv_event_dates, 2, R.id.btn_delete_item));
        assertTrue(confirm("Continue").startsWith("Are you sure you want to remove this date?"));
        waitFor(() -> items(a, R.id.rv_event_dates).size() == 2);
        assertEquals(2, stored().getEventdates().size());
        assertEquals(2, cached().getEventdates().size());
    }

    @Test
    public void changeTicketNameAndPrice() {
        // A ticket with perks opens its editor by a long press on its row.
        EventDetails d = EventDetailsTest.open("Afro Beats Night");
        // The VIP ticket is opened for editing by a long press on its row in the details screen's
        // info page.
        View info = EventDetailsTest.page(d, EventInfoFragment.class, 1);
        waitFor(() -> EventDetailsTest.rowWith(info, "VIP") != null);
        EventDetailsTest.rowWith(info, "VIP").performLongClick();
        EditEventActivity a = next(d, EditEventActivity.class);
        assertEquals("VIP", ((EditText) a.findViewById(R.id.et_ticket_name)).getText().toString());
        type(a, R.id.et_ticket_name, "VIP Lounge");
        type(a, R.id.et_ticket_price, "175");
        click(a.findViewById(R.id.btn_save));
        waitFor(a::isFinishing);
        // VIP is the event's second ticket, at index 1.
        TicketOption t = stored().getTickets().get(1);
        assertEquals("VIP Lounge", t.getName());
        assertEquals(175.0, t.getPrice(), 0);
        assertEquals("VIP Lounge", cached().getTickets().get(1).getName());
    }

    @Test
    public void deleteTicketAfterConfirming() {
        load("Afro Beats Night");
        // Deletes the first ticket, which leaves VIP as the only one.
        EditEventActivity a = edit(4, 0);
        click(a.findViewById(R.id.txt_delete_ticket));
        assertTrue(confirm("Yes").startsWith("Are you sure you want to delete this ticket?"));
        waitFor(a::isFinishing);
        assertEquals(1, stored().getTickets().size());
        assertEquals("VIP", cached().getTickets().get(0).getName());
    }

    @Test
    public void addStockForOneDateAndTime() throws Exception {
        load("Afro Beats Night");
        EditEventActivity a = edit(4, 0);
        click(a.findViewById(R.id.txt_quantities));
        EventDate first = event.getEventdates().get(0);
        // The slot identifier joins the event code, the ticket name, the first date and that
        // date's first time, and is compared with getIdentifier on the server's quantity list.
        String slot = "AFB101-Regular-" + first.getDate() + "-" + first.getTimes().get(0);
        int left = ticketsLeft(slot);
        TextView shown = a.findViewById(R.id.txt_tickets_left);
        // Waits until the editor shows the same count that the server reports.
        waitFor(() -> String.valueOf(left).equals(shown.getText().toString()));
        // Three presses raise the count, so after saving both the screen and the server should
        // show left + 3.
        for (int i = 0; i < 3; i++) click(a.findViewById(R.id.btn_increase));
        click(a.findViewById(R.id.btn_save));
        waitFor(() -> String.valueOf(left + 3).equals(shown.getText().toString()));
        assertEquals(left + 3, ticketsLeft(slot));
    }

    /** A date list laid out while still empty, then given the event's dates. */
    @Test
    public void datesGivenAfterTheListWasShownSelectTheFirst() {
        load("Afro Beats Night");
        EditEventActivity a = edit(2, -1);
        List<EventDate> picked = new ArrayList<>();
        // A new adapter set on the list, replacing the editor's own, to test a list laid out
        // before any dates arrive.
        EventDatesAdapter dates = new EventDatesAdapter(a, false);
        dates.setListener(new EventDatesAdapter.ActionListener() {
            public void onDelete(EventDate date) { }
            public void onSelected(EventDate date) { picked.add(date); }
        });
        RecyclerView list = a.findViewById(R.id.rv_event_dates);
        list.setAdapter(dates);
        // The empty list is laid out first, and only then are the dates supplied.
        waitFor(() -> !list.isLayoutRequested());
        dates.setEventDates(event.getEventdates());
        waitFor(() -> list.getChildCount() == 2);
        // Handing over the dates must select one, and the last selection must be the first date.
        assertFalse("no date selected", picked.isEmpty());
        assertEquals(event.getEventdates().get(0).getDate(), picked.get(picked.size() - 1).getDate());
    }

    /**
     * Returns -1 when no quantity entry has this identifier.
     */
    private static int ticketsLeft(String identifier) throws Exception {
        for (TicketOption o : ApiClient.getApi().getTicketQuantities("AFB101").execute().body().getData())
            if (identifier.equals(o.getIdentifier())) return o.getQuantity();
        return -1;
    }

    @Test
    public void refusals() {
        // the server's refusal is shown and the ticket can be saved again
        load("Afro Beats Night");
        EditEventActivity a = edit(4, 0);
        // The first ticket is renamed to the existing VIP name, which the server refuses.
        type(a, R.id.et_ticket_name, "VIP");
        click(a.findViewById(R.id.btn_save));
        waitForToast("A ticket with this name already exists");
        assertFalse(a.isFinishing());
        // After a refusal the save button must be enabled again, so the ticket can be saved once
        // more.
        assertTrue(a.findViewById(R.id.btn_save).isEnabled());
        // a price that is not a number is refused on the spot
        type(a, R.id.et_ticket_price, ".");
        click(a.findViewById(R.id.btn_save));
        waitForToast("Please give a valid price");
        assertFalse(a.isFinishing());

        // the last date, or its last time, can't be removed
        load("Startup Mixer");
        EditEventActivity d = edit(2, -1);
        click(item(d, R.id.rv_event_times, 0, R.id.btn_delete_item));
        // With a null label the confirm helper only reads the message and leaves the dialog open.
        assertTrue(confirm(null).startsWith("Your event needs to have at least one date"));
        click(item(d, R.id.rv_event_dates, 0, R.id.btn_delete_item));
        assertTrue(confirm(null).startsWith("Your event needs to have at least one date"));
        // The refusal must leave the date list unchanged with its one date.
        assertEquals(1, items(d, R.id.rv_event_dates).size());
    }
}
