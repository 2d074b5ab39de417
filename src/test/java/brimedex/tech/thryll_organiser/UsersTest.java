/*
 * Robolectric tests of account flows run the real screens against the local stub backend, then
 * read the stub's in-memory JSON store to confirm what reached the server. login() passes through
 * the splash screen to Login, and logIn() fills the form, submits it and waits until Login starts
 * its next activity. loginAs() writes a user id into default shared preferences, so the app treats
 * that user as signed in. db() reads the server's private db field by reflection; user() finds a
 * record there by _id, and str() reads a field as a string or null. The test that stops the server
 * restarts it in a finally block, on the port taken from api_base_url.
 */
package brimedex.tech.thryll_organiser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import brimedex.tech.thryll_organiser.accounts_manager.AccountsActivity;
import brimedex.tech.thryll_organiser.data.models.user.User;
import brimedex.tech.thryll_organiser.data.models.user.UserUtils;
import brimedex.tech.thryll_organiser.data.source.repository.DataSource;
import brimedex.tech.thryll_organiser.data.source.repository.LocalDataSource;
import brimedex.tech.thryll_organiser.login.Login;
import brimedex.tech.thryll_organiser.login.Signup;
import brimedex.tech.thryll_organiser.services.FcmService;
import brimedex.tech.thryll_organiser.splashScreen.SplashActivity;
import brimedex.tech.thryll_organiser.user_profile.EditAccount;
import brimedex.tech.thryll_organiser.user_profile.SettingsActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign up, log in, stay logged in, reset password, edit own profile, settings and the push token. */
public class UsersTest extends AppTest {


