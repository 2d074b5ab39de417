/*
 * Account-creation screen that gathers a name, bio, contact details, up to four event categories
 * and an optional cropped profile picture, then asks CreateAccountViewPresenter to submit them.
 * Category choices are kept as indices in the categories list, which is rebuilt whenever the
 * multi-spinner reports a selection. The crop result supplies profilePicUri. A loading screen is
 * shown on submit and dismissed by whichever presenter callback arrives. On success, the new
 * account is stored as an owner account in AccountsManager and returned to the caller under the
 * "result" extra.
 */
package brimedex.tech.thryll_organiser.create_account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.androidbuts.multispinnerfilter.MultiSpinner;
import com.androidbuts.multispinnerfilter.MultiSpinnerListener;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import brimedex.tech.thryll_organiser.R;
import brimedex.tech.thryll_organiser.accounts_manager.AccountsManager;
import brimedex.tech.thryll_organiser.data.FirebaseEnums.EventType;
import brimedex.tech.thryll_organiser.data.FirebaseEnums.UserRole;
import brimedex.tech.thryll_organiser.data.models.account.AccountData;
import brimedex.tech.thryll_organiser.data.models.account.EventAccount;
import brimedex.tech.thryll_organiser.utils.LoadingScreen.LoadingScreen;

import tech.brimedex.trotro_diaries.login.CreateAccountViewContracts;

public class GetAccounts extends AppCompatActivity implements CreateAccountViewContracts.View {
    private final String TAG = GetAccounts.class.getSimpleName();
    private ImageView profilePic;
    private EditText accountName, accountBio, accountMail, accountNumber, accountWebsite;
    private MultiSpinner eventCategories;
    private Button submit;
    private CreateAccountViewContracts.UserActionsListener mActionListener;
    private Uri profilePicUri;
    LoadingScreen loadingScreen;
    /**
     * Holds the selected category indices, each from 0 to 8. It starts empty, so submitting
     * without choosing any sends an empty list.
     */
    private List<Integer> categories = new ArrayList<>();
    private EventAccount account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle("");
        }

        mActionListener = new CreateAccountViewPresenter(this);
        profilePic = findViewById(R.id.profile_pic_button);
        accountName = findViewById(R.id.edit_name);
        accountMail = findViewById(R.id.edit_email);
        accountNumber = findViewById(R.id.edit_phone_number);
        accountBio = findViewById(R.id.edit_bio);
        accountWebsite = findViewById(R.id.edit_website);
        eventCategories = findViewById(R.id.spinner_event_cats);
        submit = findViewById(R.id.btn_continue);
        loadingScreen = new LoadingScreen(this, profilePic);
        setViewContent();
    }

    private void setViewContent() {
        profilePic.setOnClickListener(view -> picProfilePicture());
        setupCategories();
        submit.setOnClickListener(view -> {
            String name = accountName.getText().toString();
            String eventBio = accountBio.getText().toString();
            String contactNumber = this.accountNumber.getText().toString();
            String contactMail = accountMail.getText().toString();
            String website = accountWebsite.getText().toString();

            // Checks run in this order: name, bio, contact number, then category count. The first
            // failure shows a toast and stops the submit. Email and website may be left empty.
            if (name.isEmpty()) {
                toast("Name required.");
                accountName.requestFocus();
                return;
            }

            if (eventBio.isEmpty()) {
                toast("Don't leave your bio blank.");
                accountBio.requestFocus();
                return;
            }

            if (contactNumber.isEmpty()) {
                toast("Please provide a contact number");
                accountNumber.requestFocus();
                return;
            }

            // The spinner listener only warns when more than four are chosen, so this check is
            // what blocks the submit. For example, five selected categories stop it here.
            if (categories.size() > 4) {
                toast("Account can only have 4 categories");
                return;
            }
            // Shown before the asynchronous call. Both presenter callbacks dismiss it.
            loadingScreen.show("Please wait...");
            mActionListener.createAccount(this, name, eventBio, categories, contactNumber,
                    contactMail, website, profilePicUri);
        });
    }

    private void setupCategories() {
        LinkedHashMap<String, Boolean> items = new LinkedHashMap<>();
        // Inserts event types 0 through 8. LinkedHashMap keeps that order, so selected[i] in the
        // listener lines up with event type i, and i is the value sent as a category.
        for (int i = 0; i < 9; i++) {
            items.put(EventType.getEventType(i), false);
        }

        eventCategories.setItems(items, new MultiSpinnerListener() {
            @Override
            public void onItemsSelected(boolean[] selected) {
                // The list is rebuilt from scratch on each report, so deselected categories drop
                // out.
                categories.clear();
                for (int i = 0; i < selected.length; i++) {
                    if (selected[i]) {
                        categories.add(i);
                    }
                }
                if (categories.size() > 4) {
                    toast("Account can only have 4 categories");
                }
            }
        });
    }

    private void picProfilePicture() {
        // The cropper is fixed to a 1:1 ratio with a requested size of 400x400. Its result comes
        // back in onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .setActivityTitle("")
                .setCropShape(CropImageView.CropShape.RECTANGLE)
                .setCropMenuCropButtonTitle("Done")
                .setRequestedSize(400, 400)
                .setAspectRatio(1, 1)
                .start(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        this.finish();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult res = CropImage.getActivityResult(data);
            // If cropping is cancelled, neither branch runs and any earlier picture is kept.
            if (resultCode == RESULT_OK) {
                profilePicUri = res.getUri();
                profilePic.setImageURI(profilePicUri);
                Log.i(TAG, "Cropping successful, Sample: " + res.getSampleSize() + "");
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                toast("Cropping failed: " + res.getError());
            }
        }
    }

    private void toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAccountCreated(EventAccount account) {
        loadingScreen.dismiss();
        AccountData info = new AccountData();
        // OWNER matches the role the presenter sent for the current user.
        info.setUserRole(UserRole.OWNER);
        info.setAccountData(account);
        AccountsManager.AddAccount(info);
        Intent result = new Intent();
        result.putExtra("result", info);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onCreateFailed(String message) {
        // The activity stays open with the form intact, so the user can correct it and submit
        // again.
        toast(message);
        loadingScreen.dismiss();
    }
}
