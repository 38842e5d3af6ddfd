/*
 * Static helpers shared by the app's screens: scrolling to the top, building the bottom menu from
 * User.menu, formatting numbers and Unix-second dates, toasts and a single loading dialog,
 * connectivity checks, and moving between activities. Navigation passes screens by name: menu
 * entries and the activity intent extra are turned into classes under app.prisarix.crelcom by
 * reflection, so an activity's class name must match those strings. Several helpers cast the
 * Context to Activity or FragmentActivity and expect the layout to contain the scroll and
 * bottomNavigationView ids.
 */
package app.prisarix.crelcom.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.prisarix.crelcom.MainActivity;
import app.prisarix.crelcom.R;
import app.prisarix.crelcom.i.ViewResponseArgs;
import app.prisarix.crelcom.menu.MenuItem;

import com.google.android.flexbox.FlexboxLayout;

import es.dmoral.toasty.Toasty;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Base {

    public static void pageUp(Context context){
        // The context must be an Activity whose layout has a ScrollView with id scroll.
        ScrollView scrollview = ((Activity)context).findViewById(R.id.scroll);

        // The listener fires on the next layout pass and removes itself; post delays the scroll
        // until the current layout has finished.
        scrollview.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    scrollview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    scrollview.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollview.fullScroll(ScrollView.FOCUS_UP);
                        }
                    });
                }
            }
        );
    }

    /**
     * Builds the menu once per container: the initedMenu tag marks it done, so later calls return
     * early and only the first call's activeTag takes effect.
     */
    public static void menuInit(Context context, String activeTag){
        FlexboxLayout c = ((Activity)context).findViewById(R.id.bottomNavigationView);

        if (c.getTag() != null){
            if (c.getTag().equals("initedMenu")){
                return;
            }
        }

        if (User.menu != null){
            if (User.menu.length() > 0){
                // The tag is set only when User.menu has entries, so a null or empty menu leaves
                // the container open for a later call.
                c.setTag("initedMenu");

                for (int i = 0; i < User.menu.length(); i++) {
                    try {
                        JSONObject json = User.menu.getJSONObject(i);

                        MenuItem fragment = new MenuItem(json, activeTag, new ViewResponseArgs() {
                            @Override
                            public void callback(View view, JSONObject item) {
                                // The item's class field names an activity: "News" maps to
                                // app.prisarix.crelcom.NewsActivity. Unknown names do nothing.
                                Class<?> c = Base.getClassByPath("app.prisarix.crelcom." + Json.getString(item,"class") + "Activity");
                                if (c != null){
                                    context.startActivity(new Intent(context, c).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                                }
                            }
                        });

                        // One transaction per entry, committed in User.menu order;
                        // commitAllowingStateLoss lets the add go ahead even after the activity
                        // has saved its state.
                        FragmentTransaction fragmentTransaction = ((FragmentActivity)context).getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.add(R.id.bottomNavigationView, fragment);
                        fragmentTransaction.commitAllowingStateLoss();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /** Removes the fragments added to the container with that id, whose views a list has dropped. */
    public static void removeFragments(FragmentManager manager, int containerId){
        for (Fragment fragment : manager.getFragments()) {
            // A fragment added to a container reports that container's id, so each fragment placed
            // there matches and is removed in its own transaction.
            if (fragment.getId() == containerId) manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    public static int getImageId(Context context, String name){
        // Resolves a drawable by name at run time and returns 0 if none exists; menu_news gives
        // the id of R.drawable.menu_news.
        return context.getResources().getIdentifier("drawable/" + name, null, context.getPackageName());
    }

    public static String cFormat(Double c){
        // Six decimals with a dot whatever the locale; 55.7 becomes 55.700000, and the replace
        // undoes locales whose separator is a comma.
        return new DecimalFormat("#0.000000").format(c).replace(',','.');
    }

    public static String fFormat(Float f){
        // One decimal with a dot; 3.14f becomes 3.1.
        return new DecimalFormat("#0.0").format(f).replace(',','.');
    }

    public static long time(){
        // Seconds since the epoch.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Formats Unix seconds as dd.MM.yyyy in the device time zone; Calendar months start at 0,
     * hence the +1, and day and month are zero-padded by hand, so 0 gives 01.01.1970 on a UTC
     * device.
     */
    public static String date(long unix) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(unix * 1000);
        int year = cal.get(Calendar.YEAR);
        String month = (cal.get(Calendar.MONTH) + 1 < 10) ? "0" + (cal.get(Calendar.MONTH) + 1) : (cal.get(Calendar.MONTH) + 1) + "";
        String day = (cal.get(Calendar.DAY_OF_MONTH) < 10) ? "0" + cal.get(Calendar.DAY_OF_MONTH) : cal.get(Calendar.DAY_OF_MONTH) + "";

        String result = day + "." + month + "." + year;

        return result;
    }

    public static String getTimeFull(int time){
        // The seconds are widened to long before multiplying by 1000, so the milliseconds do not
        // overflow int; the output is in the fixed zone set below, whatever the device's zone.
        Date date = new java.util.Date(((long)time)*1000);

        // the format of your date
        SimpleDateFormat sdf = new java.text.SimpleDateFormat("HH:mm:ss");
        // give a timezone reference for formatting
        sdf.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));

        return sdf.format(date);
    }

    /**
     * Parses dd.MM.yyyy as midnight in the device time zone and returns seconds; unparsable text
     * returns 0.
     */
    public static long dateToTimestamp(String date) {
        DateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");

        try{
            Date d = formatter.parse(date);

            if (d != null){
                return d.getTime() / 1000;
            }
        }catch (ParseException e){}

        return 0;
    }

    public static void toast(String text, Context context){
        Toasty.normal(
            context,
            text,
            context.getDrawable(R.drawable.notification_icon)
        ).show();
    }

    public static ProgressDialog mDialog;
    /**
     * Shows nothing when context is null or title is null or empty; otherwise any dialog already
     * open is dismissed first, so mDialog holds at most one.
     */
    public static void loadingShow(Context context, String title){
        if (context == null){
            return;
        } else {
            if (title != null){
                if (title.equals("")){
                    return;
                }
            } else {
                return;
            }
        }

        try {
            loadingHide();
            mDialog = new ProgressDialog(context, R.style.AlertDialogStyle);
            mDialog.setMessage((title == null) ? "Загрузка..." : title);
            // Not cancelable, so the dialog stays until loadingHide dismisses it.
            mDialog.setCancelable(false);

            mDialog.show();
        } catch (Exception e){}
    }

    public static void loadingHide(){
        if (mDialog == null){
            return;
        }

        try {
            mDialog.dismiss();
            mDialog = null;
        } catch (Exception e){}
    }

    public static boolean isOnlineFlag = false;
    /**
     * isOnlineFlag mirrors the last result: it is cleared first and set only when the active
     * network reports connected.
     */
    public static boolean isOnline(Context context) {
        Boolean online = false;
        isOnlineFlag = false;

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService (Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            online = true;
        }

        if (online){
            isOnlineFlag = true;
        }

        return online;
    }

    /**
     * On any screen other than MainActivity it goes to MainActivity; on MainActivity it asks for
     * confirmation, and confirming ends the whole process with System.exit.
     */
    public static void exit(Context context){
        // если находимся не на главной, то перейдем туда
        if (!context.getClass().getSimpleName().equals("MainActivity")){
            context.startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
        } else {
            // иначе предложим выйти из системы, а если нет то закрыть диалог
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);

            builder.setMessage("Выйти из приложения?")
                   .setPositiveButton("Выйти", new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                           System.exit(0);
                       }
                   })
                   .setNegativeButton("Отмена", null);

            builder.show();
        }
    }

    /**
     * Returns null instead of throwing when no class has that name, so callers check for null.
     */
    public static Class<?> getClassByPath(String path){
        Class<?> c = null;

        try {
            c = Class.forName(path);
        } catch (ClassNotFoundException e) {}

        return c;
    }

    public static boolean checkMessage(JSONObject json, Context activity){
        // Json.string is called before the null check, so it receives the null json too.
        String message = Json.string(json, "message");

        // если нет json, то тоже произошла ошибка
        if (json == null) {
            message = "Нет ответа от сервера";
        }

        // An empty message means success; any other text, including the no-response text set for a
        // null json, is shown as a toast and gives false.
        if (!message.equals("")){

            toast(message, activity);

            return false;
        }

        return true;
    }

    /**
     * isClean starts the target in a new, cleared task and drops every activity below it; isExit
     * finishes the caller, which then has to be an Activity.
     */
    public static void showActivity(Context context, Class<? extends Activity> CurrentActivity, boolean isClean, boolean isExit){
        Intent i = new Intent(context, CurrentActivity);

        if(isClean){
            // setFlags replaces any flags already on the intent, while the else branch adds to
            // them.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        } else {
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }

        context.startActivity(i);

        if (isExit) {
            ((Activity) context).finish();
        }
    }

    public static void hideActivity(Activity activity){
        try {
            // Uses the "activity" extra set by the list adapters: "MainActivity" maps to
            // app.prisarix.crelcom.MainActivity. Without the extra the name ends in "null", no
            // class is found, and the activity just finishes.
            Class<?> CurrentActivity = Class.forName("app.prisarix.crelcom." + activity.getIntent().getStringExtra("activity"));

            activity.startActivity(new Intent(activity, CurrentActivity).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
        } catch (ClassNotFoundException e) {
        }

        // finish runs whether or not the previous screen was found and restarted.
        activity.finish();
    }

}
