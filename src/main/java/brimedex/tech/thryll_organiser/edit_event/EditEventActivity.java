/*
 * Hosts one editing screen for an event, chosen by the "component" int extra. The choices are the
 * name, description, date, venue, ticket detail and ticket quantity fragments. onCreate reads the
 * event and ticket option from the intent, stores the event in an activity-scoped
 * EditEventViewModel and calls showScreen. showScreen swaps the chosen fragment into
 * fragment_holder and adds it to the back stack. The venue flow goes through showPlacePicker and
 * onActivityResult with request code 101, which write the picked place or an error into that same
 * view model.
 */
package brimedex.tech.thryll_organiser.edit_event;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.libraries.places.api.model.Place;
import com.rtchagas.pingplacepicker.PingPlacePicker;

import brimedex.tech.thryll_organiser.R;
import brimedex.tech.thryll_organiser.data.models.events.Event;
import brimedex.tech.thryll_organiser.data.models.tickets.TicketOption;
import brimedex.tech.thryll_organiser.edit_event.fragments.EditEventDatesFragment;
import brimedex.tech.thryll_organiser.edit_event.fragments.EditEventTextFragment;
import brimedex.tech.thryll_organiser.edit_event.fragments.EditEventVenueFragment;
import brimedex.tech.thryll_organiser.edit_event.fragments.EditTicketDetailsFragment;
import brimedex.tech.thryll_organiser.edit_event.fragments.EditTicketQuantityFragment;

public class EditEventActivity extends AppCompatActivity {

    private final String TAG = EditEventActivity.class.getSimpleName();

    private FragmentManager manager;
    private FragmentTransaction transaction;
    /**
     * Scoped to this activity, so fragments that request it with the activity as owner get this
     * same instance.
     */
    private EditEventViewModel mEditViewModel;

    int componentToEdit;
    TextView title;
    Event targetEvent;
    /**
     * getSerializableExtra returns null when the extra is absent, in which case the ticket
     * fragments are created with null.
     */
    TicketOption ticketOption;

    EditEventTextFragment editTextFragment;
    EditEventDatesFragment editDatesFragment;
    EditEventVenueFragment editVenueFragment;
    EditTicketDetailsFragment editTicketDetailsFragment;
    EditTicketQuantityFragment editTicketQuantityFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_event);
        //Setup toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(null);
        //Instantiate view model
        mEditViewModel = ViewModelProviders.of(this).get(EditEventViewModel.class);
        //Get views
        title = findViewById(R.id.title);
        manager = getSupportFragmentManager();
        //Get extras
        targetEvent = (Event) getIntent().getSerializableExtra("event");
        ticketOption = (TicketOption) getIntent().getSerializableExtra("ticket");
        // With no "component" extra the default 0 opens the name editor.
        componentToEdit = getIntent().getIntExtra("component",0);
        // The event is stored in the view model before the first fragment is shown.
        mEditViewModel.setEvent(targetEvent);
        showScreen(componentToEdit);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Each component's fragment is created on first request and kept in its field, so later calls
     * for the same component reuse that instance.
     */
    public void showScreen(int screenToShow){
        Fragment screen;
        switch (screenToShow){
            case 0: //Edit name
                if (editTextFragment == null){
                    editTextFragment = EditEventTextFragment.newInstance(screenToShow);
                }
                screen = editTextFragment;
                title.setText(R.string.edit_event_name);
                break;
            case 1: //Edit description
                if (editTextFragment == null){
                    editTextFragment = EditEventTextFragment.newInstance(screenToShow);
                }
                screen = editTextFragment;
                title.setText(R.string.edit_event_desc);
                break;
            case 2: //Edit date
                if (editDatesFragment == null) {
                    editDatesFragment = new EditEventDatesFragment();
                }
                screen = editDatesFragment;
                title.setText(R.string.edit_event_date);
                break;
            case 3: //Edit venue
                if (editVenueFragment == null) {
                    editVenueFragment = new EditEventVenueFragment();
                }
                screen = editVenueFragment;
                title.setText(R.string.edit_event_venue);
                break;
            case 4: //Edit ticket details
                if (editTicketDetailsFragment == null){
                    editTicketDetailsFragment = EditTicketDetailsFragment.newInstance(ticketOption);
                }
                screen = editTicketDetailsFragment;
                title.setText(R.string.edit_event_ticket);
                break;
            case 5: //Edit ticket quantity
                if (editTicketQuantityFragment == null){
                    editTicketQuantityFragment = EditTicketQuantityFragment.newInstance(ticketOption);
                }
                screen = editTicketQuantityFragment;
                break;
            default: //Unknown component, show an empty screen
                screen = new Fragment();
                break;
        }
        // Every screen goes on the back stack, the first one included, so the count is 1 right
        // after onCreate.
        transaction = manager.beginTransaction();
        transaction.replace(R.id.fragment_holder, screen).addToBackStack(null).commit();
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "Back stack count: " + manager.getBackStackEntryCount());
        // Above 1, the previous editor is restored; at 1, only the first screen is left and
        // popping it would leave the holder empty, so the activity finishes instead. For example,
        // after showing name then date, back returns to name and a second back closes the
        // activity.
        if (manager.getBackStackEntryCount() > 1){
            manager.popBackStack();
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the request code that showPlacePicker uses.
        if (requestCode == 101) {
            if (resultCode == RESULT_OK){
                Place place = PingPlacePicker.Companion.getPlace(data);
                Log.i(TAG, "Picking location successful");
                if (place != null){ //Make sure place isn't null
                    // The city is taken from the address text by getCity, and the coordinates come
                    // from the place's LatLng.
                    Log.i(TAG, "Place returned: " + place.getAddress());
                    /*
                     * Set the place in view model
                     * */
                    mEditViewModel.setVenue(place.getName(), getCity(place.getAddress()),
                            place.getAddress(), place.getLatLng().latitude,
                            place.getLatLng().longitude);
                } else {
                    Log.e(TAG, "No place returned");
                    mEditViewModel.setError("Failed to get location");
                }

            } else {
                // Any result other than OK, including a cancel, is reported as no location picked.
                Log.e(TAG, "Picking location failed.");
                mEditViewModel.setError("No location picked");
            }
        }
    }

    public void showPlacePicker(){
        PingPlacePicker.IntentBuilder builder = new PingPlacePicker.IntentBuilder();
        // Both keys come from string resources: one for the Android API and one for the Maps API.
        builder.setAndroidApiKey(getString(R.string.google_maps_key))
                .setMapsApiKey(getString(R.string.google_geocoding_api_key));
        try {
            Intent placeIntent = builder.build(this);
            startActivityForResult(placeIntent, 101);
        } catch (Exception e) {
            // A failure to build or start the picker goes through the same setError path as a
            // failed pick.
            mEditViewModel.setError("Failed to open the location picker");
        }
    }

    /**
     * Returns the second-to-last comma-separated part of the address, leading space kept: "Main
     * St, Springfield, Country" splits into three parts and gives " Springfield".
     */
    private String getCity(String address){
        String c = "";
        String[] parts = address.split(",");
        try {
            // An address with no comma gives one part, so the index is -1; the exception is
            // swallowed and the empty string is returned.
            c = parts[parts.length - 2];
        } catch (Throwable e){

        }
        return c;
    }
}
