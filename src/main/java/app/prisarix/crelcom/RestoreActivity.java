/*
 * Two-step password reset by contract number. The first button tap sends the contract number,
 * together with whatever the code and password fields hold, to user/restorePassword. If
 * Base.checkMessage accepts the reply, requestSent is set and the code field is revealed and
 * focused. The next tap sends the same request. If User.update accepts that reply, the contract
 * number is saved as the login, the stored password is removed and MainActivity opens. Editing the
 * contract number clears requestSent, and the button is enabled only while that field is not
 * empty.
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

public class RestoreActivity extends AppCompatActivity {
    TextView contractId;
    TextView code;
    TextView password;
    boolean requestSent = false; // позволяет узнать, отправлен ли запрос на восстановление пароля для нужного логина

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        setContentView(R.layout.activity_restore);

        Button buttonRestore = findViewById(R.id.restoreRequestButton);
        contractId = findViewById( R.id.contractId );
        code = findViewById( R.id.code );
        password = findViewById( R.id.password );
        // Assigns the shared preferences held on MainActivity, which restoreRequest also writes
        // through. The contract number field is prefilled from the last saved value.
        MainActivity.myPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        if(MainActivity.myPreferences.getString("contractId", null) != null) {
            contractId.setText(MainActivity.myPreferences.getString("contractId", ""));
        }

        User.destroy();

        buttonRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreRequest();
            }
        });

        // Re-evaluates the button each time the contract field gains or loses focus.
        View.OnFocusChangeListener focus = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                _renderButton();
            }
        };

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                requestSent = false; // a new contract number needs its own code
                _renderButton();
            }
        };

        contractId.addTextChangedListener(textWatcher);
        contractId.setOnFocusChangeListener(focus);

        // The first render makes the button state match a prefilled contract number.
        _renderButton();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Looks up the views again on each call. The button is disabled exactly when the contract
     * field's text is empty.
     */
    private void _renderButton() {
        Button buttonRestore = findViewById(R.id.restoreRequestButton);

        contractId = findViewById( R.id.contractId );
        if(
                contractId.getText().toString().equals("") || contractId.getText() == null
        ) {
            _buttonSetState(buttonRestore, false);
        } else {
            _buttonSetState(buttonRestore, true);
        }
    }

    /**
     * Enabled state and background tint change together: R.color.button when enabled,
     * R.color.buttonDisable when not.
     */
    private void _buttonSetState(Button btn, Boolean state) {
        btn.setEnabled(state);

        ViewCompat.setBackgroundTintList(
                btn,
                ContextCompat.getColorStateList(getApplicationContext(),
                        (state) ? R.color.button : R.color.buttonDisable
                )
        );
    }

    public void toSupport (View ignoredView) {
        startActivity(new Intent(RestoreActivity.this, SupportActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
    }

    /**
     * Back goes to Base.exit instead of the default back behaviour.
     */
    public void onBackPressed() {
        Base.exit(this);
    }

    // Запрос восстановления пароля
    private void restoreRequest() {
        // Each value is trimmed and then Uri.encode'd, so a space, & or = typed by the user cannot
        // break the query. For example, " 12 3 " is sent as 12%203.
        String url = "user/restorePassword?contractId="+ Uri.encode(String.valueOf(contractId.getText()).trim());
        url = url+"&code="+ Uri.encode(String.valueOf(code.getText()).trim());
        url = url+"&password="+ Uri.encode(String.valueOf(password.getText()).trim());

        // Saved before the reply arrives, so the number is prefilled next time even if the request
        // fails.
        MainActivity.myPreferences.edit().putString("contractId", String.valueOf(contractId.getText())).apply();

        Api api = new Api(new AsyncResponse() {
            public void jsonResponse(JSONObject jsonResponseData) {
                System.out.println("jsonResponseData "+jsonResponseData);
                // Nothing at all happens unless checkMessage accepts the reply.
                if( Base.checkMessage(jsonResponseData,RestoreActivity.this) ) {
                    // requestSent is true only after an earlier accepted reply for the same,
                    // unedited contract number, so this branch is the code and new password step.
                    if(requestSent) {
                        if(User.update(jsonResponseData)) {
                            MainActivity.myPreferences.edit().putString("login", String.valueOf(contractId.getText())).apply();
                            // The login key gets the contract number while the old saved password
                            // is removed.
                            MainActivity.myPreferences.edit().remove("password").apply();
                            Intent i = new Intent(RestoreActivity.this, MainActivity.class);
                            startActivity(i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                        } else {
                            Base.toast("Не удалось войти", RestoreActivity.this);
                        }
                    }
                    else {
                        // The first accepted reply counts as the code having been sent. The hidden
                        // code field is shown for the second step.
                        requestSent = true;
                        findViewById(R.id.codeField).setVisibility(View.VISIBLE);
                        code.requestFocus();
                    }
                }
            }

            @Override
            public void stringResponse(String response) {

            }
        });
        api.execute(url);
    }
}
