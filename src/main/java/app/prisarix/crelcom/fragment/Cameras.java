/*
 * Shows one camera address row with the item's "name". A tap stores the item as User.currentCamera
 * and then notifies the delegate.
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
import app.prisarix.crelcom.i.ClassResponse;
import app.prisarix.crelcom.utils.Json;
import app.prisarix.crelcom.utils.User;

import org.json.JSONObject;

public class Cameras extends Fragment {

    JSONObject item = null;
    public ClassResponse delegate;

    public Cameras(JSONObject item, ClassResponse delegate) {
        this.item = item;
        this.delegate = delegate;
    }

    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera_address, container, false);


        // With a null item the layout's default text stays and the row has no click handler.
        if (item != null) {
            ((TextView) view.findViewById(R.id.address)).setText(
                    Json.getString(item, "name")
            );
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current camera is set before the callback, so the delegate can read it
                    // right away.
                    User.currentCamera = item;
                    delegate.callback();
                }
            });
        }
        return view;
    }
}
