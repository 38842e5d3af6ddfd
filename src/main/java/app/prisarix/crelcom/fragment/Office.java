package app.prisarix.crelcom.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.prisarix.crelcom.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Office card. Each key of the "item" JSON fills the TextView whose id has the same name.
 */
public class Office extends Fragment {

    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_office, container, false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            try {
                String value = bundle.getString("item");
                if (value != null) {
                    JSONObject item = new JSONObject(value);

                    for (int i = 0; i < item.names().length(); i ++) {

                        String key = item.names().getString(i);

                        // each key of the item names the view id it is shown in
                        TextView element = view.findViewById(getResources().getIdentifier(key, "id", getActivity().getPackageName()));
                        // A key with no TextView of its id in this layout is skipped, and the object
                        // must have a key, since names() is null for an empty one. An empty value
                        // hides its view. Fields absent from the JSON keep their layout content.
                        if (element == null) continue;
                        if (!(item.has(key) && !item.getString(key).equals(""))) {
                            element.setVisibility(View.GONE);
                        } else {
                            element.setText(item.getString(key));
                        }
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        return view;
    }

}
