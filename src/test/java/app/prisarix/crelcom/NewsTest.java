/*
 * Covers the news list, articles, notifications, cameras and push messages, with every test
 * starting from Steps.reset and most of them from a login. The icon helper reads which drawable
 * resource a row's image came from, and read checks the portal's isRead flag for one notification.
 * push turns key-value pairs into a data message, hands it to the app's messaging service and
 * returns the notification posted, so a test can follow that notification's content intent.
 */
package app.prisarix.crelcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import app.prisarix.crelcom.service.messageFirebase;
import app.prisarix.crelcom.utils.User;

import com.google.firebase.messaging.RemoteMessage;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    @Before
    public void setUp() {
        Steps.reset();
    }

    /**
     * Gives the resource id the row's image was created from; it is how the tests tell read rows
     * from unread ones.
     */
    static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.image)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Reads the flag in the portal's copy of the account, so it shows what the app reported to the
     * server, not what the screen shows.
     */
    static boolean read(String key) throws Exception {
        return TestApp.portal.account(Steps.CONTRACT).getJSONObject("notifications").getJSONObject(key).getBoolean("isRead");
    }

    /** Delivers a push data message to the app's messaging service and returns what it posted. */
    static Notification push(String... pairs) {
        Bundle bundle = new Bundle();
        // Pairs alternate key and value, so ("key", "2") puts 2 under key; an odd count makes
        // pairs[i + 1] throw.
        for (int i = 0; i < pairs.length; i += 2) bundle.putString(pairs[i], pairs[i + 1]);
        Robolectric.buildService(messageFirebase.class).create().get().onMessageReceived(new RemoteMessage(bundle));
        // Robolectric's notification manager returns the notification posted with id 0 and no tag.
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getNotification(0);
    }

    @Test
    public void newsListOpensTheTappedItemAndComesBack() {
        Steps.menu(Steps.login(), "news");
        NewsActivity news = Steps.next(NewsActivity.class);
        assertEquals("Новый тариф «Домашний 500» уже доступен.", Steps.text(Steps.row(news, R.id.listNewsBlock2, 0), R.id.description));
        View last = Steps.row(news, R.id.listNewsBlock2, 2);
        assertEquals("Видеонаблюдение во дворах 05.10.2026", Steps.text(last, R.id.title) + " " + Steps.text(last, R.id.date));
        // The third item's description view must be hidden entirely, not merely left empty.
        assertEquals(View.GONE, last.findViewById(R.id.description).getVisibility());

        Steps.row(news, R.id.listNewsBlock2, 1).performClick();
        ArticleActivity article = Steps.next(ArticleActivity.class);
        assertEquals("Оплата через СБП без комиссии", Steps.text(article, R.id.title));
        // Back from an article opened from the news list returns to the news list.
        Steps.press(article, R.string.back);
        Steps.next(NewsActivity.class);
    }

    @Test
    public void articleFromTheAccountShowsItsPictureAndComesBack() throws Exception {
        // Robolectric makes a manifest's provider when it is first asked for, the system at start.
        RuntimeEnvironment.getApplication().getContentResolver().getType(Uri.parse("content://app.prisarix.crelcom.com.squareup.picasso"));
        Steps.row(Steps.login(), R.id.listNewsBlock, 1).performClick();
        ArticleActivity article = Steps.next(ArticleActivity.class);
        assertEquals("Новые каналы в пакете «Базовый» 01.12.2026", Steps.text(article, R.id.title) + " " + Steps.text(article, R.id.date));
        assertTrue(Steps.text(article, R.id.description).startsWith("С 1 декабря в пакет"));
        ImageView image = article.findViewById(R.id.image);
        // Waits at most 10000 ms in 50 ms steps, stopping as soon as the image has a drawable.
        // Each step sleeps so the loader threads can work, then advances the main looper so their
        // result can reach the view.
        for (int waited = 0; image.getDrawable() == null && waited < 10000; waited += 50) {
            Thread.sleep(50); // Picasso fetches the picture from the portal on its own threads
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertNotNull(image.getDrawable());
        Steps.press(article, R.string.back);
        Steps.next(MainActivity.class);
    }

    @Test
    public void notificationListMarksAllReadAndOpensNotificationOrArticle() throws Exception {
        MainActivity main = Steps.login();
        main.findViewById(R.id.notificationBtn).performClick();
        NotificationsActivity list = Steps.next(NotificationsActivity.class);
        // Rows keep the state they had when loaded: row 1 still shows the unread icon, although
        // opening the list has already marked notifications 1 and 2 read on the portal.
        View plain = Steps.row(list, R.id.notificationsBlock, 1);
        assertEquals("Баланс пополнен на 1000 руб.", Steps.text(plain, R.id.title));
        assertEquals(R.drawable.c_notification_blue_on, icon(plain));
        assertEquals(R.drawable.c_notification, icon(Steps.row(list, R.id.notificationsBlock, 2)));
        assertTrue(read("1") && read("2"));

        plain.performClick();
        NotificationActivity one = Steps.next(NotificationActivity.class);
        assertEquals("Баланс пополнен на 1000 руб. 10.12.2026 14:32", Steps.text(one, R.id.description) + " " + Steps.text(one, R.id.date));
        Steps.press(one, R.string.back);
        list = Steps.next(NotificationsActivity.class);
        Steps.press(list, R.string.back);
        // Back from the list finishes it instead of opening another screen.
        assertTrue(list.isFinishing());

        main.findViewById(R.id.notificationBtn).performClick();
        // Row 0 carries an article, so tapping it passes through the account screen and then opens
        // that article.
        Steps.row(Steps.next(NotificationsActivity.class), R.id.notificationsBlock, 0).performClick();
        Steps.next(MainActivity.class);
        assertEquals("Плановые работы 20 декабря", Steps.text(Steps.next(ArticleActivity.class), R.id.title));
    }

    @Test
    public void scrolledListShowsEachRowsOwnIcon() throws Exception {
        // Thirty notifications keyed 1 to 30; isRead is true only above 15, so keys 1 to 15 stay
        // unread.
        JSONObject many = new JSONObject();
        for (int i = 1; i <= 30; i++) {
            many.put("" + i, new JSONObject().put("key", "" + i).put("message", "Сообщение " + i).put("date", "01.12.2026 10:00").put("isRead", i > 15));
        }
        TestApp.portal.account(Steps.CONTRACT).put("notifications", many);
        Steps.login().findViewById(R.id.notificationBtn).performClick();
        RecyclerView rows = Steps.next(NotificationsActivity.class).findViewById(R.id.notificationsBlock);
        // Scrolling far down makes the RecyclerView reuse row views, so each row must set its icon
        // from its own data. The number parsed from the title decides the expected icon:
        // "Сообщение 20" is read and must show the plain icon.
        rows.scrollBy(0, 100000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            boolean read = Integer.parseInt(Steps.text(rows.getChildAt(i), R.id.title).substring("Сообщение ".length())) > 15;
            assertEquals(read ? R.drawable.c_notification : R.drawable.c_notification_blue_on, icon(rows.getChildAt(i)));
        }
    }

    @Test
    public void openedNotificationStaysReadAfterRestart() throws Exception {
        Steps.login();
        push("title", "Баланс", "message", "Баланс пополнен на 1000 руб.", "key", "2", "date", "10.12.2026 14:32");
        // The account screen started after the push goes on to the notification screen, and key 2
        // is then marked read on the portal.
        Steps.start(MainActivity.class);
        Steps.next(NotificationActivity.class);
        assertTrue(read("2"));

        // Clearing the cached user and notifications and calling User.init stands for a restart;
        // the opened notification must still show as read, so that state comes back from the
        // portal.
        User.user = null;
        User.notificationsData = null;
        User.init();
        NotificationsActivity list = Steps.start(NotificationsActivity.class);
        assertEquals(R.drawable.c_notification_blue_on, icon(Steps.row(list, R.id.notificationsBlock, 0)));
        assertEquals(R.drawable.c_notification, icon(Steps.row(list, R.id.notificationsBlock, 1)));
    }

    @Test
    public void camerasPlayTheChosenStreamAndListTheOthers() {
        Steps.menu(Steps.login(), "cameras");
        Steps.row(Steps.next(CamerasActivity.class), R.id.addressesBlock, 1).performClick();
        CameraActivity camera = Steps.next(CameraActivity.class);
        assertEquals("пр. Мира, д. 45 — въезд", Steps.text(camera, R.id.name));
        ShadowVideoView video = shadowOf((VideoView) camera.findViewById(R.id.myVideo));
        // The video view is given the second camera's stream from the portal and is started, and
        // the list below it shows the other cameras.
        assertEquals(TestApp.portal.url() + "/video/2.mp4", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals("ул. Советская, д. 12 — детская площадка", Steps.text(Steps.row(camera, R.id.addressesBlock, 1), R.id.address));

        Steps.row(camera, R.id.addressesBlock, 1).performClick();
        camera = Steps.next(CameraActivity.class);
        assertEquals("ул. Советская, д. 12 — детская площадка", Steps.text(camera, R.id.name));
        // With the cached camera list cleared, going back has to load the list again; it still
        // holds three cameras.
        User.listCameras = null;
        Steps.press(camera, R.string.back);
        assertEquals(3, ((ViewGroup) Steps.next(CamerasActivity.class).findViewById(R.id.addressesBlock)).getChildCount());
    }

    @Test
    public void pushOpensItsArticleOnce() throws Exception {
        Steps.login();
        Notification shown = push("title", "Плановые работы", "message", "20 декабря с 2:00 до 5:00", "key", "1", "articleId", "11");
        // The posted notification joins title and message, uses the app logo as its small icon and
        // takes the default channel from resources.
        assertEquals("Плановые работы 20 декабря с 2:00 до 5:00", shown.extras.getString(Notification.EXTRA_TITLE)
                + " " + shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.logo, shown.getSmallIcon().getResId());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.default_notification_channel_id), shown.getChannelId());

        // Building the account screen with the notification's saved intent stands for a tap on it:
        // the article opens and notification 1 becomes read.
        Robolectric.buildActivity(MainActivity.class, shadowOf(shown.contentIntent).getSavedIntent()).setup();
        ArticleActivity article = Steps.next(ArticleActivity.class);
        assertEquals("Плановые работы 20 декабря", Steps.text(article, R.id.title));
        assertTrue(read("1"));
        // Going to the profile lands on the account screen with nothing started after it, so the
        // push's article does not open a second time.
        Steps.menu(article, "profile");
        Steps.next(MainActivity.class);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
