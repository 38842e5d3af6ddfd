/*
 * Shows the login form and signs the user in. onCreate fills the fields from the default shared
 * preferences, which it stores in the static MainActivity.myPreferences. It then clears User,
 * wires the enter button and starts a "user/info" request. _renderButton runs on every text or
 * focus change and enables the button only when both fields have text. auth sends the credentials
 * to "user/auth". If User.update accepts the reply, it saves the login, drops any saved password
 * and opens MainActivity; otherwise it shows a toast.
 */
package app.prisarix.crelcom;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import app.prisarix.crelcom.i.AsyncResponse;
import app.prisarix.crelcom.utils.Api;
import app.prisarix.crelcom.utils.Base;
import app.prisarix.crelcom.utils.User;

import org.json.JSONObject;

/**
 * A login screen that offers login via login/password.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Filled in onCreate and looked up again by each _renderButton call; auth reads their text
     * when it builds the request.
     */
    TextView login;
    TextView password;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState means no saved view or fragment state is
        // restored, so the fields always start from the preferences below.
        super.onCreate(null);

        setContentView(R.layout.activity_login);

        Button bt_enter = findViewById(R.id.bt_enter);
        login = findViewById(R.id.login);
        password = findViewById(R.id.password);

        // Set here so the reads below and the auth callback do not depend on MainActivity having
        // run first.
        MainActivity.myPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A null default tells a missing key apart from a stored value, so only a stored login or
        // password replaces the field text.
        if (MainActivity.myPreferences.getString("login",null) != null)
            login.setText(MainActivity.myPreferences.getString("login",""));

        if (MainActivity.myPreferences.getString("password",null) != null)
            password.setText(MainActivity.myPreferences.getString("password",""));

        User.destroy();



        bt_enter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                auth();
            }
        });

        // One handler serves both focus and text changes, so the button state follows every edit
        // and every focus move.
        View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                _renderButton();
            }
        };

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                _renderButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        };

        login.addTextChangedListener(textWatcher);
        login.setOnFocusChangeListener(onFocusChangeListener);

        password.addTextChangedListener(textWatcher);
        password.setOnFocusChangeListener(onFocusChangeListener);

        // The fields were filled above before the watcher was attached, so this call is what
        // enables the button for prefilled values.
        _renderButton();


        loadInfo();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Enables the button only when both fields hold text. For example, login "a" with an empty
     * password leaves it disabled. Spaces count as text here, although auth trims them before
     * sending.
     */
    private void _renderButton() {
        Button button = findViewById(R.id.bt_enter);
        login = findViewById(R.id.login);
        password = findViewById(R.id.password);


        if(
                login.getText().toString().equals("") || login.getText() == null ||
                        password.getText().toString().equals("") || password.getText() == null
        ) {
            _buttonSetState(button, false);
        }
        else {
            _buttonSetState(button, true);
        }
    }

    /**
     * Sets enabled state and tint together: the colour comes from R.color.button when enabled and
     * from R.color.buttonDisable when disabled.
     */
    private void _buttonSetState(Button button, Boolean status) {
        button.setEnabled(status);

        ViewCompat.setBackgroundTintList(
                button,
                ContextCompat.getColorStateList(getApplicationContext(),
                status ? R.color.button : R.color.buttonDisable
        ));
    }

    public void toSupport(View view) {
        Intent changeActivity = new Intent(this, SupportActivity.class);
        startActivity(changeActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
    }

    /**
     * The no-animation flag matches the other screen switches in this code; this screen stays
     * below the new one.
     */
    public void toRestore(View view) {
        Intent changeActivity = new Intent(this, RestoreActivity.class);
        startActivity(changeActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
    }


    /**
     * The reply goes to User.update and its boolean result is ignored; string replies are dropped.
     */
    private void loadInfo() {
        new Api(new AsyncResponse(){
            @Override
            public void jsonResponse(JSONObject output) {
                User.update(output);
            }
            @Override
            public void stringResponse(String output) {}
        }).execute("user/info");
    }

    @Override
    public void onBackPressed() {
        Base.exit(this);
    }

    /**
     * Sends the trimmed login and password, each Uri.encode'd into the query. For example, a
     * password "a&b" goes out as "a%26b" and cannot split into another parameter.
     */
    private void auth() {
        User.session = null;

        new Api(new AsyncResponse() {
            @Override
            public void jsonResponse(JSONObject output) {

                // Shows any server message before the reply decides success.
                Base.checkMessage(output,LoginActivity.this);

                // clear user info
                MainActivity.myPreferences.edit().putString("user","").apply();
                // The previous account's cached data is cleared before update, so a failed login
                // leaves none of it in User or in the stored "user" preference.
                User.user = null; User.internetTariffs = null; User.tvTariffs = null;

                System.out.println("jsonResponseData "+output);

                if(User.update(output)) {

                    // Stores the field text as typed (not trimmed) and removes the password, so
                    // the next visit prefills only the login.
                    MainActivity.myPreferences.edit().putString("login",String.valueOf(login.getText())).apply();
                    MainActivity.myPreferences.edit().remove("password").apply();

                    Intent changeActivity =  new Intent(LoginActivity.this, MainActivity.class);
                    // finish() is not called, so this screen remains in the back stack beneath
                    // MainActivity.
                    startActivity(changeActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                }
                else {
                    Base.toast("Не удалось войти.\nПроверьте логин и пароль", LoginActivity.this);
                }
            }
            @Override
            public void stringResponse(String output) {}
        }).execute("user/auth?login="+Uri.encode(String.valueOf(login.getText()).trim())+"&password="+Uri.encode(String.valueOf(password.getText()).trim()));
    }


}
