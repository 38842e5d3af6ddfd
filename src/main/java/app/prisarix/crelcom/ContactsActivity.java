/*
 * Contacts screen. A map image opens User.support's "mapLink" through ACTION_VIEW, and each entry
 * in User.offices becomes an Office fragment that receives its JSON object as the "item" string
 * argument. Everything shown is read from shared User fields, so the screen reflects data loaded
 * before it opened. toSupport opens SupportActivity without animation.
 */
package app.prisarix.crelcom;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.prisarix.crelcom.fragment.Office;
import app.prisarix.crelcom.utils.Json;
import app.prisarix.crelcom.utils.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        setContentView(R.layout.activity_contacts);

        ImageView mapImage=findViewById(R.id.mapImage);
        final String mapLink= Json.string(User.support, "mapLink");
        // With an empty link, the image gets no click listener and taps on it do nothing.
        if (!mapLink.equals("")) {
            mapImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link is handed to whichever app handles ACTION_VIEW for that URI.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mapLink));
                    startActivity(intent);
                }
            });
        }

        showOffices(User.offices);
    }

    void showOffices(JSONArray arr) {
        LinearLayout block = findViewById(R.id.frameOfficesList);
        block.removeAllViews();
        // A null or empty office list leaves the block empty after the views are removed above.
        if (arr==null || arr.length()==0) {
            return;
        }

        try {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject item = arr.getJSONObject(i);

                final Fragment fragment = new Office();

                Bundle bundle = new Bundle();
                // The office is serialised to a string, and the fragment rebuilds its fields from
                // it.
                bundle.putString("item", item.toString());

                fragment.setArguments(bundle);

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.frameOfficesList, fragment);
                // One transaction per office. Offices are added in list order and committed even
                // after state has been saved.
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void toSupport(View view) {
        Intent intent = new Intent(this, SupportActivity.class);
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
    }
}
