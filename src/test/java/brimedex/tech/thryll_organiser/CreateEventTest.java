/*
 * Drives the event-creation wizard the way a user does. Each test logs in to the home screen,
 * presses add, and walks the ViewPager2 steps by page index. Helpers find each step's fragment by
 * its "f" tag and answer the wizard's for-result requests (image picker, place picker, ticket
 * builder) with prepared intents. The checks read toasts, screen text, the wizard-scoped
 * CreateEventViewModel and the event the server stores. settle moves the main looper's clock
 * forward in 100 ms steps until a condition holds. This lets delayed UI work and server answers
 * arrive before the next step.
 */
package brimedex.tech.thryll_organiser;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.esafirm.imagepicker.model.Image;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.rtchagas.pingplacepicker.PlacePickerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import brimedex.tech.thryll_organiser.add_ticket.BuildTicketActivity;
import brimedex.tech.thryll_organiser.create_event.CreateEvent;
import brimedex.tech.thryll_organiser.create_event.CreateEventViewModel;
import brimedex.tech.thryll_organiser.create_event.MediaUploadViewModel;
import brimedex.tech.thryll_organiser.data.models.events.Event2;
import brimedex.tech.thryll_organiser.data.models.events.EventDate;
import brimedex.tech.thryll_organiser.data.models.tickets.TicketOption;
import brimedex.tech.thryll_organiser.data.source.repository.DataRepository;
import brimedex.tech.thryll_organiser.home.MainActivity;

