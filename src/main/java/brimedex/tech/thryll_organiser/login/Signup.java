/*
 * Runs a two-step sign-up. The form is validated first, then a picture panel opens where the user
 * either skips or crops an image and saves. Both paths call the presenter's
 * createUserWithCredentials. Images are picked and cropped through the Android Image Cropper
 * library, whose results arrive in onActivityResult. On the presenter's onLogin it opens
 * AccountsActivity, sets RESULT_OK so Login also finishes, and finishes itself. onError toasts and
 * returns to the form.
 */
package brimedex.tech.thryll_organiser.login;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import brimedex.tech.thryll_organiser.R;
import brimedex.tech.thryll_organiser.accounts_manager.AccountsActivity;
import brimedex.tech.thryll_organiser.data.models.user.User;
import brimedex.tech.thryll_organiser.utils.StringUtils;

public class Signup extends AppCompatActivity implements LoginViewContracts.MainLoginView {
    User me;
    /**
     * Snapshot of the last form that passed validation; skip and save send these values, so edits
     * made after the panel opens are not sent until signup is tapped again.
     */
    String name, username, email, password, confirm;
    Button signup, save;
    ImageView profilePic;
    View pictureView, back, skip, pickImage;
    /**
     * Set only by a successful crop, at the same moment the save button is made visible.
     */
    Uri mCropImageUri;
    ProgressBar progressBar;
    private LoginViewPresenter mActionListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_sign_up);

        // Binds the shared presenter's callbacks to this activity, taking them over from Login.
        this.mActionListener = LoginViewPresenter.getInstance(this);

        EditText txt_name = findViewById(R.id.edit_name);
        EditText txt_email = findViewById(R.id.edit_email);
        EditText txt_username = findViewById(R.id.edit_username);
        EditText txt_password = findViewById(R.id.edit_password);
        EditText txt_confirm = findViewById(R.id.edit_password2);
        TextView goToLogin = findViewById(R.id.btn_go_to_login);
        pictureView = findViewById(R.id.profile_pic_view);
        back = findViewById(R.id.btn_back);
        skip = findViewById(R.id.btn_skip);
        pickImage = findViewById(R.id.profile_pic_overlay);
        profilePic = findViewById(R.id.profile_pic_button);
        save = findViewById(R.id.btn_save);
        progressBar = findViewById(R.id.progress_bar);
        signup = findViewById(R.id.btn_continue);

        txt_username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Live feedback only: the username turns red while it has invalid characters and
                // otherwise copies the name field's default color; the real check runs again on
                // submit.
                if (StringUtils.containsInvalidCharacters(s.toString())) {
                    txt_username.setTextColor(getResources().getColor(R.color.red));
                } else {
                    txt_username.setTextColor(txt_name.getTextColors().getDefaultColor());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Leaves through back navigation, which finishes without RESULT_OK, so Login stays open.
        goToLogin.setOnClickListener(v -> onBackPressed());

        signup.setOnClickListener(v -> {
            name = txt_name.getText().toString().trim();
            email = txt_email.getText().toString().trim();
            // Username and passwords are not trimmed, unlike name and email.
            username = txt_username.getText().toString();
            password = txt_password.getText().toString();
            confirm = txt_confirm.getText().toString();

            // Checks run in order and stop at the first failure. Password match is checked before
            // length: "abc"/"abcd" reports a mismatch, while "abcd"/"abcd" then fails the length
            // rule because 4 < 5.
            if (name.isEmpty()) {
                toast("Please provide your name");
            } else if (username.isEmpty() || StringUtils.containsInvalidCharacters(username)) {
                toast("Username is invalid");
                txt_username.requestFocus();
            } else if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                toast("Please provide a valid email");
                txt_email.requestFocus();
            } else if (!password.equals(confirm)) {
                toast("Passwords do not match");
                txt_confirm.requestFocus();
            } else if (password.length() < 5) {
                toast("Password is too short");
                txt_password.requestFocus();
            } else {
                me = new User();
                me.setName(name);
                me.setUsername(username);
                me.setEmail(email);

                // Nothing is sent yet; the request starts only from skip or save on the picture
                // panel.
                pictureView.setVisibility(View.VISIBLE);
            }
        });

        back.setOnClickListener(v -> pictureView.setVisibility(View.GONE));

        skip.setOnClickListener(v -> {
            progressBar.setVisibility(View.VISIBLE);
            mActionListener.createUserWithCredentials(Signup.this, name, username, email, password, null);
        });

        save.setOnClickListener(v -> {
            progressBar.setVisibility(View.VISIBLE);
            // The save button only becomes visible after a successful crop sets mCropImageUri; its
            // path is passed on, and the presenter opens it as a file.
            mActionListener.createUserWithCredentials(Signup.this, name, username, email, password, mCropImageUri.getPath());
        });

        pickImage.setOnClickListener(v -> selectImage());

        profilePic.setOnClickListener(view -> selectImage());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds on return so presenter callbacks come back here.
        this.mActionListener = LoginViewPresenter.getInstance(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // On a cancelled crop neither branch below runs, and the panel stays as it was.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                mCropImageUri = result.getUri();
                profilePic.setImageURI(mCropImageUri);
                pickImage.setVisibility(View.GONE);
                save.setVisibility(View.VISIBLE);
                Log.i("Username Activity", "Cropping successful, Sample: " + result.getSampleSize());
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                toast("Cropping failed: " + result.getError());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Once camera permission is granted, the library's pick-image activity is started.
        if (requestCode == CropImage.CAMERA_CAPTURE_PERMISSIONS_REQUEST_CODE) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CropImage.startPickImageActivity(this);
            } else {
                toast("Cancelling, required permissions are not granted");
            }
        }

        if (requestCode == CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE) {
            // Re-shows the current crop only if one exists and permission was granted.
            if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                profilePic.setImageURI(mCropImageUri);
            } else {
                toast("Cancelling, required permissions are not granted");
            }
        }
    }

    /**
     * Select image for cropping.
     */
    public void selectImage() {
        // Opens the cropper with a square 1:1 frame and a requested 400×400 output; the result
        // returns to onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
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
    public void onError(String errorMessage) {
        toast(errorMessage);
        progressBar.setVisibility(View.GONE);
        // Hiding the panel returns to the form, so the next attempt goes through validation again.
        pictureView.setVisibility(View.GONE);
    }

    @Override
    public void onLogin() {
        progressBar.setVisibility(View.GONE);
        Intent accountIntent = new Intent(this, AccountsActivity.class);
        startActivity(accountIntent);
        // The result is set before finish so Login's onActivityResult sees RESULT_OK and closes
        // too, leaving AccountsActivity on top.
        setResult(RESULT_OK);
        finish();
    }

    private void toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
