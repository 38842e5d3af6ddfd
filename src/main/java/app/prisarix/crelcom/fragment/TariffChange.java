/*
 * Renders one selectable tariff row from the arguments "tariff" (JSON text) and "type", and
 * reports taps to the delegate passed to the constructor. The type "tv" or "internet" picks the
 * icon and enables reading title, speed, start and cost; any other type leaves name and
 * description empty and cost at zero. A non-empty "start" marks the user's current tariff: its
 * radio is checked and no click handlers are attached, so only other tariffs can be chosen. A
 * JSONException is printed and leaves the row partly filled.
 */
package app.prisarix.crelcom.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.prisarix.crelcom.R;
import app.prisarix.crelcom.i.ViewResponseArgs;

import org.json.JSONException;
import org.json.JSONObject;

public class TariffChange extends Fragment {

    /**
     * Receives the clicked view and the parsed tariff from both click listeners below.
     */
    public ViewResponseArgs delegate = null;

    public TariffChange(ViewResponseArgs delegate) {
        this.delegate = delegate;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {

        View root = inflater.inflate(R.layout.fragment_tariff_change, container, false);

        // With no arguments, or no "tariff" string, the inflated layout is returned unfilled.
        Bundle bundle = getArguments();
        if (bundle != null) {
            try {
                String str = bundle.getString("tariff");

                if (str != null) {

                    final JSONObject tariff = new JSONObject(str);
                    RadioButton radio = root.findViewById(R.id.checkbox);

                    final LinearLayout block = root.findViewById(R.id.block);

                    // Checked against "tv" and "internet"; any other value gets no icon and a zero
                    // cost.
                    String global = bundle.getString("type");

                    if (global.equals("tv")) {
                        root.findViewById(R.id.icon_tv).setVisibility(View.VISIBLE);
                    }

                    if (global.equals("internet")) {
                        root.findViewById(R.id.icon_internet).setVisibility(View.VISIBLE);
                    }

                    String name = "";
                    String desc = "";
                    int cost = 0;
                    boolean selected = false;

                    if (global.equals("tv") || global.equals("internet")) {
                        // desc
                        desc = tariff.getString("title");

                        // speed: title moves to the name, speed becomes the description
                        if (tariff.has("speed") && global.equals("internet")) {
                            name = desc;
                            // Example: title "Базовый" with speed "100" gives name "Базовый" and
                            // description "100 Мбит/с"; TV tariffs keep the title as description.
                            desc = tariff.getString("speed") + " Мбит/с";
                        }

                        // selected
                        if (tariff.has("start") && !tariff.getString("start").equals("")) {
                            // Only a present, non-empty start value marks the current tariff.
                            selected = true;
                        }

                        // cost
                        cost = Math.round(Float.valueOf(tariff.getString("cost")));
                    }

                    // Both states are set explicitly, so the layout's default checked state never
                    // decides.
                    if (selected) {
                        radio.setChecked(true);
                    } else {
                        radio.setChecked(false);
                    }

                    TextView view;
                    view = root.findViewById(R.id.name);
                    view.setText(name);
                    if (name.equals(""))
                        view.setVisibility(View.GONE);

                    view = root.findViewById(R.id.description);
                    view.setText(desc);
                    if (desc.equals(""))
                        view.setVisibility(View.GONE);

                    view = root.findViewById(R.id.cost);
                    // The monthly suffix is used for every row; a type other than tv or internet
                    // shows "0 р./мес.".
                    view.setText(cost + " р./мес.");

                    // run event
                    RadioButton.OnClickListener radio_handler = new RadioButton.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Clicking an unchecked RadioButton checks it before this listener
                            // runs. Inverting the state unchecks it again, so the row looks chosen
                            // only after the list is redrawn from fresh data.
                            RadioButton button = (RadioButton) v;
                            button.setChecked(!button.isChecked());
                            delegate.callback(v, tariff);
                        }
                    };

                    LinearLayout.OnClickListener block_handler = new LinearLayout.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The block passes itself as the view; the delegate only uses it for a
                            // context.
                            delegate.callback(v, tariff);
                        }
                    };

                    // The current tariff gets no listeners, so tapping it does nothing.
                    if (!selected) {
                        block.setOnClickListener(block_handler);
                        radio.setOnClickListener(radio_handler);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return root;
    }
}
