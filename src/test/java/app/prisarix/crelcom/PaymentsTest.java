/*
 * Tests the payments screen, which setUp reaches through the account screen's top-up button. Each
 * test checks one part: pay methods opening their links, terminals on the map, the tabs listing
 * top-ups and spending for the period, and a chosen period reloading both tabs. Others cover a
 * rebuilt screen listing again, a late history answer arriving after the screen is destroyed, and
 * the support button. slices turns the spending chart into one string, so a test can compare
 * label, value and colour together.
 */
package app.prisarix.crelcom;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;
import com.yandex.mapkit.map.PlacemarkMapObject;
import com.yandex.mapkit.mapview.MapView;

import androidx.fragment.app.Fragment;

import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.MaterialDatePicker;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {
    /**
     * The payments screen, opened afresh for each test by setUp.
     */
    PaymentsActivity pay;

    @Before
    public void setUp() {
        Steps.reset();
        Steps.tap(Steps.login(), "Пополнить");
        pay = Steps.next(PaymentsActivity.class);
    }

    /** The chart's slices as "name percent #colour". */
    static String slices(PaymentsActivity pay) {
        PieDataSet set = ((PieChart) pay.findViewById(R.id.chart)).getData().getDataSet();
        String slices = "";
        for (int i = 0; i < set.getEntries().size(); i++) {
            // Masking with 0xFFFFFF drops the alpha byte, so an opaque 0xFF2E7DD7 prints as
            // #2e7dd7; each slice ends with a semicolon, the last one included.
            slices += String.format("%s %s #%06x;", set.getEntries().get(i).getLabel(), set.getEntries().get(i).getValue(), set.getColor(i) & 0xFFFFFF);
        }
        return slices;
    }

    @Test
    public void payMethodOpensItsLinkWithTheContract() {
        assertEquals(asList("Банковская карта Оплата картой онлайн", "СБП Система быстрых платежей",
                "Терминалы Наличными в терминалах оплаты"), Steps.rows(pay, R.id.framePaysMethodsBlock));
        Steps.tap(pay, "СБП");
        // The pay method opens an external VIEW intent carrying the contract number as a query
        // parameter, not a screen of the app.
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://pay.portal.example/sbp?contract=100200", link.getDataString());
    }

    @Test
    public void terminalsShowOnTheMapAndTellTheirAddress() throws Exception {
        Steps.tap(pay, "Терминалы");
        PaymentTerminalsActivity map = Steps.next(PaymentTerminalsActivity.class);
        List<PlacemarkMapObject> marks = ((MapView) map.findViewById(R.id.mapview)).getMap().getMapObjects().getPlacemarks();
        JSONArray terminals = TestApp.portal.data().getJSONArray("terminals");
        assertEquals(terminals.length(), marks.size());
        for (int i = 0; i < marks.size(); i++) {
            JSONObject terminal = terminals.getJSONObject(i);
            // Placemarks must match the terminals in the same order and exactly, with a delta of
            // 0.
            assertEquals(terminal.getDouble("lat"), marks.get(i).getGeometry().getLatitude(), 0);
            assertEquals(terminal.getDouble("lng"), marks.get(i).getGeometry().getLongitude(), 0);
        }
        // the second terminal stands where the app centres the map
        View mapView = map.findViewById(R.id.mapview);
        // A down and an up at the map's centre with the same time make a tap; the toast then gives
        // the terminal's type, city and address on separate lines.
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, mapView.getWidth() / 2f, mapView.getHeight() / 2f, 0));
        }
        assertEquals("Терминал\nСимферополь\nпр. Мира, д. 45, ТЦ «Мир»", ShadowToast.getTextOfLatestToast());
        Steps.tap(map, "Назад");
        Steps.next(PaymentsActivity.class);
    }

    @Test
    public void tabsShowThePeriodsPaymentsAndSpending() {
        assertEquals("01.09.2026 - 31.12.2026", Steps.text(pay, R.id.datePeriod));
        // Top-ups are listed newest first.
        assertEquals(asList("10.12.2026 Банковская карта 1000 р.", "08.11.2026 СБП 1200 р.", "07.10.2026 Терминал 1000 р.",
                "09.09.2026 Банковская карта 1500 р."), Steps.rows(pay, R.id.framePaysBlock));

        Steps.tap(pay, "Списания");
        List<String> rows = Steps.rows(pay, R.id.frameWithdrawalsBlock);
        // Spending has ten rows, also newest first, as rows 2 and 9 show.
        assertEquals(10, rows.size());
        assertEquals("01.12.2026 Аренда роутера 100 р.", rows.get(2));
        assertEquals("01.09.2026 Телевидение 250 р.", rows.get(9));
        // The swatch of the first legend row takes the colour of the first slice.
        ColorDrawable swatch = (ColorDrawable) pay.findViewById(R.id.frameWithdrawalsBlock).findViewById(R.id.color).getBackground();
        assertEquals(Color.parseColor("#2e7dd7"), swatch.getColor());
        // Slice values are percentages of all the spending, so 71.4 + 23.8 + 4.8 = 100.
        assertEquals("Интернет 71.4 #2e7dd7;Телевидение 23.8 #f39c12;Аренда роутера 4.8 #27ae60;", slices(pay));
    }

    @Test
    public void chosenPeriodReplacesTheRowsOnBothTabs() throws Exception {
        // Switching away and back makes the picker open from the top-ups tab's period text after a
        // tab change.
        Steps.tap(pay, "Списания");
        Steps.tap(pay, "Пополнения");
        Steps.tap(pay, "01.09.2026 - 31.12.2026");
        Dialog picker = ShadowDialog.getLatestDialog();
        // the picker passes a day as its midnight UTC; a year back to today, both ends included
        Fragment dates = pay.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MaterialDatePicker).findFirst().get();
        // The validator is read from the picker's arguments under the date picker's constraints
        // key.
        CalendarConstraints.DateValidator days = dates.requireArguments().<CalendarConstraints>getParcelable("CALENDAR_CONSTRAINTS_KEY").getDateValidator();
        long today = LocalDate.now().atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        long first = LocalDate.now().minusDays(365).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        assertTrue(days.isValid(today) && days.isValid(first));
        // The day before the first valid one, 86400000 ms earlier, must be rejected.
        assertFalse(days.isValid(first - 86400000L));
        GridView month = picker.findViewById(R.id.month_grid);
        // Clicking the cells labelled 1 and then 5 picks the range's start and end in the shown
        // month.
        for (String day : new String[] {"1", "5"}) {
            for (int i = 0; i < month.getChildCount(); i++) {
                if (((TextView) month.getChildAt(i)).getText().toString().equals(day)) month.performItemClick(month.getChildAt(i), i, 0);
            }
        }
        picker.findViewById(R.id.confirm_button).performClick();
        Steps.idle();
        assertEquals("01.09.2026 - 05.09.2026", Steps.text(pay, R.id.datePeriod));
        // The chosen period reaches the portal as from and to strings, in the same day format the
        // screen shows.
        assertEquals("{\"from\":\"01.09.2026\",\"to\":\"05.09.2026\"}", TestApp.portal.account(Steps.CONTRACT).get("historyPeriod").toString());
        assertEquals(asList(), Steps.rows(pay, R.id.framePaysBlock));
        // The old rows' fragments must be removed along with their views.
        assertEquals(0, Steps.fragments(pay, R.id.framePaysBlock));

        Steps.tap(pay, "Списания");
        assertEquals(asList("01.09.2026 Интернет 750 р.", "01.09.2026 Телевидение 250 р."), Steps.rows(pay, R.id.frameWithdrawalsBlock));
        assertEquals(2, Steps.fragments(pay, R.id.frameWithdrawalsBlock));
        // The two remaining costs, 750 and 250, give 750 / 1000 = 75.0 and 250 / 1000 = 25.0
        // percent.
        assertEquals("Интернет 75.0 #2e7dd7;Телевидение 25.0 #f39c12;", slices(pay));
    }

    @Test
    public void turnedScreenListsThePaymentsAgain() {
        // Steps.turned rebuilds the screen as a rotation would; the new screen must list the same
        // four top-ups.
        assertEquals(4, Steps.rows(Steps.turned(PaymentsActivity.class), R.id.framePaysBlock).size());
    }

    @Test
    public void historyAnsweredAfterTheScreenIsLeftIsDropped() throws Exception {
        List<Runnable> requests = new ArrayList<>();
        // AsyncTask bodies are queued in requests instead of run, until the test runs them itself.
        ShadowPausedAsyncTask.overrideExecutor(requests::add); // the answers come late
        ActivityController<PaymentsActivity> screen = Robolectric.buildActivity(PaymentsActivity.class).setup();
        // The screen is torn down while its single history request is still waiting.
        screen.pause().stop().destroy();
        assertEquals(1, requests.size());
        // The payments are changed so the late answer differs from what the screen showed. The
        // test passes if running that answer and the main looper after destroy throws nothing.
        TestApp.portal.account(Steps.CONTRACT).getJSONArray("payments").remove(0);
        requests.forEach(Runnable::run);
        Steps.idle();
    }

    @Test
    public void toSupportOpensSupport() {
        // The support button opens the support screen.
        Steps.tap(pay, "Поддержка");
        Steps.next(SupportActivity.class);
    }
}
