package brimedex.tech.thryll_organiser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import backend.BackendServer;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import brimedex.tech.thryll_organiser.accounts_manager.AccountsActivity;
import brimedex.tech.thryll_organiser.accounts_manager.AccountsManager;
import brimedex.tech.thryll_organiser.data.source.api.ApiClient;
import brimedex.tech.thryll_organiser.data.source.repository.DataRepository;
import brimedex.tech.thryll_organiser.home.MainActivity;
import brimedex.tech.thryll_organiser.login.Login;
import brimedex.tech.thryll_organiser.login.Signup;
import brimedex.tech.thryll_organiser.splashScreen.SplashActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as the phone would, against the backend stand-in on this machine: the server
 * listens where R.string.api_base_url points, and each test starts from its data file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.FileImageDecoder.class)
public abstract class AppTest {
    /**
     * Robolectric's legacy graphics lack SDK 35's file-descriptor decoder (ImageView.setImageURI of a
     * file fails) and its native graphics have no Linux Arm build: the file's bytes are decoded instead.
     */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false)
    public static class FileImageDecoder extends ShadowImageDecoder {
        @Implementation(minSdk = 31)
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) throws IOException {
            byte[] data = new FileInputStream(fd).readAllBytes();
            return nCreate(data, 0, data.length, preferAnimation, src);
        }
    }
    static BackendServer server;

    @Before
    public void startWorld() throws Exception {
        THRYLL app = (THRYLL) RuntimeEnvironment.getApplication();
        if (server == null) {
            server = BackendServer.start(Uri.parse(app.getString(R.string.api_base_url)).getPort(), "stubs/backend/data.json");
        }
        server.reset();
        // The app keeps these for the process; a new test is a new process.
        newProcess();
        // The view models' factory keeps the first test's application (and its stored user).
        setStatic(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        // Spinners select as on a phone: the listener hears the selection with its row view.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // The phone has a camera, which the scanner page uses, and the user has let the app use it.
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.camera", true);
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
    }

    /** Calls still on the way belong to this test: their answers are handed over before it ends. */
    @After
    public void finishCalls() {
        answerCalls();
    }

    static void answerCalls() {
        Retrofit retrofit = ReflectionHelpers.getField(Proxy.getInvocationHandler(ApiClient.api), "this$0");
        Dispatcher calls = ((OkHttpClient) retrofit.callFactory()).dispatcher();
        waitFor(() -> calls.runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the app starts with after the phone ended its process: stored data stays, caches go. */
    static void newProcess() throws Exception {
        for (String name : new String[]{"activeAccountId", "associatedAccounts", "instance", "userId"}) {
            setStatic(AccountsManager.class, name, null);
        }
        AccountsManager.Initialize(RuntimeEnvironment.getApplication());
        DataRepository.destroyInstance();
        setStatic(brimedex.tech.thryll_organiser.qr_scanner.QrScannerFragment.class, "instance", null);
    }

    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Lets the main looper run until the condition holds (server answers arrive on it). */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Starts the activity that `from` asked for, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started by " + from, intent != null);
        assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(expected.getName()));
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The last home screen that home() reached, so that it can be left and come back to. */
    static ActivityController<MainActivity> homeScreen;

    /** From the launcher through the login form and getting ready, to the home screen. */
    static MainActivity home(String email, String password) {
        Login login = next(Robolectric.buildActivity(SplashActivity.class).setup().get(), Login.class);
        ((EditText) login.findViewById(R.id.edit_email)).setText(email);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.btn_continue).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        AccountsActivity accounts = next(login, AccountsActivity.class);
        waitFor(() -> shadowOf(accounts).peekNextStartedActivity() != null);
        homeScreen = Robolectric.buildActivity(MainActivity.class, shadowOf(accounts).getNextStartedActivity()).setup();
        return homeScreen.get();
    }

    /** Fills the sign-up form's first step and presses Continue. */
    static void fillSignup(Signup s, String name, String username, String email, String password, String confirm) {
        ShadowToast.reset();
        type(s, R.id.edit_name, name);
        type(s, R.id.edit_username, username);
        type(s, R.id.edit_email, email);
        type(s, R.id.edit_password, password);
        type(s, R.id.edit_password2, confirm);
        s.findViewById(R.id.btn_continue).performClick();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Answers the app's crop request as the cropper stand-in does for a picked photo, and hands its
     * result back to the asking screen: the cropped file.
     */
    static File crop(Activity from) throws Exception {
        Intent request = shadowOf(from).peekNextStartedActivityForResult().intent;
        ShadowActivity c = shadowOf(next(from, CropImageActivity.class));
        File photo = File.createTempFile("photo", ".png");
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", photo);
        c.receiveResult(c.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(Activity.RESULT_OK, c.getResultCode());
        shadowOf(from).receiveResult(request, c.getResultCode(), c.getResultIntent());
        return new File(c.getResultIntent().getData().getPath());
    }

    static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Every shown text of a screen, one per line: what a user reads on it. */
    public static String screenText(View v) {
        StringBuilder out = new StringBuilder();
        collect(v, out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().length() > 0 ? t.getText().toString() : t.getHint() == null ? "" : "[" + t.getHint() + "]";
            if (!text.isEmpty()) out.append(text).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