    @Test
    public void logInStoresUserAndRegistersPushToken() {
        // The spaces around the email do not stop the login; success starts AccountsActivity,
        // finishes Login and stores the user on the phone.
        Login login = logIn(" ama@example.com ", "ama12345");
        assertEquals(AccountsActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        User me = UserUtils.GetLocalUser(login);
        assertEquals("u1", me.getUserId());
        assertEquals("Ama Mensah", me.getName());
        assertEquals("+233201234567", me.getPhoneNumber());
        // The token comes from the Firebase instance id, and the test polls the server's record,
        // since the upload happens after the login has already moved on.
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        waitFor(() -> token.equals(str(user("u1"), "fcmToken")));
    }

    @Test
    public void logInRules() {
        // Each case resets toasts so waitForToast cannot match a message left by an earlier case,
        // and the progress bar must be hidden again after every failure.
        Login login = login();
        String[][] cases = {
                {"", "ama12345", "Please provide a valid email"},
                {"ama@example", "ama12345", "Please provide a valid email"},
                {"ama@example.com", "", "Please fill in your password"},
                {"ama@example.com", "wrong", "Incorrect password"},
                {"nobody@example.com", "ama12345", "No account found for this email"}};
        for (String[] c : cases) {
            ShadowToast.reset();
            type(login, R.id.edit_email, c[0]);
            type(login, R.id.edit_password, c[1]);
            login.findViewById(R.id.btn_continue).performClick();
            waitForToast(c[2]);
            assertEquals(View.GONE, login.findViewById(R.id.progress_bar).getVisibility());
        }
        // After all five failures nothing has been started and no user id is stored.
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(UserUtils.isUserIdSet(login));
    }

    @Test
    public void storedUserSkipsTheForm() {
        // With a user id already stored, Login finishes at once and opens AccountsActivity without
        // the form.
        loginAs("u2");
        Login login = login();
        assertTrue(login.isFinishing());
        assertEquals(AccountsActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signUpWithCroppedPicture() throws Exception {
        Login login = login();
        login.findViewById(R.id.go_to_signup).performClick();
        // The intent is kept so its result can be handed back to Login later.
        Intent toSignup = shadowOf(login).peekNextStartedActivityForResult().intent;
        Signup signup = next(login, Signup.class);
        // Valid details lead to the picture step: the picture view shows, and Save stays hidden
        // until a picture is chosen.
        fillSignup(signup, "Yaw Darko", "yaw_d", "yaw@example.com", "yaw12345", "yaw12345");
        assertTrue(signup.findViewById(R.id.profile_pic_view).isShown());
        assertFalse(signup.findViewById(R.id.btn_save).isShown());
        signup.findViewById(R.id.profile_pic_button).performClick();
        // The cropped file returned here is later compared byte for byte with the picture the
        // server serves back.
        File cropped = crop(signup);
        assertFalse(signup.findViewById(R.id.profile_pic_overlay).isShown());
        signup.findViewById(R.id.btn_save).performClick();
        waitFor(signup::isFinishing);
        assertEquals(AccountsActivity.class.getName(), shadowOf(signup).getNextStartedActivity().getComponent().getClassName());
        // Login waits for this result to leave the back stack.
        shadowOf(login).receiveResult(toSignup, shadowOf(signup).getResultCode(), shadowOf(signup).getResultIntent());
        assertTrue(login.isFinishing());

        // The stored record keeps the username and the password exactly as entered.
        User me = UserUtils.GetLocalUser(signup);
        JsonObject stored = user(me.getUserId());
        assertEquals("yaw_d", str(stored, "username"));
        assertEquals("yaw12345", str(stored, "password"));
        try (InputStream in = new URL(me.getProfilePicUri()).openStream()) {
            assertArrayEquals(Files.readAllBytes(cropped.toPath()), in.readAllBytes());
        }
        // As with login, sign-up registers the push token with the new user's record, so the test
        // polls for it.
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        waitFor(() -> token.equals(str(user(me.getUserId()), "fcmToken")));
    }

    @Test
    public void signUpRulesThenSkipThePicture() {
        Signup signup = Robolectric.buildActivity(Signup.class).setup().get();
        // The mismatch case uses abc and abcd, so the mismatch is reported ahead of the length
        // check. The last case shows that a matching 4-character password is still too short.
        String[][] cases = {
                {" ", "yaw", "yaw@example.com", "yaw12345", "yaw12345", "Please provide your name"},
                {"Yaw", "yaw d!", "yaw@example.com", "yaw12345", "yaw12345", "Username is invalid"},
                {"Yaw", "yaw", "yaw@", "yaw12345", "yaw12345", "Please provide a valid email"},
                {"Yaw", "yaw", "yaw@example.com", "abc", "abcd", "Passwords do not match"},
                {"Yaw", "yaw", "yaw@example.com", "abcd", "abcd", "Password is too short"}};
        // Each invalid form shows its own toast and never reaches the picture step.
        for (String[] c : cases) {
            fillSignup(signup, c[0], c[1], c[2], c[3], c[4]);
            assertEquals(c[5], ShadowToast.getTextOfLatestToast());
            assertFalse(signup.findViewById(R.id.profile_pic_view).isShown());
        }
        EditText username = signup.findViewById(R.id.edit_username);
        // "yaw d!" turns the field's text red, and "yaw.d_2" does not.
        username.setText("yaw d!");
        assertEquals(signup.getColor(R.color.red), username.getCurrentTextColor());
        username.setText("yaw.d_2");
        assertFalse(signup.getColor(R.color.red) == username.getCurrentTextColor());
        // A taken email or username: the server's message, and the form again.
        for (String[] taken : new String[][]{{"ama", "yaw@example.com", "This username is taken"},
                {"yaw", "KOFI@example.com", "An account with this email already exists"}}) {
            // Skip submits without a picture; the server's refusal arrives as a toast, and the
            // form stays open with the picture view hidden.
            fillSignup(signup, "Yaw", taken[0], taken[1], "yaw12345", "yaw12345");
            signup.findViewById(R.id.btn_skip).performClick();
            waitForToast(taken[2]);
            assertFalse(signup.findViewById(R.id.profile_pic_view).isShown());
        }
        // A clean sign-up without a picture ends with RESULT_OK, stores the username locally, and
        // leaves profilePicUri absent or null on the server.
        fillSignup(signup, "Yaw", "yaw", "yaw@example.com", "yaw12345", "yaw12345");
        signup.findViewById(R.id.btn_skip).performClick();
        waitFor(signup::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signup).getResultCode());
        assertEquals("yaw", UserUtils.GetUsername(signup));
        assertNull(str(user(UserUtils.GetUserId(signup)), "profilePicUri"));
    }

    @Test
    public void signUpAnsweredWithAServerErrorShowsIt() {
        Signup signup = Robolectric.buildActivity(Signup.class).setup().get();
        server.load("{\"users\": [{}]}"); // a broken store: the server answers 500
        fillSignup(signup, "Yaw", "yaw", "yaw@example.com", "yaw12345", "yaw12345");
        signup.findViewById(R.id.btn_skip).performClick();
        // The server's error text is shown, and the screen stays open.
        waitForToast("Internal Server Error");
        assertFalse(signup.isFinishing());
    }

    @Test
    public void passwordResetLink() {
        Login login = login();
        String[][] cases = {{"ama@", "Please provide a valid email"},
                {"nobody@example.com", "Failed to send link. Please try again"},
                {"ama@example.com", "Reset link sent to your mail"}};
        // The sheet is opened only when none is showing. It stays open after a refused email and
        // closes once the link is sent, which the wait after the loop checks.
        DialogFragment sheet = null;
        for (String[] c : cases) {
            if (sheet == null) {
                login.findViewById(R.id.reset_password).performClick();
                waitFor(() -> !login.getSupportFragmentManager().getFragments().isEmpty());
                // The sheet is taken as the first fragment in Login's manager, so this relies on
                // no other fragment being attached.
                sheet = (DialogFragment) login.getSupportFragmentManager().getFragments().get(0);
            }
            ((EditText) sheet.getDialog().findViewById(R.id.edit_email)).setText(c[0]);
            sheet.getDialog().findViewById(R.id.btn_continue).performClick();
            waitForToast(c[1]);
        }
        waitFor(() -> login.getSupportFragmentManager().getFragments().isEmpty());
        // A successful request leaves the passwordResetRequested key on u1's record.
        assertTrue(user("u1").has("passwordResetRequested"));
    }

    @Test
    public void editOwnProfileWithPicture() throws Exception {
        // Logging in as u1 stores the user that EditAccount then loads into its fields.
        logIn("ama@example.com", "ama12345");
        EditAccount edit = Robolectric.buildActivity(EditAccount.class).setup().get();
        assertEquals("Ama Mensah", text(edit, R.id.et_name));
        assertEquals("+233201234567", text(edit, R.id.et_phone_number));
        assertTrue(((android.widget.RadioButton) edit.findViewById(R.id.male)).isChecked());
        // A blank name is refused with a toast, and nothing is saved.
        type(edit, R.id.et_name, "");
        edit.findViewById(R.id.btn_save).performClick();
        assertEquals("Name cannot be blank", ShadowToast.getTextOfLatestToast());

        type(edit, R.id.et_name, "Ama Owusu");
        type(edit, R.id.et_bio, "Shows in Kumasi");
        type(edit, R.id.et_phone_number, "+233209999999");
        // Choosing female must save gender 0, both on the phone and on the server.
        edit.findViewById(R.id.female).performClick();
        edit.findViewById(R.id.btn_pick_image).performClick();
        File cropped = crop(edit);
        edit.findViewById(R.id.btn_save).performClick();
        waitFor(() -> "Ama Owusu".equals(UserUtils.GetLocalUser(edit).getName()));

        User me = UserUtils.GetLocalUser(edit);
        assertEquals("Shows in Kumasi", me.getBio());
        assertEquals("+233209999999", me.getPhoneNumber());
        assertEquals(0, (int) me.getGender());
        assertEquals("Ama Owusu", text(edit, R.id.et_name));
        // Saving a new picture must move the stored picture-modified date off "0".
        assertFalse("0".equals(UserUtils.getPictureModifiedDate(edit)));
        JsonObject stored = user("u1");
        assertEquals("Ama Owusu", str(stored, "name"));
        assertEquals(0, stored.get("gender").getAsInt());
        // Username is not on this form, so it must keep its original value.
        assertEquals("ama", str(stored, "username"));
        try (InputStream in = new URL(me.getProfilePicUri()).openStream()) {
            // The picture URL the app stored must serve exactly the cropped bytes.
            assertArrayEquals(Files.readAllBytes(cropped.toPath()), in.readAllBytes());
        }
        // The screen stays open: the old name typed back is a change from the one just saved.
        type(edit, R.id.et_name, "Ama Mensah");
        edit.findViewById(R.id.btn_save).performClick();
        waitFor(() -> "Ama Mensah".equals(UserUtils.GetLocalUser(edit).getName()));
        assertEquals("Ama Mensah", str(user("u1"), "name"));

        // A user without a phone number is shown "not set" as a hint, and no number is made up.
        UserUtils.clearUserData(edit);
        // The started-activity queue is emptied before the second user logs in.
        shadowOf(edit).clearNextStartedActivities();
        logIn("esi@example.com", "esi12345");
        EditAccount esi = Robolectric.buildActivity(EditAccount.class).setup().get();
        // Joining the text and the hint with | shows in one check that the field is empty and its
        // hint reads "not set".
        assertEquals("|not set", text(esi, R.id.et_phone_number) + "|" + ((EditText) esi.findViewById(R.id.et_phone_number)).getHint());
        type(esi, R.id.et_bio, "Scanning at the door");
        esi.findViewById(R.id.btn_save).performClick();
        waitFor(() -> "Scanning at the door".equals(str(user("u3"), "bio")));
        // The saved number is an empty string, not the hint.
        assertEquals("", str(user("u3"), "userMobile"));
    }

    @Test
    public void profileSaveWithoutConnectionEndsTheLoadingScreen() throws Exception {
        logIn("ama@example.com", "ama12345");
        EditAccount edit = Robolectric.buildActivity(EditAccount.class).setup().get();
        type(edit, R.id.et_bio, "Shows in Kumasi");
        server.stop();
        try {
            edit.findViewById(R.id.btn_save).performClick();
            waitForToast("Update failed");
            // The loading popup is read from the private loadingScreen field and must be hidden
            // once the failure toast appears.
            assertFalse(((PopupWindow) ReflectionHelpers.getField(edit, "loadingScreen")).isShowing());
        } finally {
            // Restarted in finally on the port from api_base_url, with the stub data reloaded, so
            // later tests have a server.
            server = BackendServer.start(Uri.parse(edit.getString(R.string.api_base_url)).getPort(), "stubs/backend/data.json");
        }
    }

    @Test
    public void userSavedOnThePhoneIsReported() {
        User me = new User();
        me.setUserId("u9");
        List<User> saved = new ArrayList<>();
        // The callback must already have run when saveUserData returns, since saved is checked
        // right after, and it passes back the same User instance.
        new LocalDataSource().saveUserData(RuntimeEnvironment.getApplication(), me, new DataSource.UserCallback() {
            public void onSuccess(User user) { saved.add(user); }
            public void onFailed(int errorCode, String errorMessage) { }
        });
        assertEquals(List.of(me), saved);
        assertEquals("u9", UserUtils.GetUserId(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void settingsRowsOpenTheirApps() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Each tap on a row starts an activity, whose action and data string must match the table.
        assertEquals("Version 1.1.3", text(settings, R.id.txt_version));
        Object[][] rows = {{R.id.label_tutorials, Intent.ACTION_VIEW, ""}, {R.id.label_call, Intent.ACTION_DIAL, "tel:"},
                {R.id.label_email, Intent.ACTION_SENDTO, "mailto:"}, {R.id.label_whatsapp, Intent.ACTION_VIEW, "https://wa.me/"},
                {R.id.label_tos, Intent.ACTION_VIEW, ""}, {R.id.label_privacy, Intent.ACTION_VIEW, ""},
                {R.id.label_about, Intent.ACTION_VIEW, ""},
                {R.id.label_rate_app, Intent.ACTION_VIEW, "market://details?id=brimedex.tech.thryll_organiser"}};
        for (Object[] row : rows) {
            settings.findViewById((int) row[0]).performClick();
            Intent sent = shadowOf(settings).getNextStartedActivity();
            assertEquals(row[1], sent.getAction());
            assertEquals(row[2], sent.getDataString());
        }
    }

    @Test
    public void newPushTokenIsSavedForTheStoredUser() {
        // Both tokens go through the same service instance. The first is sent while the stored id
        // is one the server has no record for, and the second after switching to u2.
        FcmService service = Robolectric.buildService(FcmService.class).create().get();
        loginAs("nobody");
        service.onNewToken("unknown-user-token");
        loginAs("u2");
        service.onNewToken("token-2");
        // The token is stored on the phone and on u2's server record.
        waitFor(() -> "token-2".equals(UserUtils.GetToken(service)));
        assertEquals("token-2", str(user("u2"), "fcmToken"));
        // No user record may contain "user-token", which covers the token sent for the unknown id.
        for (JsonElement u : db().getAsJsonArray("users"))
            assertFalse(u.toString(), u.toString().contains("user-token"));
    }

    // ---- helpers ----

    private static Login login() {
        // Setup runs the splash screen, and next() returns the Login activity it started.
        return next(Robolectric.buildActivity(SplashActivity.class).setup().get(), Login.class);
    }

    private static Login logIn(String email, String password) {
        Login login = login();
        type(login, R.id.edit_email, email);
        type(login, R.id.edit_password, password);
        login.findViewById(R.id.btn_continue).performClick();
        // Waits until Login has started its next activity, which is how a finished login shows
        // itself here.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return login;
    }

    private static void loginAs(String userId) {
        // commit() writes synchronously, so the next screen built sees the stored id.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("userId", userId).commit();
    }

    /** Answers the crop request the screen made as the cropper would, with a picked 800x600 photo. */
    private static JsonObject db() {
        // A failed lookup becomes an AssertionError, so callers need no throws clause and the test
        // simply fails.
        try {
            Field f = server.getClass().getDeclaredField("db");
            f.setAccessible(true);
            return (JsonObject) f.get(server);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Scans the users array for a matching _id; an id that is not there fails the test instead of
     * returning null.
     */
    private static JsonObject user(String id) {
        for (JsonElement u : db().getAsJsonArray("users"))
            if (id.equals(str(u.getAsJsonObject(), "_id"))) return u.getAsJsonObject();
        throw new AssertionError("no user " + id);
    }

    private static String str(JsonObject o, String key) {
        // Returns null for an absent key and for a JSON null alike, so one assertNull covers both.
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
