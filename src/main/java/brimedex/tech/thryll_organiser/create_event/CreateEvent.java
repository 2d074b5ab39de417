/*
 * Hosts a four-page event-creation wizard in a ViewPager2 whose page is chosen only by the
 * CreateEventViewModel's currentStep LiveData, because swiping is turned off. Step fragments call
 * pickImage and showPlacePicker on this activity. The results come back through onActivityResult,
 * which writes the chosen venue or image paths into the same view model. A progress bar is updated
 * on every page change. The view model is fetched before setDataObservers runs, because the
 * observer reads from it.
 */
package brimedex.tech.thryll_organiser.create_event;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.libraries.places.api.model.Place;
import com.rtchagas.pingplacepicker.PingPlacePicker;

import java.util.ArrayList;
import java.util.List;

import brimedex.tech.thryll_organiser.R;
import brimedex.tech.thryll_organiser.create_event.fragments.FragmentComplete;
import brimedex.tech.thryll_organiser.create_event.fragments.FragmentStepOne;
import brimedex.tech.thryll_organiser.create_event.fragments.FragmentStepThree;
import brimedex.tech.thryll_organiser.create_event.fragments.FragmentStepTwo;

public class CreateEvent extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {

    private final String TAG = CreateEvent.class.getSimpleName();
    int PLACE_PICKER_REQUEST = 1;
    private CreateEventViewModel createEventViewModel;
    private ViewPager2 viewPager;
    private ProgressBar createEventProgress;

    private FragmentStepOne stepOne;
    private FragmentStepTwo stepTwo;
    private FragmentStepThree stepThree;
    private FragmentComplete fragmentComplete;

    int GH_POST_GPS_REQUEST = 23;
    int BUILD_TICKET = 5;
    int EDIT_TICKET = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_event);

        // Scoped to this activity, so any step fragment that asks for CreateEventViewModel with
        // the activity as owner gets this same instance.
        createEventViewModel = ViewModelProviders.of(this).get(CreateEventViewModel.class);

        setSupportActionBar(findViewById(R.id.toolbar_create_event));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(null);

        createEventProgress = findViewById(R.id.create_event_progress);

        viewPager = findViewById(R.id.vp_event_sections);

        // Steps 0 to 2 are built once and cached in fields, so repeated createFragment calls
        // return the same instances. The completion page at position 3 is new on each call. Any
        // other position yields an empty Fragment, which a count of 4 never requests.
        FragmentStateAdapter adapter = new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {

                if (position == 0) {
                    if (stepOne == null) stepOne = new FragmentStepOne();
                    return stepOne;
                } else if (position == 1) {
                    if (stepTwo == null) stepTwo = new FragmentStepTwo();
                    return stepTwo;
                } else if (position == 2) {
                    if (stepThree == null) stepThree = new FragmentStepThree();
                    return stepThree;
                } else if (position == 3) {
                    return new FragmentComplete();
                } else {
                    return new Fragment();
                }
            }

            @Override
            public int getItemCount() {
                return 4;

            }
        };
        viewPager.setAdapter(adapter);

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Maps the zero-based page to a percentage over three steps: position 0 gives
                // (1/3)*100 = 33, position 1 gives 66 and position 2 gives 100, with the int cast
                // truncating the fraction.
                int pgValue = (int) (((double) (position + 1) / 3) * 100);
                createEventProgress.setProgress(pgValue);
            }
        });

        viewPager.setUserInputEnabled(false); // Disable swiping; steps are changed through the view model

        setDataObservers();

    }

    private void setDataObservers() {

        // Each value posted to currentStep moves the pager to that page with a smooth scroll; with
        // user input disabled, this is the only way pages change.
        createEventViewModel.currentStep().observe(this, integer -> viewPager.setCurrentItem(integer, true));

    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    //++++++++++++++++++++++++++++++++++++++++++Listeners for the various fragments++++++++++++++++++++++++++++++++++++++++++++++++++++++

    public void pickImage() {
        // Lets the user choose up to five images in a flat list rather than by folder; the result
        // arrives in onActivityResult, where ImagePicker.shouldHandle picks it out.
        ImagePicker.create(this)
                .theme(R.style.AppTheme_AppBarOverlay) // set theme
                .folderMode(false) // folder mode
                .limit(5)
                .theme(R.style.ImagePickerTheme)
                .start();
    }

    //Show the Ping Place selector screen
    public void showPlacePicker() {
        // Both keys are read from string resources; the chosen place comes back to
        // onActivityResult under PLACE_PICKER_REQUEST.
        PingPlacePicker.IntentBuilder builder = new PingPlacePicker.IntentBuilder();
        builder.setAndroidApiKey(getString(R.string.google_maps_key))
                .setMapsApiKey(getString(R.string.google_geocoding_api_key));

        // If building or starting the intent throws, no picker opens and the user is told.
        try {
            Intent placeIntent = builder.build(this);
            startActivityForResult(placeIntent, PLACE_PICKER_REQUEST);
        } catch (Exception ex) {
            toast("Failed to open the location picker");
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    //++++++++++++++++++++++++++++++++Helper Functions++++++++++++++++++++++++++++++++++++++++++++

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The place-picker result and the image-picker result are checked independently, so a
        // request code that matches neither leaves the view model untouched.
        if (requestCode == PLACE_PICKER_REQUEST) {
            if (resultCode == RESULT_OK) {
                Place place = PingPlacePicker.Companion.getPlace(data);
                Log.i(TAG, "Picking location successful");
                if (place != null) {
                    Log.i(TAG, "Place returned: " + place.getAddress());
                    // Name, the city derived by getCity, the full address and the coordinates go
                    // to the view model in one call.
                    createEventViewModel.setVenue(place.getName(), getCity(place.getAddress()), place.getAddress(),
                            place.getLatLng().latitude, place.getLatLng().longitude);
                } else {
                    Log.e(TAG, "No place returned");
                }

            } else {
                Log.e(TAG, "Picking location failed.");
            }
        }

        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            // Get a list of picked images
            List<Image> images = ImagePicker.getImages(data);
            if (images.size() > 0) {
                // Only file paths of the picked images are kept; an empty selection adds nothing.
                List<String> selectedImages = new ArrayList<>();
                for (Image i : images) {
                    selectedImages.add(i.getPath());
                }
                createEventViewModel.addSelectedImages(selectedImages);
            }

        }
    }


    //To get the city of the physical location that was picked
    private String getCity(String address) {
        // The city is taken as the second-to-last comma-separated part: "Street, Town, Country"
        // gives " Town", keeping its leading space. An address with no comma has one part, so
        // index -1 throws and the catch returns "".
        String[] addrParts = address.split(",");
        try {
            return addrParts[addrParts.length - 2];
        } catch (Throwable t) {
            return "";
        }
    }


    /**
     * Shows a long toast tied to this activity; used when the place picker cannot be opened.
     */
    private void toast(String msg) {
        Toast.makeText(CreateEvent.this, msg, Toast.LENGTH_LONG).show();
    }


}
