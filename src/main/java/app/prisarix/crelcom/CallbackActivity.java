/*
 * Callback request form. The phone, name and contract fields are prefilled from User data, and the
 * subject is chosen from User.callbackSubjects through an autocomplete list. callSend reads the
 * current view texts, so any edits by the user are sent. It puts all four values into a
 * user/callback query and sends it through Api. The reply goes to Base.checkMessage, and a "flash"
 * status also opens SupportActivity.
 */
package app.prisarix.crelcom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.prisarix.crelcom.i.AsyncResponse;
import app.prisarix.crelcom.utils.Api;
import app.prisarix.crelcom.utils.Base;
import app.prisarix.crelcom.utils.Json;
import app.prisarix.crelcom.utils.User;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CallbackActivity extends AppCompatActivity {
    ArrayAdapter<String> adapterItems;
    AutoCompleteTextView subjectAutocomplete;

    TextView phone;
    Button callButton;
    TextView userNameField;
    TextView name;
    TextView contractField;
    TextView phoneField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        setContentView(R.layout.activity_callback);

        phoneField=findViewById(R.id.phone);
        userNameField=findViewById(R.id.name);
        contractField=findViewById(R.id.contract);

        // Mapping used here: phone comes from the profile, the user name from "comment" and the
        // contract from "title".
        phoneField.setText(Json.getString(User.profile, "phone"));
        userNameField.setText(User.getString("comment"));
        contractField.setText(User.getString("title"));


        subjectAutocomplete = findViewById(R.id.autocompleteSubject);
        adapterItems=new ArrayAdapter<>(this, R.layout.list_subject, User.callbackSubjects);
        subjectAutocomplete.setAdapter(adapterItems);
        subjectAutocomplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterItems, View view, int position, long id) {
                // The chosen item is only read into a local. The selected text reaches callSend
                // through the view's text instead.
                String item = adapterItems.getItemAtPosition(position).toString();
            }
        });
    }

    public void callSend(View v) {
        // Whatever text is in the field is sent, typed or picked, not only a listed subject.
        String subject=((AutoCompleteTextView)findViewById(R.id.autocompleteSubject)).getText().toString();
        try {
            // Encoding keeps spaces, "&" and Cyrillic from breaking the query. If encoding fails,
            // the raw text is sent.
            subject = URLEncoder.encode(subject, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        new Api(new AsyncResponse() {
            @Override
            public void jsonResponse(JSONObject json) {
                Base.checkMessage(json, CallbackActivity.this);

                try {
                    // A reply without "status" throws JSONException, which is caught below, so no
                    // navigation happens.
                    if (json.getString("status").equals("flash")) toSupport(v);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void stringResponse(String s) {
            }
        }).execute(
                "user/callback?phone=" + Api.encodeField(phoneField) + "&userName=" + Api.encodeField(userNameField) + "&contractId=" + Api.encodeField(contractField)+"&subject="+ subject
        );
    }

    public void toSupport(View view) {
        Intent intent = new Intent(this, SupportActivity.class);
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
    }

}
