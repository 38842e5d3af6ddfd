/*
 * Withdrawals page with a donut chart and a list. The chart's slices and centre sum come from
 * User.withdrawData and are built once in onCreateView. The list comes from
 * User.listHistoryWithdrawals and is drawn as Withdraw child fragments in frameWithdrawalsBlock,
 * added through the parent fragment manager. update requests "user/payments" again and redraws
 * only the list, not the chart. listWithdrawalsActive records the last list drawn, for change
 * detection.
 */
package app.prisarix.crelcom.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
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

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.shape.CornerFamily;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentsOut extends Fragment {

    View view;
    private PieChart pieChart;
    JSONArray listWithdrawalsActive = null;

    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.page_payments_out, container, false);

        // setupPieChart must come first, because loadData uses the pieChart field for the
        // formatter and for setData.
        setupPieChart();
        loadData();
        // Only cached data is drawn here; no request is sent until update is called.
        showWithdraws( User.listHistoryWithdrawals );
        return view;
    }

    public void update() {
        updateHistory();
    }

    /**
     * Sends the same request as the incoming-payments page. Withdrawal rows are redrawn only when
     * User.update accepts the reply and the fragment is still added.
     */
    void updateHistory() {
        String url = "user/payments?date_from=" + Json.getString( User.historyPeriod, "from" );
        url += "&date_to=" + Json.getString( User.historyPeriod, "to" );

        new Api(new AsyncResponse() {                 // load new result ongoing

            public void jsonResponse(JSONObject json) {
                if (User.update(json) && isAdded()) showWithdraws( User.listHistoryWithdrawals );
            }

            public void stringResponse(String message) {}

        }).execute( url );
    }

    private void setupPieChart() {
        pieChart = view.findViewById(R.id.chart);
        pieChart.setDrawHoleEnabled(true);
        // The chart rescales slice values to a share of their total. Percents of 30 and 70 show as
        // 30% and 70%, but 20 and 30 show as 40% and 60%.
        pieChart.setUsePercentValues(true);
        pieChart.setEntryLabelTextSize(12);
        // Entry labels are off and the legend is disabled below, so only the percent values appear
        // on the slices. The label size and colour take effect only if labels are turned back on.
        pieChart.setDrawEntryLabels(false);
        pieChart.setEntryLabelColor(Color.BLACK);
        pieChart.setCenterText( Json.getString( User.withdrawData, "sum" ) + " ₽" );
        pieChart.setCenterTextSize(18);
        pieChart.setCenterTextTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

         Description description = pieChart.getDescription();
        description.setEnabled(false);
        Legend legend = pieChart.getLegend();
        legend.setEnabled(false);
    }

    private void loadData() {
        ArrayList<PieEntry> entries = new ArrayList<>();

        ArrayList<Integer> colors = new ArrayList<Integer>();
        // Each element needs "percent", "name" and "hex"; slice order follows the array order.
        JSONArray statistic = Json.getArray( User.withdrawData, "statistic" );
        try {
            for (int i = 0; i < statistic.length(); i++) {
                JSONObject obj = statistic.getJSONObject(i);
                entries.add(new PieEntry(
                        (float) obj.getDouble("percent"),
                        obj.getString("name")
                ));
                // ColorTemplate.rgb parses a "#rrggbb" string: "#ff8800" gives red 255, green 136,
                // blue 0.
                colors.add( ColorTemplate.rgb( obj.getString("hex") ) );
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        // The set's label is not shown, since the legend is disabled.
        PieDataSet dataSet = new PieDataSet(entries, "Расходы");
        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        data.setDrawValues(true);

         // The formatter appends "%" to each value because the chart uses percent values.
         data.setValueFormatter(new PercentFormatter(pieChart));
        data.setValueTextSize(12);
        data.setValueTextColor(Color.BLACK);

        pieChart.setData(data);
        // Forces a redraw with the new data.
        pieChart.invalidate();
    }


    void showWithdraws(JSONArray listWithdrawalsActive) {
        // Unlike the payments page, an empty list also returns here, so the old rows stay for a
        // period with no withdrawals.
        if (!Json.hasArraysChanges(listWithdrawalsActive, this.listWithdrawalsActive)) return;
        if (listWithdrawalsActive == null || listWithdrawalsActive.length() == 0) return;


        LinearLayout frame = view.findViewById(R.id.frameWithdrawalsBlock);
        frame.removeAllViews();
        // Removes the old row fragments from the parent manager; clearing the views alone would
        // leave them registered.
        Base.removeFragments(getParentFragmentManager(), R.id.frameWithdrawalsBlock);

        try {
            for (int i = 0; i < listWithdrawalsActive.length();  i++) {

                Fragment line = new Withdraw();

                Bundle bundle = new Bundle();
                bundle.putString( "withdraw", listWithdrawalsActive.getJSONObject(i).toString() );
                line.setArguments(bundle);

                FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                transaction.add(R.id.frameWithdrawalsBlock, line,"withdraw_line_" + i);
                // Each row is its own transaction, tagged "withdraw_line_" plus its index.
                transaction.commitAllowingStateLoss();
            }
            // Recorded only when every row was added; after a JSONException the old list stays
            // recorded.
            this.listWithdrawalsActive = listWithdrawalsActive;
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * One withdrawal row: a swatch coloured from the "color" hex with all corners rounded by 20
     * pixels, then date, amount with " р." appended, and system. A missing "color" throws before
     * any text is set.
     */
    public static class Withdraw extends Fragment {
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_withdraw_item, container, false);
            Bundle bundle = getArguments();
            if (bundle != null) {
                try {
                    String value = bundle.getString( "withdraw" );
                    if (value != null) {

                        JSONObject data = new JSONObject(value);

                        ShapeableImageView color = view.findViewById(R.id.color);
                        color.setBackgroundColor( ColorTemplate.rgb( data.getString( "color" ) ) );
                        color.setShapeAppearanceModel(
                                color.getShapeAppearanceModel()
                                        .toBuilder()
                                        .setAllCorners(CornerFamily.ROUNDED, 20)
                                        .build());

                        ( (TextView) view.findViewById(R.id.date) ).setText( data.getString( "date" ) );
                        ( (TextView) view.findViewById(R.id.amount) ).setText( data.getString( "amount" ) + " р." );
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
