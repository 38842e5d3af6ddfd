/*
 * Runs once when the process starts and fills static fields that other code reads: the Android ID,
 * the OS release string, and later the Firebase push token, then registers the notification
 * channel. The token arrives asynchronously, so device_token stays null until the task succeeds
 * and is never set if it fails.
 */
package app.prisarix.crelcom;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

public class App extends Application {
    public static boolean hideStart = false;
    public static String device_uuid;
    public static String device_token;
    public static String versionOS;


    @Override
    public void onCreate() {
        super.onCreate();
        // ID устройства и версия ОС
        device_uuid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        versionOS = Build.VERSION.RELEASE;

        // Получим токен для PUSH
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    System.out.println("Fetching FCM registration token failed " + task.getException());
                    return;
                }
                // Runs later, in the completion listener. Code that reads device_token before this
                // point, or after a failed task, sees null.
                device_token = task.getResult();
                System.out.println("FCM registration token received");
            }
        });

        // Создадим канал уведомлЕний
        createChannel();
    }

    // Создание канала уведомлений
    private void createChannel() {
        // Notification channels exist only from API 26 (O), so older versions skip channel setup
        // entirely.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;

        // The channel id comes from a string resource, so notifications posted with that same id
        // land in this channel. Creating an existing channel again does not reset the settings the
        // user has changed.
        String idChannel = getResources().getString(R.string.default_notification_channel_id);
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationChannel c = new NotificationChannel(idChannel, "Канал уведомлений", NotificationManager.IMPORTANCE_HIGH);
        c.setDescription("Полезные уведомления");
        c.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        c.setShowBadge(true);
        c.enableLights(true);
        c.enableVibration(true);
        nm.createNotificationChannel(c);
    }
}
