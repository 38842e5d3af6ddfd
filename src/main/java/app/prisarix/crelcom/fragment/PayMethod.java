/*
 * Shows one payment-system row from the JSON string in the "pay" argument: label, name and an icon
 * loaded by Picasso. A tap only calls the delegate's callback, so the choice of action stays with
 * the creator of the row.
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

public class PayMethod extends Fragment {

    public ClassResponse delegate = null;

    public PayMethod(ClassResponse delegate) {
        this.delegate = delegate;
    }

    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_pay_method, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            try {
                String value = bundle.getString("pay");
                if (value != null) {
                    JSONObject paySystem = new JSONObject(value);

                    TextView label = view.findViewById(R.id.label);
                    // "label" and "name" are both required. If "label" is missing, name is not set
                    // either; in both cases the catch below logs it and the row stays unclickable.
                    label.setText(paySystem.getString("label"));
                    TextView name = view.findViewById(R.id.name);
                    name.setText(paySystem.getString("name"));
                    try {
                        ImageView image = view.findViewById(R.id.image);
                        // The image source is Api.domain joined with the "icon" path. A missing
                        // icon or load error is ignored, and the row still gets its listener.
                        Picasso.get().load(Api.domain + paySystem.getString("icon")).into(image);
                    }
                    catch (Exception ex) {
                    }

                    view.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The delegate must be non-null by the time the row is tapped.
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
