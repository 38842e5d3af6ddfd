/*
 * Shows User.currentNotification's message and date and reports it as read by sending
 * "user?notificationKey=" with its key. The close handler clears the pending notification so
 * MainActivity.checkNotification will not open it again.
 */
package app.prisarix.crelcom;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.prisarix.crelcom.i.AsyncResponse;
import app.prisarix.crelcom.utils.Api;
import app.prisarix.crelcom.utils.Base;
import app.prisarix.crelcom.utils.Json;
import app.prisarix.crelcom.utils.User;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity  extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        setContentView(R.layout.activity_notification);

        try {
            // With no notification the layout stays empty and no read request is sent. A missing
            // "message" or "date" throws before sendRead, so nothing is reported.
            if(User.currentNotification != null) {

                TextView description = findViewById(R.id.description);
                description.setText(User.currentNotification.getString("message"));

                TextView date = findViewById(R.id.date);
                date.setText(User.currentNotification.getString("date"));


                sendRead();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the id to -1 and the notification to null before hiding, so no later screen treats this
     * one as pending.
     */
    public void hideNotification(View view) {
        User.currentNotificationId = -1;
        User.currentNotification = null;
        Base.hideActivity(this);
    }

    public void sendRead() {
        // The key is read from the current notification when the call is made; the reply goes to
        // User.update.
        final String notificationKey = Json.getString(User.currentNotification,"key");
        new Api(new AsyncResponse() {
            @Override
            public void jsonResponse(JSONObject output) {
                User.update(output);
            }
            @Override
            public void stringResponse(String output) {}
        }).execute("user?notificationKey="+notificationKey);

    }
}
