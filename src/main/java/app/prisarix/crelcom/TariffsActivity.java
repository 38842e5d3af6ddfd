/*
 * Fetches the user's tariffs from the server and shows them as a two-page tab pager, internet
 * first and TV second. Each load sends "user/getTariffs", stores the reply through User.update and
 * then calls bindTabs to build a fresh adapter and relink the tabs with the pager. A
 * swipe-to-refresh gesture starts the same load again. The refresh spinner is switched on by this
 * code only when User.internetTariffs is still null.
 */
package app.prisarix.crelcom;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.prisarix.crelcom.fragment.TariffsInternet;
import app.prisarix.crelcom.fragment.TariffsTV;
import app.prisarix.crelcom.i.AsyncResponse;
import app.prisarix.crelcom.utils.Api;
import app.prisarix.crelcom.utils.Base;
import app.prisarix.crelcom.utils.User;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;

public class TariffsActivity extends AppCompatActivity {
    public static SharedPreferences myPreferences;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    TabLayout tabLayout;
    ViewPager2 viewPager2;
    ViewPagerAdapter myViewPagerAdapter;
    ViewPager2.OnPageChangeCallback pageChangeCallback;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState means no saved fragment state is restored
        // when the activity is recreated, so the pages come only from bindTabs.
        super.onCreate(null);
        setContentView(R.layout.activity_tariffs);

        mSwipeRefreshLayout = findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener( new Refresh());
        mSwipeRefreshLayout.setProgressViewOffset(true, 0, 0);

        // The tabs are bound only after the response arrives, so the pager stays empty until the
        // first reply.
        loadTariffs();
        Base.menuInit(this, "tariffs");
    }

    public void loadTariffs() {
        // With cached tariffs the old pages stay visible and no spinner is forced on; during a
        // swipe the layout already shows its own spinner.
        if(User.internetTariffs == null) mSwipeRefreshLayout.setRefreshing(true);

        // Only the JSON path is handled: it stores the data, hides the spinner, then rebuilds the
        // tabs, in that order. A plain-string reply is ignored and leaves the spinner running.
        new Api(new AsyncResponse() {
            public void stringResponse(String message) {}

            public void jsonResponse(JSONObject json) {
                User.update(json);
                mSwipeRefreshLayout.setRefreshing(false);

                bindTabs();
            }
        }).execute("user/getTariffs");
    }

    /**
     * Forwards each swipe gesture to loadTariffs.
     */
    public class Refresh implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            loadTariffs();
        }
    }

    /**
     * Takes a View parameter, which is the signature a layout onClick attribute calls. It opens
     * the support screen with no transition animation.
     */
    public void toSupport(View v) {
        startActivity(new Intent(this, SupportActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
    }

    /**
     * Runs on every successful load. Each call sets a new adapter, so both pages are created again
     * from the updated User data.
     */
    public void bindTabs() {
        System.out.println("bindTabs");

        tabLayout = findViewById(R.id.tab_layout);
        viewPager2 = findViewById(R.id.view_pager);

        myViewPagerAdapter = new ViewPagerAdapter(this);
        viewPager2.setAdapter(myViewPagerAdapter);

        // The tab listener and the page callback below keep tab and page in step in both
        // directions; those of an earlier response are dropped first.
        tabLayout.clearOnTabSelectedListeners();
        viewPager2.unregisterOnPageChangeCallback(pageChangeCallback);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager2.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The callback is kept in the field so that the next bindTabs call can unregister it.
        viewPager2.registerOnPageChangeCallback(pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Tab index and page index are treated as the same, so the layout's tab order must
                // match the adapter: 0 internet, 1 TV.
                tabLayout.getTabAt(position).select();
            }
        });
    }

    /**
     * Supplies exactly two pages to the pager.
     */
    private static class ViewPagerAdapter extends FragmentStateAdapter {

        public ViewPagerAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @Override
        public Fragment createFragment(int position) {
            System.out.println(position);
            switch (position) {
                // Because default falls through to case 0, any position other than 1 yields the
                // internet page.
                default:
                case 0: return new TariffsInternet();
                case 1: return new TariffsTV();
            }
        }

        @Override
        public int getItemCount() {
            // Must match the number of tabs in the layout, or selecting a page with no tab fails
            // in getTabAt.
            return 2;
        }
    }
}
