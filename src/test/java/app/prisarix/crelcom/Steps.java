package app.prisarix.crelcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import app.prisarix.crelcom.utils.User;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Test helper: a fresh portal stand-in and process state for every test, and the steps a person
 * takes. A screen that another one starts is built from the intent the app sent, as the system
 * would. Requests run on the test thread, their answers arrive through the main looper.
 */
public class Steps {
    public static final String CONTRACT = "100200";
    public static final String PASSWORD = "demo123";

    public static void reset() {
        TestApp.portal.reset();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity.myPreferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        User.destroy();
        User.notificationsData = null;
        User.notificationsDataNew = null;
        User.currentNotification = null;
        User.historyPeriod = null;
        App.hideStart = false;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> T start(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        idle();
        return activity;
    }

    /** Opens the screen and turns the phone: the system makes the screen again from its saved state. */
    public static <T extends Activity> T turned(Class<T> screen) {
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        controller.recreate();
        idle();
        return controller.get();
    }

    /** Opens the screen the app asked for last, which must be the expected one. */
    public static <T extends Activity> T next(Class<T> expected) {
        idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        return activity;
    }

    public static MainActivity login() {
        LoginActivity screen = start(LoginActivity.class);
        type(screen, R.id.login, CONTRACT);
        type(screen, R.id.password, PASSWORD);
        screen.findViewById(R.id.bt_enter).performClick();
        return next(MainActivity.class);
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE, …) of the dialog shown last. */
    public static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the view that shows string res (a button the layout wires with android:onClick). */
    public static void press(Activity screen, int res) {
        tap(screen, screen.getString(res));
    }

    /** Taps the bottom menu item with that tag (profile, news, cameras, support…). */
    public static void menu(Activity screen, String tag) {
        screen.findViewById(R.id.bottomNavigationView).findViewWithTag(tag).performClick();
        idle();
    }

    /** How many fragments the screen's manager holds in the container with that id. */
    public static long fragments(FragmentActivity screen, int container) {
        return screen.getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == container).count();
    }

    /** Row i of a list (a RecyclerView or a container of fragment rows). */
    public static View row(Activity screen, int list, int i) {
        return ((ViewGroup) screen.findViewById(list)).getChildAt(i);
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Taps the view showing exactly this text, or the clickable view holding it, then lets a
     * second pass (a tab's page scrolls into place meanwhile).
     */
    public static void tap(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(v -> !((TextView) v).getText().toString().equals(text));
        View view = found.get(0);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The rows of a list: each row's texts, with "(x)" for a checked radio, "( )" for another. */
    public static List<String> rows(Activity screen, int list) {
        ViewGroup frame = screen.findViewById(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < frame.getChildCount(); i++) rows.add(texts(frame.getChildAt(i)).trim());
        return rows;
    }

    private static String texts(View view) {
        if (view instanceof CompoundButton) return ((CompoundButton) view).isChecked() ? "(x) " : "( ) ";
        if (view instanceof TextView) return ((TextView) view).getText() + (((TextView) view).length() > 0 ? " " : "");
        String texts = "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts += texts(((ViewGroup) view).getChildAt(i));
        }
        return texts;
    }

    /**
     * Pulls a SwipeRefreshLayout down far enough to refresh it. Its listener runs once the spinner
     * has been drawn: the test class needs @GraphicsMode(NATIVE) and
     * ShadowView.setUseRealDrawTraversals(true).
     */
    public static void swipe(Activity screen) {
        View layout = screen.findViewById(R.id.swipe_container);
        long t = SystemClock.uptimeMillis();
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 40}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}}) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], 100, step[1], 0));
        }
        idle();
    }
}
