/*
 * Lists every stored notification from User.notificationsData and then marks all of them read on
 * the server with "user?notificationKey=all". The notifications arrive as a JSON object keyed by
 * name; showNotifications turns its values into a JSON array for the Notifications adapter.
 */
package app.prisarix.crelcom;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prisarix.crelcom.i.AsyncResponse;
import app.prisarix.crelcom.list.Notifications;
import app.prisarix.crelcom.utils.Api;
import app.prisarix.crelcom.utils.Base;
import app.prisarix.crelcom.utils.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        setContentView(R.layout.activity_notifications);

        showNotifications(User.notificationsData);
    }

    @Override
    public void onBackPressed() {
        Base.exit(this);
    }

    void showNotifications(JSONObject notifications) {

        // Null data shows nothing and also skips the mark-all-read request.
        if(notifications == null) return;

        JSONArray listNotifications = new JSONArray();

        System.out.println(notifications.length());

        try {
            // Copies each value in the order that names() returns the keys. For example,
            // {"a":{...},"b":{...}} becomes [{...},{...}]; an empty object skips the loop.
            for (int i = 0; i < notifications.length(); i++) {

                listNotifications.put(notifications.get(notifications.names().getString(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        RecyclerView block = findViewById(R.id.notificationsBlock);
        // An empty list sets no adapter, but the read request below is still sent.
        if(listNotifications.length() > 0) {
            block.setLayoutManager(new LinearLayoutManager(this));
            block.setAdapter(new Notifications(NotificationsActivity.this,listNotifications));
        }


        sendRead();
    }

    public void sendRead() {
        new Api(new AsyncResponse() {
            @Override
            public void jsonResponse(JSONObject output) {
                User.update(output);
            }
            @Override
            public void stringResponse(String output) {}
        }).execute("user?notificationKey=all");

    }

    /**
     * The close button only hides this screen; the read request sent on open already marked
     * everything read.
     */
    public void hideNotifications( View view) {
        Base.hideActivity(this);
    }


}
