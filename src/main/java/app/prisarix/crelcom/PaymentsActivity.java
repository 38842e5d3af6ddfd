/*
 * Payments screen: a list of pay methods, the history period from User.historyPeriod, and two
 * swipeable pages of incoming and outgoing payments. showPayMethods builds one PayMethod fragment
 * per entry of User.listPayMethods. Each fragment gets its entry as a JSON string argument, plus a
 * callback that opens the terminals map or an external link. dateDialog writes a newly picked
 * period into User.historyPeriod and calls build again, which refreshes the period label and
 * rebinds the pages. A listener on each side keeps the tab bar and the pager in step.
 */
package app.prisarix.crelcom;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.prisarix.crelcom.fragment.PayMethod;
import app.prisarix.crelcom.fragment.PaymentsIn;
import app.prisarix.crelcom.fragment.PaymentsOut;
import app.prisarix.crelcom.i.ClassResponse;
import app.prisarix.crelcom.i.DateResponse;
import app.prisarix.crelcom.utils.Base;
import app.prisarix.crelcom.utils.DateCalendar;
import app.prisarix.crelcom.utils.Json;
import app.prisarix.crelcom.utils.User;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentsActivity extends AppCompatActivity {

    /**
     * These three are assigned in bindTabs and replaced each time build runs.
     */
    ViewPager2 viewPager2;
    TabLayout tabLayout;
    ViewPagerAdapter myViewPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        setContentView(R.layout.activity_payments);

        showPayMethods(User.listPayMethods);
        build();

        Base.menuInit(this, "payment");
    }


    /**
     * Runs on create and after every period change. Because bindTabs sets a new adapter, the tab
     * pages are created anew each time.
     */
    void build() {
        ((TextView)findViewById(R.id.datePeriod)).setText(
                Json.getString(User.historyPeriod,"from") + " - " +
                Json.getString(User.historyPeriod,"to")
                );

        bindTabs();
    }


    public void toSupport(View ignoredView) {
        startActivity(new Intent(this, SupportActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
    }


    void showPayMethods (JSONArray listPayMethods) {
        LinearLayout payListBlock =  findViewById(R.id.framePaysMethodsBlock);
        // Clearing the container first keeps repeated calls from stacking a second copy of each
        // method.
        payListBlock.removeAllViews();
        if(listPayMethods != null && listPayMethods.length() != 0) {
            try {
                for (int i = 0; i < listPayMethods.length(); i++) {

                    final JSONObject pay = listPayMethods.getJSONObject(i);

                    // pay is final so each anonymous callback keeps its own entry, not the last
                    // one in the loop.
                    PayMethod mPayMethodFragment = new PayMethod(new ClassResponse() {
                        public void show(String data) { }

                        public void callback() {
                            // Type "in_terminals" takes priority over appLink. An entry with
                            // neither does nothing when its callback fires.
                            if(Json.getString(pay,"type").equals("in_terminals")){
                                Intent intent = new Intent(PaymentsActivity.this, PaymentTerminalsActivity.class);
                                startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                            }
                            else if(pay.has("appLink")) {
                                // The link is the appLink string with the user's title appended
                                // directly, with no separator or encoding added.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Json.string(pay, "appLink") + User.getString("title")));
                                startActivity(intent);
                            }
                        }
                    });

                    Bundle bundle = new Bundle();
                    bundle.putString("pay", pay.toString());
                    mPayMethodFragment.setArguments(bundle);

                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.add(R.id.framePaysMethodsBlock, mPayMethodFragment);
                    // commitAllowingStateLoss lets the commit go through even after the activity
                    // state was saved, at the cost of these additions possibly not being restored.
                    fragmentTransaction.commitAllowingStateLoss();
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    public void bindTabs(){
        tabLayout = findViewById(R.id.tab_layout);
        viewPager2 = findViewById(R.id.view_pager);

        myViewPagerAdapter = new ViewPagerAdapter(PaymentsActivity.this);

        viewPager2.setAdapter(myViewPagerAdapter);

        // Tab to pager. Selecting the tab that is already selected fires onTabReselected, not
        // onTabSelected, which keeps this listener and the page callback from calling each other
        // in a loop.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager2.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) { }
            @Override
            public void onTabReselected(TabLayout.Tab tab) { }
        });

        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // getTabAt returns null when there is no tab at that position. The layout's tab
                // bar must therefore hold one tab for each of the 2 pages.
                tabLayout.getTabAt(position).select();
            }
        });
    }


    /**
     * Static, so the adapter holds no reference to the activity beyond what FragmentStateAdapter
     * keeps.
     */
    private static class ViewPagerAdapter extends FragmentStateAdapter {

        public ViewPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Position 1 is outgoing payments. Every other position, which in practice is 0, is
            // incoming.
            switch (position) {
                case 1:
                    return new PaymentsOut();
                default:
                    return new PaymentsIn();
            }
        }

        @Override
        public int getItemCount() {
            return 2;
        }
    }

    /**
     * The dialog starts from the current period. On confirm the new dates are written into the
     * shared User.historyPeriod, so every screen that reads it sees them. If put throws, build is
     * skipped and the label is not refreshed.
     */
    public void dateDialog(View view) {
        String dateFrom =Json.getString(User.historyPeriod, "from") ;
        String dateTo =Json.getString(User.historyPeriod, "to") ;

        DateCalendar mDialog = new DateCalendar(this, new DateResponse() {
            @Override
            public void show(String dateFrom, String dateTo) {
                try {
                    User.historyPeriod.put("from", dateFrom);
                    User.historyPeriod.put("to", dateTo);
                    build();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        mDialog.two("Выберите период", "", -365, 0, dateFrom, dateTo);
    }
}
