package app.prisarix.crelcom;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TariffsTest {
    /**
     * The screen opened in setUp, in which every test except the last-answer one acts.
     */
    TariffsActivity tariffs;

    @Before
    public void setUp() {
        Steps.reset();
        ShadowView.setUseRealDrawTraversals(true); // a swipe refreshes once the spinner is drawn
        // Reaches the screen the way a user does, by tapping the "Тарифы" text on the main screen.
        Steps.tap(Steps.login(), "Тарифы");
        tariffs = Steps.next(TariffsActivity.class);
    }

    /** The ids of the account's current tariffs of that kind (a non-empty start) in the stand-in. */
    static String current(String kind) throws Exception {
        JSONArray list = TestApp.portal.account(Steps.CONTRACT).getJSONArray(kind);
        String ids = "";
        for (int i = 0; i < list.length(); i++) {
            if (!list.getJSONObject(i).getString("start").isEmpty()) ids += list.getJSONObject(i).getString("id");
        }
        return ids;
    }

    @Test
    public void tabsListTariffsWithTheCurrentOneChecked() {
        // Each row reads as radio mark, name, speed and price; the second tariff starts as the
        // current one.
        assertEquals(asList("( ) Домашний 100 100 Мбит/с 550 р./мес.", "(x) Домашний 300 300 Мбит/с 750 р./мес.",
                "( ) Домашний 500 500 Мбит/с 950 р./мес."), Steps.rows(tariffs, R.id.frameInternetList));
        ((ViewGroup) tariffs.findViewById(R.id.frameInternetList)).getChildAt(1).findViewById(R.id.checkbox).performClick();
        // Tapping the radio of the tariff already in use opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        Steps.tap(tariffs, "ТВ");
        assertEquals(asList("(x) Базовый, 120 каналов 250 р./мес.", "( ) Расширенный, 200 каналов 390 р./мес."),
                Steps.rows(tariffs, R.id.frameTvList));
    }

    @Test
    public void internetTariffIsSetOnlyAfterConfirming() throws Exception {
        ((ViewGroup) tariffs.findViewById(R.id.frameInternetList)).getChildAt(2).findViewById(R.id.checkbox).performClick();
        TextView question = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Вы подтверждаете выбор услуги Домашний 500?", question.getText().toString());
        Steps.answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("102", current("internetTariffs"));

        Steps.tap(tariffs, "Домашний 100");
        Steps.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("101", current("internetTariffs"));
        assertEquals(asList("(x) Домашний 100 100 Мбит/с 550 р./мес.", "( ) Домашний 300 300 Мбит/с 750 р./мес.",
                "( ) Домашний 500 500 Мбит/с 950 р./мес."), Steps.rows(tariffs, R.id.frameInternetList));
        // Still three rows after the change, so the reload replaces the row fragments instead of
        // adding to them.
        assertEquals(3, Steps.fragments(tariffs, R.id.frameInternetList));
    }

    @Test
    public void turnedScreenListsTheTariffsAgain() {
        // After recreation from saved state the screen must again hold all three internet rows.
        assertEquals(3, Steps.rows(Steps.turned(TariffsActivity.class), R.id.frameInternetList).size());
    }

    @Test
    public void tariffIsSetWhenTheScreenIsLeftBeforeTheAnswer() throws Exception {
        // Builds its own screen instead of using the one from setUp, so that it can destroy this
        // one.
        ActivityController<TariffsActivity> screen = Robolectric.buildActivity(TariffsActivity.class).setup();
        Steps.idle();
        Steps.tap(screen.get(), "Домашний 100");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen is destroyed before the looper runs, so the request's answer arrives after
        // the screen is gone and the portal must still be updated.
        screen.pause().stop().destroy();
        Steps.idle();
        assertEquals("101", current("internetTariffs"));
    }

    @Test
    public void tvTariffIsChosenByATapOnItsRowOnlyAfterConfirming() throws Exception {
        Steps.tap(tariffs, "ТВ");
        ((ViewGroup) tariffs.findViewById(R.id.frameTvList)).getChildAt(1).findViewById(R.id.checkbox).performClick();
        Steps.answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(asList("(x) Базовый, 120 каналов 250 р./мес.", "( ) Расширенный, 200 каналов 390 р./мес."),
                Steps.rows(tariffs, R.id.frameTvList));

        Steps.tap(tariffs, "Расширенный, 200 каналов");
        Steps.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("202", current("iptvTariffs"));
        assertEquals(asList("( ) Базовый, 120 каналов 250 р./мес.", "(x) Расширенный, 200 каналов 390 р./мес."),
                Steps.rows(tariffs, R.id.frameTvList));
        assertEquals(2, Steps.fragments(tariffs, R.id.frameTvList));
    }

    @Test
    public void swipeReloadsBothTabs() throws Exception {
        JSONObject account = TestApp.portal.account(Steps.CONTRACT);
        account.getJSONArray("internetTariffs").getJSONObject(0).put("cost", 600);
        account.put("iptvTariffs", new JSONArray());
        Steps.swipe(tariffs);
        assertEquals("( ) Домашний 100 100 Мбит/с 600 р./мес.", Steps.rows(tariffs, R.id.frameInternetList).get(0));

        Steps.tap(tariffs, "ТВ");
        // An empty TV list shows a single placeholder row instead of tariff rows.
        assertEquals(asList("Нет активного ТВ тарифа"), Steps.rows(tariffs, R.id.frameTvList));
    }

    @Test
    public void toSupportOpensSupport() {
        // The support link is found by its visible text and must open the support hub.
        Steps.tap(tariffs, "Поддержка");
        Steps.next(SupportActivity.class);
    }
}
