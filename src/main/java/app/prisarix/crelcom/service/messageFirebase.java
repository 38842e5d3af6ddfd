/*
 * Firebase Cloud Messaging service that turns each incoming data message into a high-priority
 * system notification that opens MainActivity. onMessageReceived reads message and title from the
 * data map and defaults each to an empty string. showNotification stores the payload in
 * User.currentNotification and, when present, the articleId in User.currentArticleId, then builds
 * the notification. Messages without a data payload produce no notification here.
 */
package app.prisarix.crelcom.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.prisarix.crelcom.MainActivity;
import app.prisarix.crelcom.R;
import app.prisarix.crelcom.utils.User;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class messageFirebase extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> data = remoteMessage.getData();

            System.out.println("Message data payload: " + data);

            String message = data.containsKey("message") ? data.get("message") : "";
            String title   = data.containsKey("title")   ? data.get("title") : "";

            showNotification(message,title,data);
        }
    }

    private void showNotification(String message, String title, Map<String, String> data) {
        Intent intent = new Intent(this, MainActivity.class);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getString(R.string.default_notification_channel_id));

        // This shared state is written as soon as the message arrives, not when the user taps the
        // notification.
        User.currentNotification = User.notificationToJson(data);
        if (data != null){
            if (!data.isEmpty()){
                if (data.containsKey("articleId")) {
                    User.currentArticleId = Integer.parseInt(data.get("articleId"));
                }
            }
        }

        builder.setContentText(message);
        // A null or empty title is skipped, so the notification then has no content title.
        if (title != null){
            if (!title.equals("")){
                builder.setContentTitle(title);
            }
        }

        // PendingIntent instance используется чтоб отправлять intent
        // пока что конструктор создает нам объект, который содержит только intent
        // сам intent отправляется когда пользователь нажмет на уведомление
        // для api от 31
        PendingIntent notifyIntent;

        // addParentStack puts the parent activities declared for MainActivity beneath the intent,
        // so Back from the opened screen follows that hierarchy.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(intent);

        // Android 12 (API 31) and later require an explicit mutability flag on PendingIntent;
        // older versions get FLAG_UPDATE_CURRENT, which replaces the extras of a matching pending
        // intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            notifyIntent = stackBuilder.getPendingIntent(
                    0, PendingIntent.FLAG_MUTABLE);
        } else {
            notifyIntent = stackBuilder.getPendingIntent(
                    0, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        builder.setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(notifyIntent);

        // добавляем иконку в notification
        int iconId = R.drawable.logo;
        builder.setSmallIcon(iconId);

        // Получаем NotificationManager
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // With the fixed id 0, each new message replaces the previous notification instead of
        // adding another.
        notificationManager.notify(0, builder.build());
    }

}
