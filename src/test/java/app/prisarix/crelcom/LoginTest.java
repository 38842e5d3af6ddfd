package app.prisarix.crelcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Before
    public void setUp() {
        Steps.reset();
    }

    @Test
    public void rightPairOpensTheAccount() {
        MainActivity main = Steps.login();
        assertEquals("1250.50", Steps.text(main, R.id.userBalance));
        assertEquals("Иванов Сергей Петрович", Steps.text(main, R.id.userName));
        // After a successful login the preferences must hold no password.
        assertNull(MainActivity.myPreferences.getString("password", null));
    }

    @Test
    public void enterNeedsBothFieldsAndTheRightPair() {
        LoginActivity login = Steps.start(LoginActivity.class);
        View enter = login.findViewById(R.id.bt_enter);
        Steps.type(login, R.id.login, Steps.CONTRACT);
        // With only the contract typed the button stays disabled; typing any password, even a
        // wrong one, enables it.
        assertFalse(enter.isEnabled());

        Steps.type(login, R.id.password, "wrong");
        assertTrue(enter.isEnabled());
        enter.performClick();
        Steps.idle();
        assertEquals("Не удалось войти.\nПроверьте логин и пароль", ShadowToast.getTextOfLatestToast());
        // The refused login shows the toast and starts no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void restoredPasswordReplacesTheOldOne() throws Exception {
        // A second account, copied from the first through its JSON text, gives another contract
        // for which the restore screen can request a code.
        TestApp.portal.data().getJSONObject("accounts").put("100201", new JSONObject(TestApp.portal.account(Steps.CONTRACT).toString()));
        RestoreActivity restore = Steps.start(RestoreActivity.class);
        Steps.type(restore, R.id.contractId, "100201");
        restore.findViewById(R.id.restoreRequestButton).performClick();
        Steps.idle();
        assertEquals(View.VISIBLE, restore.findViewById(R.id.codeField).getVisibility());
        // a mistyped number: the right one needs a code of its own
        Steps.type(restore, R.id.contractId, Steps.CONTRACT);
        restore.findViewById(R.id.restoreRequestButton).performClick();
        Steps.idle();
        // A new request for the right contract must go through without an error toast.
        assertNull(ShadowToast.getTextOfLatestToast());

        // The code is taken from the right contract's account on the portal, so it is the one
        // issued for that contract.
        Steps.type(restore, R.id.code, TestApp.portal.account(Steps.CONTRACT).getString("restoreCode"));
        // The new password contains + and &, which must reach the portal unchanged, as the check
        // below shows.
        Steps.type(restore, R.id.password, "new+secret&1");
        restore.findViewById(R.id.restoreRequestButton).performClick();
        assertEquals("Иванов Сергей Петрович", Steps.text(Steps.next(MainActivity.class), R.id.userName));
        assertEquals("new+secret&1", TestApp.portal.account(Steps.CONTRACT).getString("password"));
        assertNull(MainActivity.myPreferences.getString("password", null));

        // The old password no longer opens the account: the click starts nothing, while the new
        // one does.
        LoginActivity login = Steps.start(LoginActivity.class);
        Steps.type(login, R.id.login, Steps.CONTRACT);
        Steps.type(login, R.id.password, Steps.PASSWORD);
        login.findViewById(R.id.bt_enter).performClick();
        Steps.idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        Steps.type(login, R.id.password, "new+secret&1");
        login.findViewById(R.id.bt_enter).performClick();
        Steps.next(MainActivity.class);
    }
}
