/*
 * Shows one phone row from the JSON string in the "phone" argument: the number, its label and an
 * icon loaded by Picasso. A tap passes the number as a string to the delegate's stringResponse, so
 * the callback interface is used only for that method.
 */
package app.prisarix.crelcom.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.prisarix.crelcom.R;
import app.prisarix.crelcom.i.AsyncResponse;
import app.prisarix.crelcom.utils.Api;

import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneItem extends Fragment {

    public AsyncResponse delegate = null;

    public PhoneItem(AsyncResponse delegate) {
        this.delegate = delegate;
    }

    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_phone, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            try {
                String value = bundle.getString("phone");
                if (value != null) {
                    JSONObject phone = new JSONObject(value);

                    TextView name = view.findViewById(R.id.name);
                    // "phone" and "label" are required. If either is missing, the catch below logs
                    // it and the row gets no tap handler.
                    name.setText(phone.getString("phone"));
                    TextView label = view.findViewById(R.id.label);
                    label.setText(phone.getString("label"));
                    try {
                        ImageView image = view.findViewById(R.id.image);
                        // Loads Api.domain plus the "icon" path. Errors are ignored, so a row
                        // without an icon still works.
                        Picasso.get().load(Api.domain + phone.getString("icon")).into(image);
                    }
                    catch (Exception ex) {
                    }

                    // Read again into a final local so the listener can capture it; it is the same
                    // value shown in the name view.
                    final String finalNumber = phone.getString("phone");
                    view.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The delegate receives only the number; its jsonResponse is never
                            // called from here.
                            delegate.stringResponse(finalNumber);
                        }
                    });
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return view;
    }

}
