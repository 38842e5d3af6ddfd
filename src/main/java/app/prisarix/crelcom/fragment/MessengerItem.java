/*
 * Shows one messenger row built from the JSON string in the "messenger" argument: its name and an
 * icon loaded by Picasso. A tap is forwarded to the delegate, which decides what happens.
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
import app.prisarix.crelcom.i.ClassResponse;
import app.prisarix.crelcom.utils.Api;

import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class MessengerItem extends Fragment {

    public ClassResponse delegate = null;

    public MessengerItem(ClassResponse delegate) {
        this.delegate = delegate;
    }

    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_messenger, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            try {
                String value = bundle.getString("messenger");
                if (value != null) {
                    JSONObject messenger = new JSONObject(value);

                    TextView name = view.findViewById(R.id.name);
                    // "name" is required: if it is missing, getString throws, the catch below logs
                    // it, and the row gets no click handler.
                    name.setText(messenger.getString("name"));
                    try {
                        ImageView image = view.findViewById(R.id.image);
                        // The icon URL is Api.domain followed by the "icon" path. Any failure
                        // here, such as a missing key, is swallowed, so the row still becomes
                        // clickable.
                        Picasso.get().load(Api.domain + messenger.getString("icon")).into(image);
                    }
                    catch (Exception ex) {
                    }

                    view.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The row passes no data; the delegate already holds what it needs,
                            // such as the JSON item captured by the caller.
                            delegate.callback();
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
