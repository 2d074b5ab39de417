/*
 * Checks app start: the application object is THRYLL, the splash activity finishes itself right
 * after setup, and the activity it starts is Login, showing its email and password fields and the
 * forgot-password link.
 */
package brimedex.tech.thryll_organiser;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.robolectric.Robolectric;

import brimedex.tech.thryll_organiser.login.Login;
import brimedex.tech.thryll_organiser.splashScreen.SplashActivity;

import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {
    @Test
    public void launcherOpensLogin() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof THRYLL);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        // next() takes the activity the splash started; if a label is missing, the assertion
        // message carries the whole screen text.
        Login login = next(splash, Login.class);
        String text = screenText(login.getWindow().getDecorView());
        assertTrue(text, text.contains("[Email]") && text.contains("[Password]") && text.contains("Forgot password?"));
        assertTrue(login.findViewById(R.id.edit_email).isShown());
        assertTrue(login.findViewById(R.id.btn_continue).isShown());
    }
}
