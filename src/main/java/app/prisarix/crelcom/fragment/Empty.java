/*
 * Shows the "text" argument in the description view of a placeholder layout.
 */
package app.prisarix.crelcom.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.prisarix.crelcom.R;

public class Empty extends Fragment {

    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_empty, container, false);


        // Without arguments the layout's own text stays. A bundle lacking "text" sets null, which
        // a TextView shows as empty.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String value = bundle.getString("text");

            TextView description = view.findViewById(R.id.description);
            description.setText(value);
        }

        return view;
    }

}
