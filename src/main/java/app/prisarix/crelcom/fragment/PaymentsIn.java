/*
 * Payment history page. It first draws the cached User.listHistoryPays, then requests
 * "user/payments" for the range in User.historyPeriod and draws again when User.update accepts the
 * reply. Each payment becomes a Pay child fragment in framePaysBlock, added through the parent
 * fragment manager. listPaysActive holds the last list drawn, so a list found unchanged is not
 * rebuilt.
 */
package app.prisarix.crelcom.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.prisarix.crelcom.R;
import app.prisarix.crelcom.i.AsyncResponse;
import app.prisarix.crelcom.utils.Api;
import app.prisarix.crelcom.utils.Base;
import app.prisarix.crelcom.utils.Json;
import app.prisarix.crelcom.utils.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentsIn extends Fragment {

    View view;
    /**
     * Set only after every row of a list has been added, so a failed pass is retried on the next
     * call.
     */
    JSONArray listPaysActive = null;

    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.page_payments_in, container, false);

        // The request starts on every view creation, so returning to the page also refreshes it.
        updateHistory();
        return view;
    }

    /**
     * Public entry that re-runs the cached draw and the request, for example after
     * User.historyPeriod has changed.
     */
    public void update() {
        updateHistory();
    }

    void updateHistory() {
        // With "from" = A and "to" = B the path becomes "user/payments?date_from=A&date_to=B".
        String url = "user/payments?date_from=" + Json.getString( User.historyPeriod, "from" );
        url += "&date_to=" + Json.getString( User.historyPeriod, "to" );

        showPays( User.listHistoryPays );       // show existing result first

        new Api(new AsyncResponse() {                 // load new result ongoing

            public void jsonResponse(JSONObject json) {
                // Rows are redrawn only when User.update reports that it accepted the response and
                // the page is still shown.
                if (User.update(json) && isAdded()) showPays( User.listHistoryPays );
            }

            public void stringResponse(String message) {}

        }).execute( url );
    }

    void showPays(JSONArray listPaysActive) {

        // A list that Json.hasArraysChanges finds unchanged is not redrawn. A null list leaves the
        // old rows in place; an empty one (a period without payments) clears them.
        if (!Json.hasArraysChanges(listPaysActive, this.listPaysActive)) return;
        if (listPaysActive == null) return;


        // Uses the view kept by onCreateView, so this must not run before it.
        LinearLayout frame = view.findViewById(R.id.framePaysBlock);
        frame.removeAllViews();
        // Clearing the views alone would leave the old row fragments registered in the parent
        // manager, so they are removed there too.
        Base.removeFragments(getParentFragmentManager(), R.id.framePaysBlock);

        try {
            // Each row is its own transaction, tagged "pay_line_" plus its index, so the tags run
            // 0, 1, 2 in list order.
            for (int i = 0; i < listPaysActive.length();  i++) {

                Fragment line = new Pay();

                Bundle bundle = new Bundle();
                bundle.putString( "pay", listPaysActive.getJSONObject(i).toString() );
                line.setArguments(bundle);

                FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                transaction.add(R.id.framePaysBlock, line,"pay_line_" + i);
                transaction.commitAllowingStateLoss();
            }
            // If a JSONException cut the loop short, this line is skipped and the old list stays
            // recorded.
            this.listPaysActive = listPaysActive;
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * One payment row: date, amount with " р." appended (for example "500" shows "500 р.") and
     * system. A missing key stops at that field and leaves the later fields with their layout
     * text.
     */
    public static class Pay extends Fragment {
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_pay_item, container, false);
            Bundle bundle = getArguments();
            if (bundle != null) {
                try {
                    String value = bundle.getString( "pay" );
                    if (value != null) {

                        JSONObject data = new JSONObject(value);

                        ( (TextView) view.findViewById(R.id.date) ).setText( data.getString( "date" ) );
                        ( (TextView) view.findViewById(R.id.value) ).setText( data.getString( "amount" ) + " р." );
                        ( (TextView) view.findViewById(R.id.system) ).setText( data.getString( "system" ) );
                    }
                }
                catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            return view;
        }
    }
}
