/*
 * Support hub. Its handlers open the call, callback, write, contacts, main and login screens. A
 * login block is shown when there is no session. The bottom menu is set up only when a user with a
 * non-empty title is loaded. Back is handed to Base.exit.
 */
package app.prisarix.crelcom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.prisarix.crelcom.utils.Base;
import app.prisarix.crelcom.utils.User;

public class SupportActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);

        setContentView(R.layout.activity_support);

        findViewById(R.id.toMainBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toMain(view);
            }
        });

        // A session counts as absent when it is null or the literal string "null".
        if(User.session == null || User.session.equals("null") ) {
            findViewById(R.id.loginBlock).setVisibility(View.VISIBLE);
        }

        // The menu is initialized only for a loaded user whose title is not empty; otherwise the
        // screen stays without it.
        if(User.user != null && !User.getString("title").equals("") ){
            Base.menuInit(this, "support");
        }
    }

    public void toCall(View ignoredView) {
        Intent intent = new Intent(SupportActivity.this, CallActivity.class);
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
    }

    public void toCallback(View ignoredView) {
        Intent intent = new Intent(SupportActivity.this, CallbackActivity.class);
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
    }



    public void toWrite(View ignoredView) {
        Intent intent = new Intent(SupportActivity.this, WriteActivity.class);
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
    }


    public void toContacts(View ignoredView) {
        Intent intent = new Intent(SupportActivity.this, ContactsActivity.class);
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
    }

    public void toMain(View ignoredView) {
        Intent intent = new Intent(SupportActivity.this, MainActivity.class);
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
    }


    public void toLogin(View ignoredView) {
        Intent intent = new Intent(SupportActivity.this, LoginActivity.class);
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
    }

    public void onBackPressed() {
        Base.exit(this);
    }
}
