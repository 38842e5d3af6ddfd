/*
 * Runs the account home screen. onCreate needs a stored "session" preference; without one it opens
 * StartActivity or LoginActivity, depending on the stored hideStart flag, and returns. With a
 * session it fills the UI from cached User state, then start() fetches "user/user". On success
 * start() reloads the menu, articles and UI; on failure it returns to login. Articles go through
 * handlerNews into a RecyclerView, and services become one Services fragment each. The credit and
 * pause switches undo the user's toggle, ask for confirmation, call the API, and then rely on
 * start() to redraw from server state.
 */
package app.prisarix.crelcom;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.prisarix.crelcom.fragment.Services;
import app.prisarix.crelcom.i.AsyncResponse;
import app.prisarix.crelcom.list.News;
import app.prisarix.crelcom.utils.Api;
import app.prisarix.crelcom.utils.Base;
import app.prisarix.crelcom.utils.Json;
import app.prisarix.crelcom.utils.User;

import java.lang.reflect.Field;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Shared with the other screens that use it; assigned in onCreate here and in
     * LoginActivity.onCreate.
     */
    public static SharedPreferences myPreferences;

    /**
     * start() turns its spinner on while User.listPayMethods is null, and the end of buildUI turns
     * it off.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Created while the activity is constructed, so it is bound to that thread's looper. It
     * receives the articles as a JSON string under "articles", parses them and passes them to
     * showArticles; a null or empty string is ignored.
     */
    Handler handlerNews = new Handler() {
        public void handleMessage(android.os.Message msg) {
            String articles = msg.getData().getString("articles");
            if(articles != null && !articles.equals("")) {
                try {
                    showArticles(new JSONArray(articles));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Assigned before anything else, because the session and hideStart reads below use it.
        myPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Null means no saved state is restored; the UI is rebuilt from User each time.
        super.onCreate(null);

        setContentView(R.layout.activity_main);

        // Sets the process-wide default locale to ru_RU, which affects default number and date
        // formatting everywhere after this.
        Locale locale = new Locale("ru","RU");
        Locale.setDefault(locale);

        mSwipeRefreshLayout = findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(new Refresh());
        mSwipeRefreshLayout.setProgressViewOffset(true,0,0);
        String session = myPreferences.getString("session",null);
        App.hideStart = myPreferences.getBoolean("hideStart",false);
        if(session == null) {
            if(!App.hideStart) {
                Intent changeActivity = new Intent(this, StartActivity.class);
                startActivity(changeActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
            }
            else {
                toLogin();
            }
            // Without a session the UI is never built and no request is sent; the screen just
            // hands off.
            return;
        }
        // The session must be in User before init and before any request below.
        User.session = session;User.init();
        // Fills the screen from cached User data first, before the network reply arrives.
        buildUI();
        start();

        checkNotification();
    }

    /**
     * A pending article id takes priority over a pending notification; only one of them is opened
     * per call.
     */
    public void checkNotification() {
        if(User.currentArticleId > 0) {
            // Asked for once: the article opens here and not again on the next account screen.
            String articleId = String.valueOf(User.currentArticleId);
            User.currentArticleId = 0;
            loadArticle(articleId);
        }
        else {
            // currentNotification is not cleared here, because NotificationActivity reads it to
            // render its text.
            if(User.currentNotification != null) {

                User.readNotification(User.currentNotification);
                Base.showActivity(this, NotificationActivity.class,false,false);
            }
        }

    }

    /**
     * The notification key is read once, when the method is called, and sent with the article id.
     * If the reply has no article id, nothing opens and the notification stays pending.
     */
    public void loadArticle(String articleId) {

        final String notificationKey = Json.getString(User.currentNotification,"key");

        new Api(new AsyncResponse() {
            @Override
            public void jsonResponse(JSONObject output) {

                if(User.update(output)) {
                    JSONObject article = Json.getObject(output,"data","article");
                    String idString = Json.string(article,"id");
                    if(!idString.equals("")) {
                        User.currentArticle = article;

                        User.readNotification(User.currentNotification);
                        // Shown as its article now; kept, the next start would open it again.
                        User.currentNotification = null;
                        Base.showActivity(MainActivity.this, ArticleActivity.class, false, false);
                    }
                }
            }
            @Override
            public void stringResponse(String output) {}
        }).execute("user/article?articleId="+articleId+"&notificationKey="+notificationKey);
    }

    /**
     * Refreshes the account data. On success it reloads the menu, starts loadArticles and redraws;
     * if User.update rejects the reply, toLogin finishes this screen.
     */
    public void start() {
        // get current user info
        if(User.listPayMethods == null) mSwipeRefreshLayout.setRefreshing(true);
        new Api(new AsyncResponse() {
            @Override
            public void jsonResponse(JSONObject output) {
                if(User.update(output)) {
                    Base.menuInit(MainActivity.this,"profile");
                    loadArticles();
                    buildUI();
                }
                else {
                    toLogin();
                }
            }
            @Override
            public void stringResponse(String output) {}
        }).execute("user/user");
    }

    @Override
    public void onBackPressed() {
        Base.exit(this);
    }



    /**
     * The last article array shown; showArticles skips the rebuild when Json.hasArraysChanges
     * finds no difference from it.
     */
    JSONArray listArticlesActive = null;
    void showArticles(JSONArray articles) {
        if(!Json.hasArraysChanges(articles, listArticlesActive)) return;
        listArticlesActive = articles;

        RecyclerView block = findViewById(R.id.listNewsBlock);
        // A null or empty array hides the block instead of leaving old items visible.
        if(articles != null && articles.length() > 0) {
            block.setVisibility(View.VISIBLE);
            block.setLayoutManager(new LinearLayoutManager(this));
            block.setAdapter(new News(MainActivity.this,articles));
        }
        else {
            block.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the articles in User.listArticles and hands a string copy to handlerNews. buildUI
     * runs even when update fails, and its own showArticles call is skipped by the change check
     * when the list is the same.
     */
    public void loadArticles() {
        new Api(new AsyncResponse() {
            @Override
            public void jsonResponse(JSONObject output) {

                if(User.update(output)) {

                    User.listArticles = Json.getArray(Json.getObject(output,"data"),"articles");

                    if(User.listArticles != null) {

                        Message msg = handlerNews.obtainMessage();
                        Bundle b = new Bundle();
                        b.putString("articles", User.listArticles.toString());
                        msg.setData(b);
                        handlerNews.sendMessage(msg);
                    }
                }

                buildUI();
            }
            @Override
            public void stringResponse(String output) {}
        }).execute("user/articles");
    }

    /**
     * The last services array shown, used the same way as listArticlesActive.
     */
    JSONArray listServicesActive = null;
    void buildServices() {

        JSONArray services = User.activeServices;

        if(!Json.hasArraysChanges(services, listServicesActive)) return;
        listServicesActive = services;


        LinearLayout servicesButtons = findViewById(R.id.servicesBlock);
        // Old views and fragments are removed first, so repeated builds do not stack duplicate
        // service blocks.
        servicesButtons.removeAllViews();
        Base.removeFragments(getSupportFragmentManager(), R.id.servicesBlock);

        if(services != null && services.length() > 0) {
            try
            {
                // Each service gets its own fragment and transaction, in array order.
                // commitAllowingStateLoss lets a commit made after the state is saved, such as a
                // reply arriving in the background, go through without an IllegalStateException.
                for (int i = 0; i < services.length(); i++) {

                    JSONObject service = services.getJSONObject(i);
                    Bundle bundle = new Bundle();
                    // Each fragment gets the service both as a constructor argument and as a JSON
                    // string under "tariff" in its arguments.
                    bundle.putString("tariff", service.toString());

                    Fragment obj = new Services(service);
                    obj.setArguments(bundle);

                    FragmentTransaction fr = getSupportFragmentManager().beginTransaction();
                    fr.add(R.id.servicesBlock, obj);
                    fr.commitAllowingStateLoss();
                }
            } catch(JSONException e) {

                e.printStackTrace();
            }

        }
    }

    /**
     * Safe to call repeatedly: it redraws every field from User and resets both switches. For
     * example, a credit of 500 gives the credit line "Установлен кредит 500 руб.", and 0 leaves it
     * empty.
     */
    void buildUI() {

        ((TextView) findViewById(R.id.userBalance)).setText(User.balance);

        TextView userName = findViewById(R.id.userName);
        userName.setText(User.getString("comment"));

        ((TextView) findViewById(R.id.userUID)).setText("договор №"+ User.getString("title"));

        TextView userShort = findViewById(R.id.userShort);
        userShort.setText(User.userShort);

        ((TextView) findViewById(R.id.pauseTitle)).setText(User.getString("pauseTitle"));



        // creditTitle
        ((TextView) findViewById(R.id.creditTitle)).setText(User.credit != 0 ? "Установлен кредит "+ User.credit + " руб." : "");


        // notification active
        try
        {

            // The drawable is looked up by name through reflection: "c_notification_on" when
            // notificationsDataNew has entries, otherwise "c_notification". Any exception leaves
            // the icon unchanged.
            Field field = (User.notificationsDataNew != null && User.notificationsDataNew.length() > 0 ? R.drawable.class.getField("c_notification_on") : R.drawable.class.getField("c_notification"));
            int iconId = field.getInt(null);
            ImageView notify = findViewById(R.id.notificationBtn);
            notify.setImageResource(iconId);
        }
        catch (Exception e)
        {

        }
        // build services

        buildServices();
        // getUserCreditStatus

        Switch creditSwitch = findViewById(R.id.creditSwitch);
        // The listener is detached while the switch is reset, so the reset cannot call doCredit.
        // When credit is nonzero, the later setChecked(true) fires with b=true, and (false)==true
        // is false, so no request starts.
        creditSwitch.setOnCheckedChangeListener(null);
        creditSwitch.setChecked(false);
        creditSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Calls doCredit only when the new position disagrees with the server. For
                // example, credit 0 and switching on gives true==true; credit 500 and switching
                // off gives false==false.
                if ((User.credit == 0) == b) doCredit(compoundButton);
            }
        });

        if(User.credit != 0) creditSwitch.setChecked(true);

        Switch pauseSwitch = findViewById(R.id.pauseSwitch);
        pauseSwitch.setChecked(false);
        pauseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Same rule as the credit switch: doPause runs when the new position differs from
                // hasPauseRequest being 1.
                if ((User.getInt("hasPauseRequest") != 1) == b) doPause(compoundButton);
            }
        });

        if(User.getInt("hasPauseRequest") == 1) pauseSwitch.setChecked(true);

        // Draws the cached articles; the change check in showArticles makes this a no-op when they
        // are already shown.
        if(User.listArticles != null) showArticles(User.listArticles);

        Base.menuInit(this,"profile");

        // Ends the refresh spinner that start() or a pull gesture turned on.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    public void toPay( View view) {
        Intent changeActivity = new Intent(this, PaymentsActivity.class);
        startActivity(changeActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
    }

    public void showUserInfo( View view) {
        Intent changeActivity = new Intent(this, SettingsActivity.class);
        startActivity(changeActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
    }

    public void showNotifications(View view) {
        Intent changeActivity = new Intent(this, NotificationsActivity.class);
        startActivity(changeActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
    }

    /**
     * finish() removes this screen, so going back from login does not return to an account without
     * a session.
     */
    public void toLogin() {
        Intent changeActivity = new Intent(this, LoginActivity.class);
        startActivity(changeActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
        finish();
    }

    /**
     * Sets the switch back to its old position, so it changes only when start() redraws it from
     * the server. The listener fires again with the old value and, by its rule, does not call back
     * in. "user/checkCredit" must return amount 0 before the confirm dialog offers
     * "user/setCredit"; any other amount only shows a toast.
     */
    public void doCredit(View v) {
        Switch credit = findViewById(R.id.creditSwitch);

        if(credit.isChecked()) credit.setChecked(false);
        else credit.setChecked(true);
        new Api(new AsyncResponse() {
            @Override
            public void jsonResponse(final JSONObject output) {
                if(Json.getInt(output,"data","amount") == 0) {
                    new AlertDialog.Builder(MainActivity.this,R.style.AlertDialogStyle)
                            .setMessage("Отсрочить платеж?")
                            .setPositiveButton("Продолжить", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    new Api(new AsyncResponse() {
                                        @Override
                                        public void jsonResponse(JSONObject output) {

                                            Base.checkMessage(output, MainActivity.this);
                                            start();
                                        }
                                        @Override
                                        public void stringResponse(String output) {}
                                    }).execute("user/setCredit");
                                }
                            })
                            .setNegativeButton("Отмена", null)
                            .show();
                }
                else {
                    Base.toast("Эта операция невозможна",MainActivity.this);
                }
            }

            @Override
            public void stringResponse(String output) {}
        }).execute("user/checkCredit");
    }

    public void doPause(View v) {
        Switch pause = findViewById(R.id.pauseSwitch);
        if(pause.isChecked()) pause.setChecked(false);
        else pause.setChecked(true);

        // activate is 1 only when there is no pause request and status is not 4. In any other case
        // the method returns after reverting the switch, with no request.
        final int activate = (!(User.getInt("hasPauseRequest") == 1) && User.getInt("status") != 4 ? 1 : 0);
        if(activate == 0) return;

        new AlertDialog.Builder(MainActivity.this,R.style.AlertDialogStyle)
                .setMessage("Приостановить предоставление услуг?")
                .setPositiveButton("Продолжить", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        new Api(new AsyncResponse() {
                            @Override
                            public void jsonResponse(JSONObject output) {

                                Base.checkMessage(output, MainActivity.this);
                                start();
                            }
                            @Override
                            public void stringResponse(String output) {}
                        }).execute("user/changePause?activate="+activate);
                    }
                })
                .setNegativeButton("Отмена", null)
                .show();

    }

    /**
     * A pull-to-refresh gesture runs the same start() path as the first load.
     */
    public class Refresh implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            start();
        }
    }


}
