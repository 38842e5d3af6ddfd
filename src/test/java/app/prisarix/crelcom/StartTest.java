/*
 * Checks the app's first launch, its background start-up work and its layouts under Robolectric.
 * The first test resolves the launcher intent, checks the notification channel, then walks from
 * the start slider through MainActivity to the login screen. The second test waits for the token
 * listener's printed line, and the third inflates every layout file once.
 */
package app.prisarix.crelcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.File;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /** The layouts of SCREENS.md. */
    static final int SCREENS = 40;

    @Before
    public void setUp() {
        // Runs before each test so that portal data, user fields and preferences left by an
        // earlier test do not leak into this one.
        Steps.reset();
    }

    @Test
    public void appStartsFromItsLauncherIntoTheStartSlider() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // The package restriction makes resolveActivity pick this app's launcher entry rather than
        // any other MAIN/LAUNCHER activity.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);

        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The channel id comes from a string resource, so this passes only if application start-up
        // registered a channel under that same id.
        assertNotNull(nm.getNotificationChannel(app.getString(R.string.default_notification_channel_id)));

        // setup() takes MainActivity through create, start and resume; the StartActivity it asks
        // for is then built by Steps.next from that intent.
        Robolectric.buildActivity(MainActivity.class, launcher).setup();
        StartActivity start = Steps.next(StartActivity.class);
        ViewGroup slider = start.findViewById(R.id.image_slider);
        JSONArray slides = TestApp.portal.data().getJSONArray("start");
        // The slider must hold five children, and the loop below expects the first slides.length
        // of them to show the portal's "start" titles in order.
        assertEquals(5, slider.getChildCount());
        for (int i = 0; i < slides.length(); i++) {
            TextView title = slider.getChildAt(i).findViewById(R.id.slider_item_title);
            assertEquals(slides.getJSONObject(i).getString("title"), title.getText().toString());
        }

        // Closing the start screen must return to MainActivity, which then sends the user on to
        // login because no one is logged in.
        start.closeStart(null);
        Steps.next(MainActivity.class);
        Steps.next(LoginActivity.class);
    }

    @Test
    public void tokenListenerHearsTheTokenRequestEnd() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The token listener reports by printing, so stdout is swapped for a buffer; the finally
        // block restores it even if the wait is interrupted.
        System.setOut(new PrintStream(printed, true));
        try {
            RuntimeEnvironment.getApplication().onCreate();
            // Polls at most 100 times with 50 ms sleeps, about five seconds, running queued
            // main-looper work on each pass so the token callback can arrive.
            for (int i = 0; i < 100 && !printed.toString().contains("FCM registration token"); i++) {
                Steps.idle();
                Thread.sleep(50);
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        } finally {
            System.setOut(out);
        }
        // The captured output is the failure message, so a failing run shows what was printed
        // instead.
        assertTrue(printed.toString(), printed.toString().contains("FCM registration token"));
    }

    @Test
    public void everyLayoutInflates() throws Exception {
        LoginActivity screen = Steps.start(LoginActivity.class);
        LayoutInflater inflater = LayoutInflater.from(screen);
        // The path is relative to the working directory, so this test expects to run from the
        // module folder.
        String[] layouts = new File("src/main/res/layout").list();
        assertEquals(SCREENS, layouts.length);
        for (String layout : layouts) {
            // Turns a file name such as activity_main.xml into the R.layout field activity_main
            // and reads its resource id by reflection.
            int id = R.layout.class.getField(layout.replace(".xml", "")).getInt(null);
            inflater.inflate(id, new FrameLayout(screen), false);
        }
    }
}