import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CreateEventTest extends AppTest {
    /**
     * Content written into every file the image picker returns. The tests only check that uploads
     * of these files succeed and that the server's derived copies can be fetched back.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mPIkp6FFTEMLQkA/V1HwaOKzf8AAAAASUVORK5CYII=");
    /**
     * Set by open() and used by every helper; AppTest resets the app before each test, so each
     * test reopens both.
     */
    private MainActivity main;
    private CreateEvent wizard;

    @Test
    public void stepOneChecksItsFieldsAndUploadsImages() throws Exception {
        // Each press of Next reports only the first missing field, in the order name, description,
        // category, so the test fills them one at a time.
        open();
        click(0, R.id.btn_next);
        assertToast("Every event needs a name");
        type(0, R.id.event_title, "Jazz Night");
        click(0, R.id.btn_next);
        assertToast("Tell people what to expect");
        type(0, R.id.et_event_desc, "Live jazz all night");
        click(0, R.id.btn_next);
        assertToast("Select a category for your event");
        ((Spinner) view(0, R.id.spinner_event_category)).setSelection(3);

        View next = view(0, R.id.btn_next), placeholder = view(0, R.id.placeholder);
        // Picking images through the placeholder hides it and starts one upload per picked file.
        pickImages(placeholder, "a.png", "b.png");
        assertEquals(View.GONE, placeholder.getVisibility());
        // Next is refused while any upload is still running.
        next.performClick();
        assertToast("Please wait till all images are uploaded.");
        // The upload model belongs to the step-one fragment, not the wizard, so page(0) is its
        // owner.
        MediaUploadViewModel uploads = ViewModelProviders.of(page(0)).get(MediaUploadViewModel.class);
        // Status 1 marks a finished upload; settle keeps advancing the clock until both report it.
        settle(() -> uploaded(uploads, 0) && uploaded(uploads, 1));
        // A finished tile hides its progress indicator as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, tile(0).findViewById(R.id.upload_progress).getVisibility());

        // Removing a's tile leaves b's in its place; cancelling that one stops b.
        tile(0).findViewById(R.id.delete).performClick();
        // After a's tile is deleted the count drops to 1, and b's upload moves to index 0.
        settle(() -> uploads.uploadCount().getValue() == 1);
        tile(0).findViewById(R.id.cancel_upload).performClick();
        // Cancelling sets status -1, which Next treats as a failed upload and answers with the
        // retry toast.
        assertEquals(-1, (int) uploads.getUpload(0).getStatus().getValue());
        assertTrue(uploads.getUpload(0).getFilePath().endsWith("b.png"));
        click(0, R.id.btn_next);
        assertToast("Some image(s) failed to upload. Please retry");

        // A removed image stays removed when more are picked.
        pickImages(view(0, R.id.btn_add_image), "c.png");
        // A count of 2 means only b and c are held; if a had returned, it would be 3.
        assertEquals(2, (int) uploads.uploadCount().getValue());
        tile(0).findViewById(R.id.delete).performClick();
        // Deleting b's tile at index 0 leaves c as the only upload, and it must finish.
        settle(() -> uploads.uploadCount().getValue() == 1 && uploaded(uploads, 0));
        assertTrue(uploads.getUpload(0).getFilePath().endsWith("c.png"));

        click(0, R.id.btn_next);
        // Next passes only once every held upload has status 1; the pager then moves to page 1.
        settle(() -> pager().getCurrentItem() == 1);
        Event2 event = model().getEvent().getValue();
        assertEquals("Jazz Night", event.getEventName());
        // Spinner selection 3 is stored as event type number 2.
        assertEquals(2, (int) event.getEventTypeNum());
        assertEquals(1, event.getEventimage().size());
        // Each kept image yields three server URLs (image, icon and preview), and each must return
        // a non-empty body.
        for (String url : List.of(event.getEventimage().get(0), event.getIcon().get(0), event.getPreview().get(0)))
            assertTrue(fetch(url).length > 0);
    }

    @Test
    public void stepTwoTakesTheVenueAndTheTimesOfEachDate() throws Exception {
        open();
        stepOne();
        // Next is refused until a place is picked, and then until every selected date has at least
        // one time.
        click(1, R.id.btn_next);
        assertToast("Please select location of event.");
        pickPlace();
        assertEquals("Jazz Club", text(view(1, R.id.txt_venue_name)));
        assertTrue(view(1, R.id.txt_venue_name).isEnabled());
        assertEquals("5 Oxford St, Osu, Accra", text(view(1, R.id.txt_venue_address)));
        // Three days are selected with no times yet, so Next gives the times toast.
        tapDay(10);
        tapDay(11);
        tapDay(12);
        click(1, R.id.btn_next);
        assertToast("Please make sure every date has valid times.");

        addTime(0, 19, 30);
        addTime(0, 21, 0);
        // Copying fills row 1 with row 0's two times, 7:30 PM and 9:00 PM.
        row(1).findViewById(R.id.copy_previous).performClick();
        // Copying again adds no time that the date already has.
        row(1).findViewById(R.id.copy_previous).performClick();
        ((RecyclerView) row(0).findViewById(R.id.added_times_rv)).getChildAt(1).findViewById(R.id.btn_delete_item).performClick();
        // Removing the 12th's row leaves two rows; settle waits for the list to redraw.
        row(2).findViewById(R.id.delete_date).performClick();
        settle(() -> ((RecyclerView) view(1, R.id.selected_dates_rv)).getChildCount() == 2);
        // 9:00 PM is still shown through row 1's copy, after row 0's own 9:00 PM was deleted
        // above, so a copied list is separate from its source.
        assertTrue(screenText(page(1).requireView()).contains("9:00 PM"));

        click(1, R.id.btn_next);
        settle(() -> pager().getCurrentItem() == 2);
        Event2 event = model().getEvent().getValue();
        assertEquals("Jazz Club", event.getVenue());
        // The city is the address's second comma-separated part, with its leading space kept: "5
        // Oxford St, Osu, Accra" gives " Osu".
        assertEquals(" Osu", event.getCity());
        assertEquals(5.55, event.getLatitude(), 0);
        List<EventDate> dates = event.getEventDates();
        assertEquals(2, dates.size());
        // Times are full epoch values on their own date: the 10th kept only 7:30 PM, and the 11th
        // has both copied times.
        assertEquals(List.of(at(10, 19, 30)), dates.get(0).getTimes());
        assertEquals(List.of(at(11, 19, 30), at(11, 21, 0)), dates.get(1).getTimes());
    }

    @Test
    public void eventsAndDatesThatAreEqualAreOneInASet() {
        // Events with the same _id are equal whatever their names, and a new event without an id
        // differs from a saved one.
        Event2 built = new Event2(), saved = new Event2(), renamed = new Event2();
        saved.set_id("e9");
        renamed.set_id("e9");
        renamed.setEventName("Renamed");
        assertFalse(saved.equals(built));
        assertEquals(1, new HashSet<>(List.of(saved, renamed)).size());
        // Dates sharing id "d1" are equal despite different days and times; dates without an id
        // are equal by day alone, since 5 and 6 differ only in times.
        assertEquals(1, new HashSet<>(List.of(new EventDate(1L, List.of(5L), "d1"), new EventDate(2L, null, "d1"))).size());
        assertEquals(1, new HashSet<>(List.of(new EventDate(1L, List.of(5L)), new EventDate(1L, List.of(6L)))).size());
    }

    @Test
    public void ticketBuilderChecksItsInputsAndReturnsTheOptionWithPerks() throws Exception {
        toStepThree();
        BuildTicketActivity builder = ticketBuilder();
        // Saving an empty ticket and saving an empty perk both give the same fill-all toast.
        builder.findViewById(R.id.btn_save_ticket).performClick();
        assertToast("Please fill all fields");
        builder.findViewById(R.id.btn_save_perk).performClick();
        assertToast("Please fill all fields");
        perk(builder, "Front row", "Seats by the stage");
        perk(builder, "Drinks", "Two free drinks");
        ListView perks = builder.findViewById(R.id.list_view_perks);
        // Both perks are listed; deleting the first leaves only "Drinks", which the returned
        // option carries.
        settle(() -> perks.getChildCount() == 2);
        perks.getChildAt(0).findViewById(R.id.delete_perk).performClick();
        settle(() -> perks.getChildCount() == 1);

        CheckBox free = builder.findViewById(R.id.checkbox_free_ticket);
        // Ticking free hides the price field and relabels quantity as an attendance limit;
        // unticking restores the label.
        free.performClick();
        assertEquals(View.GONE, builder.findViewById(R.id.edit_price).getVisibility());
        assertEquals("* Attendance Limit", text(builder.findViewById(R.id.label_quantity)));
        free.performClick();
        assertEquals("* Quantity", text(builder.findViewById(R.id.label_quantity)));
        set(builder, R.id.edit_name, "VIP");
        set(builder, R.id.edit_quantity, "20");
        set(builder, R.id.edit_price, "abc");
        // A non-numeric price is refused with the validity toast, and the builder stays open.
        builder.findViewById(R.id.btn_save_ticket).performClick();
        assertToast("Please make sure all inputs are valid");
        set(builder, R.id.edit_price, "150");
        // A valid save finishes the builder, and returnTicket hands its result to the wizard.
        builder.findViewById(R.id.btn_save_ticket).performClick();

        TicketOption option = returnTicket(builder);
        // A paid ticket comes back with type 1.
        assertEquals(1, option.getType());
        assertEquals(1, option.getPerks().size());
        assertEquals("Drinks", option.getPerks().get(0).getTitle());
        String text = screenText(page(2).requireView());
        // Price 150 is listed as "150.0", a decimal number's text.
        assertTrue(text, text.contains("VIP") && text.contains("150.0"));
    }

    @Test
    public void publishingStoresTheEventAndListsItAtHome() throws Exception {
        toStepThree();
        // Publishing without a ticket is refused.
        click(2, R.id.btn_next);
        assertToast("Create some tickets for your audience");
        addTicket("Regular");
        click(2, R.id.btn_next);
        // Page 3 appears only after the server has accepted the event.
        settle(() -> pager().getCurrentItem() == 3);
        assertTrue(screenText(page(3).requireView()).contains("Your event has been created"));
        // The server's copy has the code of the event the model received back, status 0, the
        // ticket and the venue.
        JsonObject stored = stored("Jazz Night");
        assertEquals(model().getCreatedEvent().getValue().getEventCode(), stored.get("eventCode").getAsString());
        assertEquals(0, stored.get("eventStatus").getAsInt());
        assertEquals("Regular", stored.getAsJsonArray("tickets").get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("Jazz Club", stored.get("venue").getAsString());

        // The done page copies the event's link and opens the share sheet.
        click(3, R.id.btn_copy_link);
        waitForToast("Link copied to clipboard");
        // The copied text is a link whose "link" query parameter is the event's page address
        // ending in its code.
        assertEquals("https://www.app.example/event?eventCode=" + stored.get("eventCode").getAsString(),
                Uri.parse(EventDetailsTest.clipboard()).getQueryParameter("link"));
        click(3, R.id.btn_share);
        // Share opens a dialog that holds the app's own intent chooser list.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.intent_chooser_rv) != null);

        click(3, R.id.btn_done);
        // Done finishes the wizard and returns to home.
        assertTrue(wizard.isFinishing());
        // Home comes back to the front and lists the new event, with no pull to refresh.
        homeScreen.pause().stop().restart().resume();
        // With day null, dayView returns the first RecyclerView inside home's pager, which is the
        // list checked here for the new event.
        RecyclerView live = (RecyclerView) dayView(main.findViewById(R.id.view_pager), null);
        // Scrolling to the last item binds the newest row, so its text enters the view tree that
        // screenText reads.
        live.scrollToPosition(live.getAdapter().getItemCount() - 1);
        settle(() -> screenText(live).contains("Jazz Night"));
    }

    @Test
    public void freeInviteOnlyEventPublishesAfterARefusalWithNoEventsCached() throws Exception {
        toStepThree();
        addTicket("VIP");
        // "VIP" and "vip" count as the same name, so Next is refused with a toast while staying
        // enabled on page 2.
        addTicket("vip");
        click(2, R.id.btn_next);
        waitForToast("Each ticket needs its own name");
        assertTrue(view(2, R.id.btn_next).isEnabled());
        assertEquals(2, pager().getCurrentItem());

        // Free entry shows its description and hides the ticket section.
        click(2, R.id.rb_event_entry_free);
        assertEquals(wizard.getString(R.string.free_event_description), text(view(2, R.id.txt_event_entry_description)));
        assertEquals(View.GONE, view(2, R.id.view_tickets).getVisibility());
        // Invite-only access forces free entry: the free button is checked and disabled.
        click(2, R.id.rb_event_access_invites);
        assertTrue(((RadioButton) view(2, R.id.rb_event_entry_free)).isChecked());
        assertFalse(view(2, R.id.rb_event_entry_free).isEnabled());
        // As when the wizard was opened before the organisation's events had loaded.
        DataRepository.destroyInstance();
        // Publishing must still succeed after the repository is discarded.
        click(2, R.id.btn_next);
        settle(() -> pager().getCurrentItem() == 3);
        // Invite-only is stored as access level 1.
        assertEquals(1, (int) model().getEvent().getValue().getAccessLevel());
        JsonObject stored = stored("Jazz Night");
        assertTrue(stored.get("isFree").getAsBoolean());
        // A free event is stored without a tickets field, although two tickets were added before.
        assertFalse(stored.has("tickets"));
    }

    /** A step's view is destroyed and made again while the step lives on, as off the back stack. */
    @Test
    public void stepsLetGoOfAViewThatIsGoneAndKeepTheirPicksInTheNextOne() throws Exception {
        open();
        stepOne();
        FragmentManager steps = wizard.getSupportFragmentManager();
        // Detaching step one destroys its view; the shared image list must then have no observers,
        // so step one's observation ends with its view.
        steps.beginTransaction().detach(page(0)).commitNow();
        assertFalse(model().selectedImages().hasObservers());

        pickPlace();
        tapDay(10);
        addTime(0, 19, 30);
        Fragment two = page(1);
        steps.beginTransaction().detach(two).commitNow();
        // Step two's view is rebuilt, yet the picked place, day and time must reach the event
        // unchanged.
        steps.beginTransaction().attach(two).commitNow();
        click(1, R.id.btn_next);
        settle(() -> pager().getCurrentItem() == 2);
        List<EventDate> dates = model().getEvent().getValue().getEventDates();
        assertEquals(1, dates.size());
        assertEquals(List.of(at(10, 19, 30)), dates.get(0).getTimes());
    }

    /** Home of Ama's organisation, then the events page's add button. */
    private void open() {
        // home() walks splash, login and accounts to the home screen of the account logged in
        // here.
        main = home("ama@example.com", "ama12345");
        main.findViewById(R.id.add_event_fab).performClick();
        // next asserts that the add button started CreateEvent, then builds it.
        wizard = next(main, CreateEvent.class);
    }

    private ViewPager2 pager() {
        // The pager's current item is the index of the shown step.
        return wizard.findViewById(R.id.vp_event_sections);
    }

    /** The wizard's step at that page. */
    private Fragment page(int i) {
        FragmentManager steps = wizard.getSupportFragmentManager();
        // ViewPager2's FragmentStateAdapter tags each page's fragment "f" plus its item id, which
        // is the position by default. A page that has not been created yet is waited for.
        if (steps.findFragmentByTag("f" + i) == null) settle(() -> steps.findFragmentByTag("f" + i) != null);
        return steps.findFragmentByTag("f" + i);
    }

    private View view(int page, int id) {
        // requireView throws if the step's view has been destroyed.
        return page(page).requireView().findViewById(id);
    }

    private void click(int page, int id) {
        view(page, id).performClick();
    }

    private void type(int page, int id, String text) {
        ((TextView) view(page, id)).setText(text);
    }

    private View tile(int i) {
        // ViewPager2 keeps its pages in an inner RecyclerView as its first child, so the image
        // tiles are that recycler's item views.
        RecyclerView tiles = (RecyclerView) ((ViewGroup) view(0, R.id.vp_event_images)).getChildAt(0);
        // Tiles are bound on a later layout pass, so the helper waits for position i's holder.
        settle(() -> tiles.findViewHolderForAdapterPosition(i) != null);
        return tiles.findViewHolderForAdapterPosition(i).itemView;
    }

    private CreateEventViewModel model() {
        // The model is scoped to the wizard activity, so every step and this test see the same
        // instance.
        return ViewModelProviders.of(wizard).get(CreateEventViewModel.class);
    }

    /** The screen that the wizard started last for a result answers it, as the system hands it on. */
    private Intent answer(Intent data) {
        // Takes the latest for-result request off the queue and delivers RESULT_OK with data to
        // the wizard. The request is returned so callers can check which screen was asked.
        Intent asked = shadowOf(wizard).getNextStartedActivityForResult().intent;
        shadowOf(wizard).receiveResult(asked, Activity.RESULT_OK, data);
        return asked;
    }

    /** The image picker answers with image files of the given names. */
    private void pickImages(View button, String... names) throws Exception {
        button.performClick();
        ArrayList<Image> images = new ArrayList<>();
        for (String name : names) {
            // Files go into the wizard's cache folder, so tests can later match each upload's path
            // with endsWith on the name.
            File file = new File(wizard.getCacheDir(), name);
            Files.write(file.toPath(), PNG);
            images.add(new Image(name, file.getPath()));
        }
        // The picker's answer is the list of Image entries under "picker_images", one per name.
        answer(new Intent().putParcelableArrayListExtra("picker_images", images));
    }

    /** Step 1 filled in with one uploaded image. */
    private void stepOne() throws Exception {
        type(0, R.id.event_title, "Jazz Night");
        type(0, R.id.et_event_desc, "Live jazz all night");
        ((Spinner) view(0, R.id.spinner_event_category)).setSelection(3);
        pickImages(view(0, R.id.placeholder), "a.png");
        MediaUploadViewModel uploads = ViewModelProviders.of(page(0)).get(MediaUploadViewModel.class);
        // Next refuses pending uploads, so this waits for status 1 before pressing it.
        settle(() -> uploaded(uploads, 0));
        click(0, R.id.btn_next);
        settle(() -> pager().getCurrentItem() == 1);
    }

    /** Steps 1 and 2 done, the event on the 10th at 7:30 PM. */
    private void toStepThree() throws Exception {
        open();
        stepOne();
        pickPlace();
        tapDay(10);
        addTime(0, 19, 30);
        click(1, R.id.btn_next);
        settle(() -> pager().getCurrentItem() == 2);
    }

    /** The place picker answers with a typed-in place. */
    private void pickPlace() {
        click(1, R.id.txt_pick_location);
        Place place = new Place("Jazz Club", "5 Oxford St, Osu, Accra", new LatLng(5.55, -0.18));
        // The place is returned under "extra_place"; the assert checks that the request went to
        // PlacePickerActivity.
        assertEquals(PlacePickerActivity.class.getName(), answer(new Intent().putExtra("extra_place", place)).getComponent().getClassName());
    }

    /** Taps a day of the month the calendar shows. */
    private void tapDay(int day) {
        // The calendar draws its day cells later, so the helper waits until the cell exists.
        settle(() -> dayView(view(1, R.id.calendar), String.valueOf(day)) != null);
        dayView(view(1, R.id.calendar), String.valueOf(day)).performClick();
    }

    /** The shown day of that number, or with day null the first list. */
    private static View dayView(View v, String day) {
        // Day cells are CheckedTextViews. The visible-rect test skips a cell with the same number
        // that is laid out off screen.
        if (day == null ? v instanceof RecyclerView : v instanceof CheckedTextView && ((CheckedTextView) v).getText().toString().equals(day) && v.getGlobalVisibleRect(new Rect())) return v;
        // The search is depth-first in child order, and the first match wins.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = dayView(((ViewGroup) v).getChildAt(i), day);
            if (found != null) return found;
        }
        return null;
    }

    private View row(int i) {
        RecyclerView dates = (RecyclerView) view(1, R.id.selected_dates_rv);
        // Date rows are bound later, so the helper waits for row i's holder.
        settle(() -> dates.findViewHolderForAdapterPosition(i) != null);
        return dates.findViewHolderForAdapterPosition(i).itemView;
    }

    private void addTime(int row, int hour, int minute) {
        row(row).findViewById(R.id.add_time).performClick();
        // The add button shows a TimePickerDialog. Setting the time and pressing OK delivers it
        // the same way a user's choice is delivered.
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The epoch time of this month's given day at the given time. */
    private long at(int day, int hour, int minute) {
        CalendarDay month = ((MaterialCalendarView) view(1, R.id.calendar)).getCurrentDate();
        Calendar c = Calendar.getInstance();
        c.clear();
        // clear() zeroes seconds and milliseconds, so the 10th at 19, 30 equals the value a picked
        // 7:30 PM gives on that day.
        c.set(month.getYear(), month.getMonth(), day, hour, minute);
        return c.getTimeInMillis();
    }

    private static boolean uploaded(MediaUploadViewModel uploads, int i) {
        // Comparing from Integer.valueOf(1) treats a status with no value yet (null) as not
        // uploaded.
        return Integer.valueOf(1).equals(uploads.getUpload(i).getStatus().getValue());
    }

    /** Step 3's add button opens the ticket builder. */
    private BuildTicketActivity ticketBuilder() {
        click(2, R.id.btn_add_ticket);
        // Peeking leaves the request queued, so answer() in returnTicket can take it later.
        Intent intent = shadowOf(wizard).peekNextStartedActivityForResult().intent;
        assertEquals(BuildTicketActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(BuildTicketActivity.class, intent).setup().get();
    }

    private void perk(BuildTicketActivity builder, String title, String details) {
        set(builder, R.id.edit_perk_title, title);
        set(builder, R.id.edit_perk_details, details);
        builder.findViewById(R.id.btn_save_perk).performClick();
    }

    private TicketOption returnTicket(BuildTicketActivity builder) {
        assertTrue(builder.isFinishing());
        // The builder's result intent is delivered to the wizard as the answer to the request
        // peeked in ticketBuilder.
        assertEquals(Activity.RESULT_OK, shadowOf(builder).getResultCode());
        answer(shadowOf(builder).getResultIntent());
        // One settle round runs the looper and moves the clock 100 ms so the wizard applies the
        // result.
        settle(() -> true);
        return (TicketOption) shadowOf(builder).getResultIntent().getSerializableExtra("ticket");
    }

    private void addTicket(String name) {
        BuildTicketActivity builder = ticketBuilder();
        set(builder, R.id.edit_name, name);
        set(builder, R.id.edit_quantity, "100");
        set(builder, R.id.edit_price, "50");
        builder.findViewById(R.id.btn_save_ticket).performClick();
        returnTicket(builder);
    }

    /** Organisation a1's event of that name as the server holds it. */
    private JsonObject stored(String name) throws Exception {
        // Reads organisation a1's events straight from the server over HTTP, without the app, from
        // the "data" array.
        String json = new String(fetch(wizard.getString(R.string.api_base_url) + "v1.5/events/eventbyeventaccountid/a1"), UTF_8);
        for (JsonElement e : JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("data"))
            if (name.equals(e.getAsJsonObject().get("eventName").getAsString())) return e.getAsJsonObject();
        throw new AssertionError(name + " not stored: " + json);
    }

    private static byte[] fetch(String url) throws Exception {
        // A blocking GET that reads the whole body; an error status throws, which fails the test.
        return new java.net.URL(url).openStream().readAllBytes();
    }

    private static void set(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static void assertToast(String text) {
        // Only the latest toast is compared, so an earlier toast overwritten by a later one is not
        // seen.
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }


    /** Lets the main looper run, its clock moving on, until the condition holds. */
    private static void settle(BooleanSupplier condition) {
        waitFor(() -> {
            // waitFor's ten-second limit counts wall-clock time, while this advance moves only the
            // looper's clock, so delayed posts run within one round.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }
}
