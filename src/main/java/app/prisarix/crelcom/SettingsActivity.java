/*
 * Profile screen. It shows address, phone and email from User.profile when that is present, and
 * the name from the user's "comment" field, status and IP from User in all cases. Sign-out blanks
 * the stored login and password and opens LoginActivity. Three handlers lead to the main, login
 * and support screens.
 */
package app.prisarix.crelcom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.prisarix.crelcom.utils.Base;
import app.prisarix.crelcom.utils.Json;
import app.prisarix.crelcom.utils.User;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        setContentView(R.layout.activity_settings);

        Button buttonExit = findViewById(R.id.bt_exit);

        // The profile fields are filled only when a profile exists; otherwise they keep the
        // layout's text. The three lines after this block read User unconditionally.
        if(User.profile != null){
            ((TextView)findViewById(R.id.address)).setText(Json.getString(User.profile,  "address"));
            ((TextView)findViewById(R.id.phone)).setText(Json.getString(User.profile,  "phone"));
            ((TextView)findViewById(R.id.email)).setText(Json.getString(User.profile,  "email"));
        }

        ((TextView)findViewById(R.id.userName)).setText(User.getString("comment"));
        ((TextView)findViewById(R.id.userStatus)).setText(User.userStatus);
        ((TextView)findViewById(R.id.realIp)).setText(User.realIp);

        buttonExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keys are set to empty strings rather than removed. This relies on
                // MainActivity.myPreferences having been assigned earlier.
                MainActivity.myPreferences.edit().putString("login", "").apply();
                MainActivity.myPreferences.edit().putString("password", "").apply();
                Intent i = new Intent(SettingsActivity.this, LoginActivity.class);
                startActivity(i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
            }
        });

        Base.menuInit(this, "profile");
    }

    public void toMain(View ignoredView) {
        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
    }

    public void toLogin(View ignoredView) {
        startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
    }

    public void toSupport(View ignoredView) {
        startActivity(new Intent(this, SupportActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
    }
}
