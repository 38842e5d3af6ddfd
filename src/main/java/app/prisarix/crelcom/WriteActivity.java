/*
 * Lists the messengers from User.listMessengers, adding one MessengerItem fragment per entry to a
 * vertical container. Each entry's JSON is handed to its row as the "messenger" argument. A tap on
 * a row opens the entry's appLink URI with ACTION_VIEW. If no app can open it, a toast with the
 * messenger's name is shown.
 */
package app.prisarix.crelcom;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.prisarix.crelcom.fragment.MessengerItem;
import app.prisarix.crelcom.i.ClassResponse;
import app.prisarix.crelcom.utils.Base;
import app.prisarix.crelcom.utils.Json;
import app.prisarix.crelcom.utils.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WriteActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Saved state is not passed on, so rows are never restored by the framework and are always
        // rebuilt from User.listMessengers.
        super.onCreate(null);
        setContentView(R.layout.activity_write);
        showMessenger(User.listMessengers);
    }

    public void toSupport(View v) {
        startActivity(new Intent(this, SupportActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
    }

    void showMessenger(JSONArray listMessengers) {
        LinearLayout frame = findViewById(R.id.frameMessengersList);
        // Old views are cleared first, so a null or empty list leaves the container empty.
        frame.removeAllViews();

        if (listMessengers == null || listMessengers.length() == 0) return;

        try {
            for (int i = 0; i < listMessengers.length(); i++) {

                JSONObject item = listMessengers.getJSONObject(i);
                Fragment line = new MessengerItem(new ClassResponse() {
                    public void show(String message) {}

                    @Override
                    public void callback() {
                        // An entry without appLink gives a row that does nothing when tapped.
                        if (!item.has("appLink")) return;
                        try {
                            Intent browse = new Intent( Intent.ACTION_VIEW, Uri.parse( Json.string(item, "appLink") ) );
                            startActivity( browse );
                        }
                        catch (Exception exception) {
                            if (!item.has("name")) return;
                            Base.toast(Json.string(item, "name") + " приложение не найдено", WriteActivity.this);
                        }
                    }
                });

                Bundle bundle = new Bundle();
                // The row reads this string back and parses it to show name and icon.
                bundle.putString( "messenger", item.toString() );
                line.setArguments(bundle);

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.frameMessengersList, line);
                // Each row is added in its own transaction, in list order. commitAllowingStateLoss
                // lets the commit go ahead even after the activity's state has been saved.
                transaction.commitAllowingStateLoss();
            }
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

}
