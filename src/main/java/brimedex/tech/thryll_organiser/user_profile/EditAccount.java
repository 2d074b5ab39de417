/*
 * Lets the signed-in user edit their profile fields and picture. onCreate binds the views, then
 * setUserData fills them from the locally stored User and keeps that user in `me` as the baseline
 * for later comparisons. Picking a picture opens the cropper; onActivityResult keeps the cropped
 * Uri in mCropImageUri and previews it. Save validates the name and builds a partial User from the
 * changed fields, update turns it into text/plain parts plus an optional image part, and the
 * multipart overload of submitData sends them with updateUser, then stores the returned user
 * locally and in `me`.
 */
package brimedex.tech.thryll_organiser.user_profile;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import brimedex.tech.thryll_organiser.R;
import brimedex.tech.thryll_organiser.data.models.user.User;
import brimedex.tech.thryll_organiser.data.models.user.UserLoginResponse;
import brimedex.tech.thryll_organiser.data.models.user.UserUtils;
import brimedex.tech.thryll_organiser.data.source.api.ApiClient;
import brimedex.tech.thryll_organiser.utils.DateUtils;
import brimedex.tech.thryll_organiser.utils.LoadingScreen.LoadingScreen;

public class EditAccount extends AppCompatActivity {

    private final String TAG = EditAccount.class.getSimpleName();
    ImageView pickImage;
    ImageView profilePic;
    TextView name, email, bio, number;
    Button save;
    /**
     * Gender code sent on save: 0 female, 1 male, 2 other; the radio group's listener keeps it in
     * step with the checked button.
     */
    int gender;
    RadioGroup genderPicker;
    RadioButton male, female, other;
    /**
     * Last user known to be saved; submitData compares field text against it to decide what to
     * send.
     */
    User me;
    LoadingScreen loadingScreen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_account);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(null);

        // setupViews must run first, because setUserData writes into the views and checks a radio
        // button, and that check fires the listener that sets `gender`; for example, a stored
        // gender of 1 checks male, and the listener sets gender to 1.
        setupViews();

        setUserData(UserUtils.GetLocalUser(this));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setupViews() {
        profilePic = findViewById(R.id.profile_pic);
        name = findViewById(R.id.et_name);
        number = findViewById(R.id.et_phone_number);
        email = findViewById(R.id.et_email);
        bio = findViewById(R.id.et_bio);
        save = findViewById(R.id.btn_save);

        genderPicker = findViewById(R.id.gender_picker);
        male = findViewById(R.id.male);
        female = findViewById(R.id.female);
        other = findViewById(R.id.other);
        pickImage = findViewById(R.id.btn_pick_image);
        loadingScreen = new LoadingScreen(this, profilePic);

        genderPicker.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == R.id.female) {
                    gender = 0;
                } else if (checkedId == R.id.male) {
                    gender = 1;
                } else {
                    gender = 2;
                }
            }
        });

        pickImage.setOnClickListener(view -> onSelectImageClick());

        save.setOnClickListener(view -> submitData());
    }

    private void setUserData(User user) {
        me = user;
        name.setText(me.getName());
        email.setText(me.getEmail());
        bio.setText(me.getBio());
        if (me.getPhoneNumber() != null && !me.getPhoneNumber().isEmpty()) {
            number.setText(me.getPhoneNumber());
        } else {
            // A null or empty phone number leaves the field blank with a hint, so saving sends an
            // empty string.
            number.setHint("not set");
        }

        // Any stored value other than 0 or 1 shows as "other", which saving then sends as 2.
        if (me.getGender() == 0) {
            female.setChecked(true);
        } else if (me.getGender() == 1) {
            male.setChecked(true);
        } else {
            other.setChecked(true);
        }

        if (me.getProfilePicUri() != null) {
            // The Glide signature is the saved picture-modified date, so after a new upload the
            // cache key changes and the image at the same URI is loaded again instead of taken
            // from cache.
            Glide.with(this)
                    .load(me.getProfilePicUri())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.purple_mascot_profile)
                            .signature(new ObjectKey(UserUtils.getPictureModifiedDate(this))))
                    .into(profilePic);
        }
    }

    /**
     * Set only by a successful crop and not cleared here, so every later save in this activity
     * also sends this file.
     */
    Uri mCropImageUri;

    /**
     * Select image fro crop
     */

    public void onSelectImageClick() {
        // Opens the cropper with a 1:1 aspect ratio and a 400x400 requested size; its result
        // arrives in onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .setActivityTitle("")
                .setCropShape(CropImageView.CropShape.RECTANGLE)
                .setCropMenuCropButtonTitle("Done")
                .setRequestedSize(400, 400)
                .setAspectRatio(1, 1)
                .start(this);
    }

    private void submitData() {
        String name_ = name.getText().toString();
        String bio_ = bio.getText().toString();
        String number_ = number.getText().toString();

        // Only the name is checked; an empty bio or phone number is sent as an empty string.
        if (name_.isEmpty()) {
            toast("Name cannot be blank");
            name.requestFocus();
            return;
        }

        User user = new User();
        // The name is sent only if it differs from `me`; the bio is sent if it differs or the
        // stored bio is null, so a null bio and an empty field still send "".
        if (!name_.equals(me.getName())) {
            user.setName(name_);
        }
        if (me.getBio() == null || !bio_.equals(me.getBio())) {
            user.setBio(bio_);
        }
        // Gender and phone are always sent; email and username are never set here, so their parts
        // below are null.
        user.setGender(gender);
        user.setPhoneNumber(number_);

        update(user);
    }

    /**
     * Update user details
     */
    public void update(User user) {
        RequestBody name, username, email, bio, phone_number;
        MediaType mediaType = MediaType.parse("text/plain");

        // Each non-null field becomes a text/plain part, and each null field stays a null part.
        name = user.getName() != null ? RequestBody.create(mediaType, user.getName()) : null;
        username = user.getUsername() != null ? RequestBody.create(mediaType, user.getUsername()) : null;
        email = user.getEmail() != null ? RequestBody.create(mediaType, user.getEmail()) : null;
        bio = user.getBio() != null ? RequestBody.create(mediaType, user.getBio()) : null;
        phone_number = user.getPhoneNumber() != null ? RequestBody.create(mediaType, user.getPhoneNumber()) : null;

        if (mCropImageUri != null) {
            Log.d(TAG, "Preparing image for upload.");
            // The cropped Uri's path is read as a local file, which is sent under the form field
            // name "profilePicUri".
            File photoFile = new File(mCropImageUri.getPath());
            RequestBody fileReqBody = RequestBody.create(MediaType.parse("image/*"), photoFile);
            MultipartBody.Part body = MultipartBody.Part.createFormData("profilePicUri",
                    photoFile.getName(), fileReqBody);

            submitData(name, username, email, bio, phone_number, body, user.getGender());
        } else {
            submitData(name, username, email, bio, phone_number, null, user.getGender());
        }
    }

    private void submitData(RequestBody name, RequestBody username, RequestBody email, RequestBody bio,
                            RequestBody phone_number, MultipartBody.Part profilePic, Integer gender) {
        // The loading screen is shown before the request and dismissed in both callbacks, whether
        // the request succeeds or fails.
        loadingScreen.show("Saving...");
        Call<UserLoginResponse> call = ApiClient.getApi().updateUser(
                UserUtils.GetUserId(this),
                name,
                username,
                email,
                bio,
                phone_number,
                gender,
                profilePic);

        call.enqueue(new Callback<UserLoginResponse>() {
            @Override
            public void onResponse(Call<UserLoginResponse> call, Response<UserLoginResponse> response) {
                loadingScreen.dismiss();
                if (response.isSuccessful() && response.body().isSuccess()) {
                    // Storing the returned user means GetLocalUser gives this user the next time
                    // the screen opens.
                    UserUtils.saveUser(getApplicationContext(), response.body().getData());
                    // Later saves compare with the user just saved.
                    me = response.body().getData();
                    if (profilePic != null) {
                        // A new date changes the Glide signature used in setUserData, so the new
                        // picture is shown instead of a cached one.
                        UserUtils.savePictureModifiedDate(getApplicationContext(), DateUtils.getCurrentDateFormatted(getApplicationContext()));
                    }
                }                      // If response body is not null
                else {
                    if (response.body() != null) {
                        Log.e(TAG, "Create user unsuccessful: " + response.body().getMessage());
                        toast(response.body().getMessage());
                    } else {
                        toast("Update failed");
                    }
                }
            }

            @Override
            public void onFailure(Call<UserLoginResponse> call, Throwable t) {
                loadingScreen.dismiss();
                Log.e(TAG, "Update user failed: " + t.getMessage());
                toast("Update failed");
            }
        });
    }

    /**
     * When crop activity is complete handle the result
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // handle result of CropImageActivity
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                // A cancelled crop matches neither branch, so the earlier Uri and preview stay as
                // they were.
                mCropImageUri = result.getUri();
                profilePic.setImageURI(result.getUri());
                Log.i("Username Activity", "Cropping successful, Sample: " + result.getSampleSize());
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                toast("Cropping failed: " + result.getError());
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // These request codes belong to the cropper library; when the camera permission is
        // granted, the image picker is opened.
        if (requestCode == CropImage.CAMERA_CAPTURE_PERMISSIONS_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // required permissions granted, start pick image activity
                CropImage.startPickImageActivity(this);
            } else {
                toast("Cancelling, required permissions are not granted");
            }
        }

        // show the picked image once permissions are granted
        if (requestCode == CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE) {
            // Here only an already-cropped Uri is previewed; without one, the cancel message is
            // shown even if permission was granted.
            if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                profilePic.setImageURI(mCropImageUri);
            } else {
                toast("Cancelling, required permissions are not granted");
            }
        }
    }

    /**
     * Shows an android toast
     */
    private void toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
