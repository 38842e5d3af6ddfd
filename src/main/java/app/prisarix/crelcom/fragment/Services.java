/*
 * Fills one service row from the tariff JSON object given to the constructor. The "global" field
 * chooses which of four icons to show and the currency suffix. "title" becomes the description and
 * "cost" becomes the rounded price. A null tariff returns the inflated layout untouched. A missing
 * key throws JSONException, which is only printed: views set before the failing key keep their
 * values, and later ones keep their layout defaults.
 */
package app.prisarix.crelcom.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.prisarix.crelcom.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Services extends Fragment {

    /**
     * May be null; onCreateView then skips all filling.
     */
    JSONObject tariff = null;

    public Services(JSONObject tariff) {
        this.tariff = tariff;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {

        View root = inflater.inflate(R.layout.fragment_service, container, false);

        if (this.tariff != null) {
            try {
                // icon
                String global = this.tariff.getString("global");
                // The monthly suffix is the default. Only the "money" type switches to a plain
                // ruble suffix, so a cost of 120 shows as "120 руб." instead of "120 р./мес.".
                String currency = "р./мес.";
                if (global.equals("iptv")) {
                    root.findViewById(R.id.icon_tv).setVisibility(View.VISIBLE);
                } else if (global.equals("internet")) {
                    root.findViewById(R.id.icon_internet).setVisibility(View.VISIBLE);
                } else if (global.equals("money")) {
                    root.findViewById(R.id.icon_money).setVisibility(View.VISIBLE);
                    currency = "руб.";
                } else {
                    // Any other value of global, including an empty string, falls through to the
                    // additional-service icon.
                    root.findViewById(R.id.icon_additional).setVisibility(View.VISIBLE);
                }

                // desc
                String desc = this.tariff.getString("title");

                // cost
                // Cost arrives as a string and is rounded to whole rubles, e.g. "349.5" gives 350.
                // A non-numeric string throws NumberFormatException, which the catch below does
                // not handle.
                int cost = Math.round(Float.valueOf(this.tariff.getString("cost")));

                // The name line is always cleared and hidden here, so this row shows only
                // description and cost.
                TextView view = root.findViewById(R.id.name);
                view.setText("");
                view.setVisibility(View.GONE);

                view = root.findViewById(R.id.description);
                view.setText(desc);
                // An empty title hides the description view instead of leaving an empty line.
                if (desc.equals(""))
                    view.setVisibility(View.GONE);

                view = root.findViewById(R.id.cost);
                view.setText(cost + " " + currency);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return root;
    }
}
