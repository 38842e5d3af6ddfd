package app.prisarix.crelcom;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.prisarix.crelcom.utils.Json;
import app.prisarix.crelcom.utils.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {
    JSONObject account;

    @Before
    public void setUp() {
        Steps.reset();
        ShadowView.setUseRealDrawTraversals(true); // a swipe refreshes once the spinner is drawn
        // Taken after Steps.reset, so it refers to the account the portal serves in this test.
        account = TestApp.portal.account(Steps.CONTRACT);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void summaryServicesNewsAndRefreshUntilTheSessionIsLost() throws Exception {
        MainActivity main = Steps.login();
        assertEquals("договор №100200", Steps.text(main, R.id.userUID));
        assertEquals("ИС", Steps.text(main, R.id.userShort));
        assertEquals("", Steps.text(main, R.id.pauseTitle) + Steps.text(main, R.id.creditTitle));

        ViewGroup cards = main.findViewById(R.id.servicesBlock);
        JSONArray services = account.getJSONArray("activeServices");
        // Cards follow the order of activeServices; the fourth cost is written in roubles with no
        // per-month part, unlike the first three.
        int[] icons = {R.id.icon_internet, R.id.icon_tv, R.id.icon_additional, R.id.icon_money};
        String[] costs = {"750 р./мес.", "250 р./мес.", "100 р./мес.", "150 руб."};
        assertEquals(4, cards.getChildCount());
        for (int i = 0; i < 4; i++) {
            View card = cards.getChildAt(i);
            assertEquals(View.VISIBLE, card.findViewById(icons[i]).getVisibility());
            assertEquals(services.getJSONObject(i).getString("title"), Steps.text(card, R.id.description));
            assertEquals(costs[i], Steps.text(card, R.id.cost));
        }
        RecyclerView news = main.findViewById(R.id.listNewsBlock);
        assertEquals(3, news.getChildCount());
        TextView first = news.getChildAt(0).findViewById(R.id.title);
        assertEquals(TestApp.portal.data().getJSONArray("articles").getJSONObject(0).getString("name"), first.getText().toString());

        // Both changes are made on the portal side only; the swipe below must fetch the account
        // again, so the balance reads 980.00 and the cards drop from four to three.
        account.getJSONObject("balance").put("left", "980.00");
        account.getJSONArray("activeServices").remove(3);
        Steps.swipe(main);
        assertEquals("980.00", Steps.text(main, R.id.userBalance));
        assertEquals(3, cards.getChildCount());
        // Counts the fragments under the block as well as its views, so a refresh must remove the
        // old cards rather than stack new ones beside them.
        assertEquals(3, Steps.fragments(main, R.id.servicesBlock));

        // With the portal's sessions emptied, the stored session is unknown, so the next refresh
        // has to send the user back to the login screen.
        TestApp.portal.data().put("sessions", new JSONObject());
        Steps.swipe(main);
        Steps.next(LoginActivity.class);
    }

    @Test
    public void creditIsSetOnceThenRefused() throws Exception {
        MainActivity main = Steps.login();
        Switch credit = main.findViewById(R.id.creditSwitch);
        credit.performClick();
        // Unlike the pause switch, the credit dialog is read only after Steps.idle has let the
        // pending work run.
        Steps.idle();
        assertEquals("Отсрочить платеж?", dialogMessage());
        Steps.answer(BUTTON_POSITIVE);
        assertEquals("Установлен кредит 500 руб.", ShadowToast.getTextOfLatestToast());
        assertEquals("Установлен кредит 500 руб.", Steps.text(main, R.id.creditTitle));
        assertTrue(credit.isChecked());
        assertEquals(500, account.getInt("credit"));

        // A second request while the credit is set is refused: a toast says so and the switch
        // stays on.
        credit.performClick();
        Steps.idle();
        assertEquals("Эта операция невозможна", ShadowToast.getTextOfLatestToast());
        assertTrue(credit.isChecked());

        account.put("credit", 0); // the credit has ended
        // The swipe reloads the account with credit 0, so the title empties and the switch turns
        // off.
        Steps.swipe(main);
        assertEquals("", Steps.text(main, R.id.creditTitle));
        assertFalse(credit.isChecked());
    }

    @Test
    public void pauseIsRequestedOnce() throws Exception {
        MainActivity main = Steps.login();
        Switch pause = main.findViewById(R.id.pauseSwitch);
        pause.performClick();
        assertEquals("Приостановить предоставление услуг?", dialogMessage());
        Steps.answer(BUTTON_POSITIVE);
        JSONObject user = account.getJSONObject("user");
        assertEquals(1, user.getInt("hasPauseRequest"));
        assertEquals(user.getString("pauseTitle"), Steps.text(main, R.id.pauseTitle));
        assertTrue(pause.isChecked());

        // The dialog captured before the second click must still be the latest one, because a
        // pause that is already requested opens no new dialog and shows no toast.
        Dialog asked = ShadowDialog.getLatestDialog();
        pause.performClick();
        Steps.idle();
        assertSame(asked, ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(pause.isChecked());
    }

    @Test
    public void bellShowsUnreadNotificationsAndOpensThem() throws Exception {
        MainActivity main = Steps.login();
        ImageView bell = main.findViewById(R.id.notificationBtn);
        // With the fixture's unread notification the bell uses the "on" drawable; after the list
        // is opened and the screen is refreshed it uses the plain one.
        assertEquals(R.drawable.c_notification_on, shadowOf(bell.getDrawable()).getCreatedFromResId());

        bell.performClick();
        Steps.next(NotificationsActivity.class);
        // Opening the list marks notification 1 read on the portal; the swipe then reloads the
        // account so that the bell changes.
        assertTrue(account.getJSONObject("notifications").getJSONObject("1").getBoolean("isRead"));
        Steps.swipe(main);
        assertEquals(R.drawable.c_notification, shadowOf(bell.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void emptyNotificationsOpenAnEmptyList() throws Exception {
        // An empty notifications object must still open the list, just with no rows.
        account.put("notifications", new JSONObject());
        Steps.login().findViewById(R.id.notificationBtn).performClick();
        NotificationsActivity list = Steps.next(NotificationsActivity.class);
        assertEquals(0, ((ViewGroup) list.findViewById(R.id.notificationsBlock)).getChildCount());
    }

    @Test
    public void nestedValuesAreReadOnlyAtTheirPath() throws Exception {
        // Json.getString follows the path balance then left. A missing nested key, or a non-object
        // at balance, gives an empty string, and the top-level left is never taken in its place.
        assertEquals("980.00", Json.getString(new JSONObject("{\"balance\":{\"left\":\"980.00\"}}"), "balance", "left"));
        assertEquals("", Json.getString(new JSONObject("{\"left\":\"1\",\"balance\":{}}"), "balance", "left"));
        assertEquals("", Json.getString(new JSONObject("{\"left\":\"1\",\"balance\":5}"), "balance", "left"));
    }

    @Test
    public void bottomMenuComesFromTheServerAndOpensItsScreens() throws Exception {
        MainActivity main = Steps.login();
        // The account screen's bar highlights the profile item; after the payment item is tapped,
        // the payments screen shows the same server menu with payment highlighted.
        assertMenu(main, "profile");
        Steps.menu(main, "payment");
        assertMenu(Steps.next(PaymentsActivity.class), "payment");
    }

    @Test
    public void buttonsOpenPaymentsAndSettingsAndBackAsksToLeave() {
        MainActivity main = Steps.login();
        Steps.press(main, R.string.pay);
        Steps.next(PaymentsActivity.class);
        main.findViewById(R.id.userShort).performClick();
        Steps.next(SettingsActivity.class);

        // Back on the account screen asks before leaving; the negative answer keeps the activity
        // alive.
        main.onBackPressed();
        assertEquals("Выйти из приложения?", dialogMessage());
        Steps.answer(BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
    }

    @Test
    public void laterStartUsesTheStoredSession() throws Exception {
        Steps.login();
        account.getJSONObject("balance").put("left", "980.00");
        // a new process: only the preferences are left
        User.user = null;
        // Clearing the static user state stands for a new process, so only the stored preferences
        // can restore the session.
        User.session = null;
        User.menu = null;
        User.balance = "0";

        // Starting the account screen directly must rebuild the user from the stored session, show
        // the portal's new balance and start no other screen, such as the login.
        MainActivity main = Steps.start(MainActivity.class);
        assertEquals("Иванов Сергей Петрович", Steps.text(main, R.id.userName));
        assertEquals("980.00", Steps.text(main, R.id.userBalance));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Reads the message text of the most recent dialog; if no dialog has been shown,
     * getLatestDialog gives null and this throws.
     */
    static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Checks the bottom bar against the portal's menu list item by item, in order: the name, the
     * icon, and whether the item is highlighted.
     */
    static void assertMenu(Activity screen, String active) throws Exception {
        ViewGroup bar = screen.findViewById(R.id.bottomNavigationView);
        JSONArray items = TestApp.portal.data().getJSONArray("menu");
        assertEquals(items.length(), bar.getChildCount());
        for (int i = 0; i < items.length(); i++) {
            View item = bar.getChildAt(i);
            String tag = items.getJSONObject(i).getString("tag");
            // The icon is the drawable named menu_ plus the tag, so for tag payment it is
            // menu_payment.
            int icon = screen.getResources().getIdentifier("menu_" + tag, "drawable", screen.getPackageName());
            assertEquals(items.getJSONObject(i).getString("name"), Steps.text(item, R.id.name));
            assertEquals(icon, shadowOf(((ImageView) item.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
            // Only the item whose tag equals active carries a background; every other item must
            // have none.
            assertEquals(tag.equals(active), item.getBackground() != null);
        }
    }
}
