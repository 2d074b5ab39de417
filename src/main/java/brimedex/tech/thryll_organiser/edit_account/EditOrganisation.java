/*
 * Screen for editing the active account's profile. onCreate loads the active account from
 * AccountsManager, finds the views and calls setViewContent, which fills the form, builds the
 * category multi-select and wires the submit button. Submitting validates the fields, shows a
 * loading screen and passes everything to the presenter. The presenter answers through
 * onAccountUpdated or onUpdateFailed, and both dismiss the loading screen. A new profile picture
 * comes from the image cropper and is held in profilePicUri until submit.
 */
package brimedex.tech.thryll_organiser.edit_account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.androidbuts.multispinnerfilter.MultiSpinner;
import com.androidbuts.multispinnerfilter.MultiSpinnerListener;
import com.bumptech.glide.Glide;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import brimedex.tech.thryll_organiser.R;
import brimedex.tech.thryll_organiser.accounts_manager.AccountsManager;
import brimedex.tech.thryll_organiser.data.FirebaseEnums.EventType;
import brimedex.tech.thryll_organiser.data.models.account.EventAccount;
import brimedex.tech.thryll_organiser.utils.GlideLoader;
import brimedex.tech.thryll_organiser.utils.LoadingScreen.LoadingScreen;

public class EditOrganisation extends AppCompatActivity implements EditAccountViewContracts.View {

    private static final String TAG = EditOrganisation.class.getSimpleName();
    /**
     * Null when there is no active account; the form then starts empty and the presenter is given
     * null as the old account.
     */
    private EventAccount account;
    private EditText accountName;
    private EditText accountMail;
    private EditText accountNumber;
    private EditText accountWebsite;
    private EditText accountBio;
    private ImageView profilePic;
    private MultiSpinner eventCategories;
    private Button submit;
    /**
     * Category ids from 0 to 8 that are currently selected; replaced by the account's list on load
     * and rebuilt on each spinner selection.
     */
    private List<Integer> categories = new ArrayList<>();
    /**
     * Null unless a crop succeeded, in which case the cropped image is uploaded with the update.
     */
    private Uri profilePicUri;
    private EditAccountViewContracts.UserActionsListener mActionListener;
    /**
     * Shown on submit and dismissed by both presenter callbacks.
     */
    LoadingScreen loadingScreen;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_event_account);

        //Get toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must be read before setViewContent, which fills the fields from it.
        account = AccountsManager.getActiveAccount();
        mActionListener = new EditAccountViewPresenter(this);

        profilePic = findViewById(R.id.profile_pic_button);
        accountName = findViewById(R.id.edit_name);
        accountMail = findViewById(R.id.edit_email);
        accountNumber = findViewById(R.id.edit_phone_number);
        accountBio = findViewById(R.id.edit_bio);
        accountWebsite = findViewById(R.id.edit_website);
        eventCategories = findViewById(R.id.spinner_event_cats);
        submit = findViewById(R.id.submit_button);
        loadingScreen = new LoadingScreen(this, profilePic);

        // Runs last because it uses every view found above.
        setViewContent();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's up arrow behave exactly like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    private void setViewContent(){

        profilePic.setOnClickListener(view -> picProfilePicture());

        if (account != null){
            //Set current account details
            accountName.setText(account.getAccountName());
            accountBio.setText(account.getAccountBio());
            accountNumber.setText(account.getAccountNumber());
            accountMail.setText(account.getAccountMail());
            // A missing website is shown as an empty field rather than passed to setText as null.
            accountWebsite.setText(account.getAccountWebsite() == null ? "" : account.getAccountWebsite());
            // Assigned before setupCategories runs, so the spinner opens with the account's
            // categories checked.
            categories = account.getEventCategories();

            //Load profile picture
            GlideLoader.loadImage(Glide.with(this), account.getAccountImageUrl(), null,R.drawable.empty_photo, profilePic);
        }

        //Set event categories
        setupCategories();

        // Name, bio and number are checked in that order, and only the first empty one is reported
        // and focused; mail and website may be left empty.
        submit.setOnClickListener(view -> {
            String name = accountName.getText().toString();
            String bio = accountBio.getText().toString();
            String number = accountNumber.getText().toString();
            String mail = accountMail.getText().toString();
            String website = accountWebsite.getText().toString();

            if (name.isEmpty()) {
                toast("Name required.");
                accountName.requestFocus();
                return;
            }

            if (bio.isEmpty()) {
                toast("Don't leave your bio blank.");
                accountBio.requestFocus();
                return;
            }

            if (number.isEmpty()) {
                toast("Please provide a contact number");
                accountNumber.requestFocus();
                return;
            }

            // The spinner listener only warns, so this check is what stops the request; with five
            // categories selected the user gets the toast and nothing is sent.
            if (categories.size() > 4){
                toast("Account can only have 4 categories");
                return;
            }

            //Push account update to server
            loadingScreen.show("Please wait...");
            // The presenter is passed this activity both as the context and, from its constructor,
            // as the view for callbacks.
            mActionListener.updateAccount(this, account,name,bio,categories,number,mail,website,profilePicUri);
        });
    }

    /**
     * Builds the spinner from a map of category name to checked state, covering ids 0 to 8.
     */
    private void setupCategories(){
        // LinkedHashMap keeps insertion order, so the i-th spinner item is category i, which
        // onItemsSelected relies on when it maps selected[i] back to id i.
        LinkedHashMap<String, Boolean> items = new LinkedHashMap<>();
        for (int i = 0; i < 9; i++) {
            if (categories.contains(i)){
                items.put(EventType.getEventType(i), true);
            } else {
                items.put(EventType.getEventType(i), false);
            }
        }
        eventCategories.setItems(items, new MultiSpinnerListener() {
            @Override
            public void onItemsSelected(boolean[] selected) {
                // The list is rebuilt from scratch on each callback, so deselected categories drop
                // out.
                categories.clear();
                for (int i = 0; i < selected.length; i++) {
                    if (selected[i]) {
                        categories.add(i);
                    }
                }
                // Only warns; every selected id stays in the list, and the submit check blocks
                // sending.
                if (categories.size() > 4){
                    toast("Account can only have 4 categories");
                }
            }
        });
    }

    private void picProfilePicture(){
        // Asks for a square 1:1 crop with a requested 400x400 output; the result returns to
        // onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .setActivityTitle("")
                .setCropShape(CropImageView.CropShape.RECTANGLE)
                .setCropMenuCropButtonTitle("Done")
                .setRequestedSize(400,400)
                .setAspectRatio(1,1)
                .start(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only crop results are handled; a cancelled crop matches neither branch below, so the
        // previous picture and profilePicUri stay as they were.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                profilePicUri = result.getUri();
                // The cropped image is previewed at once, before any upload.
                profilePic.setImageURI(profilePicUri);
                Log.i(TAG, "Cropping successful, Sample: " + result.getSampleSize());
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                toast("Cropping failed: " + result.getError());
            }
        }
    }

    private void toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAccountUpdated(EventAccount account) {
        loadingScreen.dismiss();
        toast("Account details updated successfully");
        // The returned account replaces the stored active one before the screen closes, so code
        // that reads AccountsManager afterwards sees the new details.
        AccountsManager.UpdateAccount(account);
        // RESULT_OK tells the calling activity that the update went through.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onUpdateFailed(String error) {
        loadingScreen.dismiss();
        // The error text passed in is not shown; the user always sees this fixed message.
        toast("Failed to update account. Check your connection");
    }
}
