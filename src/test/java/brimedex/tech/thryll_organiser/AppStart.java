package brimedex.tech.thryll_organiser;

import org.junit.Test;
import org.robolectric.Robolectric;

import brimedex.tech.thryll_organiser.login.Login;
import brimedex.tech.thryll_organiser.splashScreen.SplashActivity;

/**
 * The README's start command (not part of the test suite): launches the launcher activity with the
 * backend stand-in running and prints what the first screen shows.
 */
public class AppStart extends AppTest {
    @Test
    public void start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Login login = next(splash, Login.class);
        System.out.println("== " + login.getClass().getSimpleName() + " ==\n" + screenText(login.getWindow().getDecorView()));
    }
}
