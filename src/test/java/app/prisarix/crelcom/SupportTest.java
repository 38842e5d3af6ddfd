package app.prisarix.crelcom;

import static android.Manifest.permission.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.AutoCompleteTextView;

import app.prisarix.crelcom.utils.Permissions;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {
    /**
     * The shadow application records each started activity and permission grant;
     * getNextStartedActivity removes the intent it returns, so each check consumes one started
     * screen.
     */
    final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        Steps.reset();
    }

    /** Logs in, opens the hub from the bottom menu and presses one of its buttons. */
    static <T extends Activity> T open(int button, Class<T> screen) {
        // Logs in first, so the hub here always opens with a session.
        Steps.menu(Steps.login(), "support");
        Steps.press(Steps.next(SupportActivity.class), button);
        return Steps.next(screen);
    }

    /**
     * Joining action and data into one string makes a failure show both values together.
     */
    void started(String action, String uri) {
        Intent intent = app.getNextStartedActivity();
        assertEquals(action + " " + uri, intent.getAction() + " " + intent.getDataString());
    }

    @Test
    public void hubOpensItsScreensAndOffersLoginWithoutSession() {
        Steps.menu(Steps.login(), "support");
        SupportActivity hub = Steps.next(SupportActivity.class);
        // With a session, the hub hides its login block.
        assertEquals(View.GONE, hub.findViewById(R.id.loginBlock).getVisibility());
        int[] buttons = {R.string.call, R.string.callback, R.string.write, R.string.contacts};
        Class<?>[] screens = {CallActivity.class, CallbackActivity.class, WriteActivity.class, ContactsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            Steps.press(hub, buttons[i]);
            Steps.next(screens[i].asSubclass(Activity.class));
        }
        hub.findViewById(R.id.toMainBtn).performClick();
        Steps.next(MainActivity.class);

        // Opened from the login screen, the hub shows the login block, and its enter button leads
        // back to login.
        Steps.press(Steps.start(LoginActivity.class), R.string.support);
        hub = Steps.next(SupportActivity.class);
        assertEquals(View.VISIBLE, hub.findViewById(R.id.loginBlock).getVisibility());
        Steps.press(hub, R.string.enter);
        Steps.next(LoginActivity.class);
    }

    @Test
    public void phoneTapAsksForPermissionsAndDialsOnceGranted() {
        CallActivity call = open(R.string.call, CallActivity.class);
        assertEquals("Абонентский отдел", Steps.text(Steps.row(call, R.id.framePhonesList, 1), R.id.label));
        assertEquals("+7 800 000-00-00", Steps.text(Steps.row(call, R.id.framePhonesList, 0), R.id.name));

        // Tapping before the permission is granted must show the toast, request CALL_PHONE, and
        // start the system permission-request activity, which the shadow records.
        Steps.row(call, R.id.framePhonesList, 0).performClick();
        assertEquals("Предоставьте права приложению для совершения вызова в настройках", ShadowToast.getTextOfLatestToast());
        assertEquals(CALL_PHONE, shadowOf(call).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, app.getNextStartedActivity().getAction());

        // The result arrives with empty arrays, so only the request code and the permissions
        // granted just above decide whether the call intent is sent.
        app.grantPermissions(CALL_PHONE, VIBRATE, WAKE_LOCK, RECEIVE_BOOT_COMPLETED);
        call.onRequestPermissionsResult(Permissions.permissionCode, new String[0], new int[0]);
        started(Intent.ACTION_CALL, "tel:+7 800 000-00-00");
    }

    @Test
    public void callbackRequestReachesThePortal() throws Exception {
        CallbackActivity form = open(R.string.callback, CallbackActivity.class);
        // The form is prefilled from the logged-in account: phone, full name and contract number.
        assertEquals("+79000000000 Иванов Сергей Петрович 100200", Steps.text(form, R.id.phone) + " "
                + Steps.text(form, R.id.name) + " " + Steps.text(form, R.id.contract));
        AutoCompleteTextView subject = form.findViewById(R.id.autocompleteSubject);
        assertEquals(5, subject.getAdapter().getCount());

        // The ampersand checks that the subject reaches the portal unchanged, as the assertion on
        // the stored callback shows.
        subject.setText("Оплата & тариф");
        Steps.press(form, R.string.send);
        assertEquals("Заявка принята. Мы перезвоним вам в ближайшее время", ShadowToast.getTextOfLatestToast());
        Steps.next(SupportActivity.class);
        JSONArray callbacks = TestApp.portal.account(Steps.CONTRACT).getJSONArray("callbacks");
        JSONObject sent = callbacks.getJSONObject(0);
        assertEquals("+79000000000 Иванов Сергей Петрович 100200 Оплата & тариф", sent.getString("phone") + " "
                + sent.getString("userName") + " " + sent.getString("contractId") + " " + sent.getString("subject"));

        // With the phone cleared, sending must stop at validation: a toast, no new screen, and
        // still exactly one stored callback.
        Steps.type(form, R.id.phone, "");
        Steps.press(form, R.string.send);
        assertEquals("Укажите номер телефона", ShadowToast.getTextOfLatestToast());
        assertNull(app.getNextStartedActivity());
        assertEquals(1, callbacks.length());
    }

    @Test
    public void messengerTapOpensItsLinkOrSaysNoApp() {
        WriteActivity write = open(R.string.write, WriteActivity.class);
        assertEquals("VK", Steps.text(Steps.row(write, R.id.frameMessengersList, 1), R.id.name));
        Steps.row(write, R.id.frameMessengersList, 0).performClick();
        started(Intent.ACTION_VIEW, "https://t.me/portal_support_example");

        // From here Robolectric throws ActivityNotFoundException for intents no activity resolves,
        // which drives the "app not found" toast for the second messenger.
        app.checkActivities(true);
        Steps.row(write, R.id.frameMessengersList, 1).performClick();
        assertEquals("VK приложение не найдено", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void officesShowTheirFieldsAndTheMapOpens() throws Exception {
        // Changes the portal data before the screen loads, giving the second office an empty
        // schedule and a latitude stored as a string; the empty schedule must hide the schedule
        // view.
        TestApp.portal.data().getJSONArray("offices").getJSONObject(1).put("schedule", "").put("lat", "44.95");
        ContactsActivity contacts = open(R.string.contacts, ContactsActivity.class);
        assertEquals("Пн–Пт 9:00–18:00", Steps.text(Steps.row(contacts, R.id.frameOfficesList, 0), R.id.schedule));
        assertEquals("пр. Мира, д. 45", Steps.text(Steps.row(contacts, R.id.frameOfficesList, 1), R.id.address));
        assertEquals(View.GONE, Steps.row(contacts, R.id.frameOfficesList, 1).findViewById(R.id.schedule).getVisibility());

        contacts.findViewById(R.id.mapImage).performClick();
        started(Intent.ACTION_VIEW, "https://maps.portal.example/offices");
    }

    @Test
    public void settingsShowTheAccountAndExitForgetsTheLogin() {
        Steps.login().findViewById(R.id.userShort).performClick();
        SettingsActivity settings = Steps.next(SettingsActivity.class);
        assertEquals("Иванов Сергей Петрович Активен г. Симферополь, ул. Советская, д. 12, кв. 34 +79000000000 ivanov@mail.example не подключён",
                String.join(" ", Steps.text(settings, R.id.userName), Steps.text(settings, R.id.userStatus),
                        Steps.text(settings, R.id.address), Steps.text(settings, R.id.phone),
                        Steps.text(settings, R.id.email), Steps.text(settings, R.id.realIp)));

        // The same settings instance is reused for each press, since Robolectric leaves it alive
        // after it starts another screen.
        Steps.press(settings, R.string.to_main);
        Steps.next(MainActivity.class);
        Steps.press(settings, R.string.support);
        Steps.next(SupportActivity.class);
        Steps.press(settings, R.string.change_user);
        // Changing user keeps the contract number in the login field, while exit below clears both
        // login and password.
        assertEquals(Steps.CONTRACT, Steps.text(Steps.next(LoginActivity.class), R.id.login));

        settings.findViewById(R.id.bt_exit).performClick();
        LoginActivity login = Steps.next(LoginActivity.class);
        assertEquals("", Steps.text(login, R.id.login) + Steps.text(login, R.id.password));
    }
}
