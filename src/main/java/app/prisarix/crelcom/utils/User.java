/*
 * Holds the signed-in account's data in static fields shared across the app, filled from server
 * responses and partly kept in MainActivity.myPreferences. init restores the user and menu from
 * preferences. update takes in a response and hands each section of its data object to a put
 * method, and destroy clears the fields and the saved copies. Each put method replaces a field
 * only when its key is present, so an absent section leaves the earlier value in place. getString
 * and getInt read single keys of user.
 */
package app.prisarix.crelcom.utils;

import app.prisarix.crelcom.MainActivity;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User {
    public static JSONObject user;
    public static JSONArray menu;
    public static JSONObject profile;
    public static JSONArray internetTariffs;
    public static JSONArray tvTariffs;
    public static JSONArray listArticles;
    public static JSONArray listNews;
    public static JSONArray activeServices;
    public static JSONArray listPayMethods;
    public static JSONArray listHistoryPays;
    public static JSONArray listHistoryWithdrawals;
    public static JSONArray listCameras;
    public static JSONObject currentCamera = null;
    public static JSONObject withdrawData = null;
    public static JSONObject currentArticle = null;
    public static JSONObject currentNotification = null;
    public static JSONObject support = null;
    public static JSONObject historyPeriod = null;
    /**
     * Entries are looked up by a notification's key. They are saved per account under
     * "notifications_" followed by the user's title.
     */
    public static JSONObject notificationsData = null;
    public static JSONObject notificationsDataNew = null;
    public static JSONArray listMessengers;
    public static JSONArray listPhones;
    public static JSONArray listTerminals;
    public static JSONArray offices;
    public static ArrayList<String> callbackSubjects = new ArrayList<>();
    /**
     * Null until update receives a session; each new value is also saved under "session".
     */
    public static String session = null;
    public static String userShort = "А";
    public static String userStatus = "";
    public static String realIp = "";
    public static String realIpCost = "";
    public static String restoreLink = "";
    public static String balance = "0";
    public static int currentArticleId = 0;
    public static int currentNotificationId = -1;
    public static int credit = 0;

    /**
     * Fills user and menu from preferences only while they are still null, so calling it again
     * keeps the values already in memory.
     */
    public static void init() {
        String userString = MainActivity.myPreferences.getString("user", null);
        if (user == null && userString != null) {
            try {
                // After destroy the saved text is "", which org.json cannot parse, so the
                // exception leaves user null. The menu below is handled the same way.
                JSONObject obj = new JSONObject(userString);
                // A saved object without a comment key is not taken as a user, and its
                // notifications are not loaded.
                if (obj.has("comment")) {
                    user = obj;

                    // Notifications are read after user is set, because the preference key
                    // includes the user's title through getString.
                    userString = MainActivity.myPreferences.getString("notifications_" + getString("title"), "");
                    System.out.println("userNotifications " + userString);
                    if (!userString.equals("")) {
                        notificationsData = new JSONObject(userString);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        userString = MainActivity.myPreferences.getString("menu", null);
        if (menu == null && userString != null) {
            try {
                menu = new JSONArray(userString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void destroy() {
        user = null;
        menu = null;
        profile = null;
        internetTariffs = null;
        tvTariffs = null;
        listArticles = null;
        listNews = null;
        activeServices = null;
        listPayMethods = null;
        listHistoryPays = null;
        listHistoryWithdrawals = null;
        listCameras = null;
        currentCamera = null;
        withdrawData = null;
        currentArticle = null;
        support = null;
        session = null;
        userShort = "А";
        userStatus = "";
        realIp = "";
        realIpCost = "";
        balance = "0";
        currentArticleId = 0;
        credit = 0;

        // session is null by now, and putting a null value removes the key from SharedPreferences
        // rather than storing a string.
        MainActivity.myPreferences.edit().putString("session", session).apply();
        MainActivity.myPreferences.edit().putString("user", "").apply();
        MainActivity.myPreferences.edit().putString("menu", "").apply();
    }

    /**
     * Returns true only when the response is not marked notAuth and carries a non-empty
     * data.session.
     */
    public static boolean update(JSONObject response) {
        String result = Json.string(response, "message");
        JSONObject data = Json.getObject(response, new String[]{"data"});
        String receivedSession = Json.getString(data, new String[]{"session"});
        System.out.println(data);
        System.out.println("Check session " + receivedSession);

        // Menu, cameras and terminals are taken before the notAuth check, so they update even from
        // a response that does not sign in. The Json helpers accept a null data object here.
        updateMenu(data);
        putCameras(data);
        putTerminals(data);

        if (result.equals("notAuth")) {
            return false;
        }

        if (!receivedSession.equals("")) {
            session = receivedSession;
            System.out.println("Auth session " + session);

            MainActivity.myPreferences.edit().putString("session", session).apply();

            // Without data.user, the earlier user is kept, or an empty object is created, so user
            // is non-null after a session arrives.
            if (user == null) {
                user = new JSONObject();
            }
            JSONObject userObject = Json.getObject(response, new String[]{"data", "user"});
            if (userObject != null) {
                user = userObject;

                MainActivity.myPreferences.edit().putString("user", user.toString()).apply();
            }

            putProfile(data);
            putPayMethods(data);
            putMessengers(data);
            putArticles(data);
            putBalance(data);
            putPayHistory(data);
            putSupport(data);
            putNotifications(data);
            putTariffs(data);

            // data is non-null here, since the non-empty session was read from it.
            if (data.has("userShort")) {
                userShort = Json.getString(data, new String[]{"userShort"});
            }
            if (data.has("userStatus")) {
                userStatus = Json.getString(data, new String[]{"userStatus"});
            }
            // realIpCost is read only together with realIp. Without realIp, both keep their
            // earlier values.
            if (data.has("realIp")) {
                realIp = Json.getString(data, new String[]{"realIp"});
                realIpCost = Json.getString(data, new String[]{"realIpCost"});
            }
            if (data.has("restoreLink")) {
                restoreLink = Json.getString(data, new String[]{"restoreLink"});
            }

            return true;
        }

        return false;
    }

    /**
     * Copies every entry as a string value and adds isNew set to true, which overwrites any isNew
     * entry from the map.
     */
    public static JSONObject notificationToJson(Map<String, String> json) {
        JSONObject result = new JSONObject();
        try {
            for (Map.Entry<String, String> entry: json.entrySet()) {
                result.put(entry.getKey(), entry.getValue());
            }
            result.put("isNew", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static void updateMenu(JSONObject data) {
        JSONArray arr = Json.getArray(data, "menu");
        if (arr != null) {
            menu = arr;

            MainActivity.myPreferences.edit().putString("menu", menu.toString()).apply();
        }
    }

    public static void putPayHistory(JSONObject data) {
        JSONArray arr = Json.getArray(data, "payments");
        if (arr != null) {
            listHistoryPays = arr;
        }
        arr = Json.getArray(data, "withdrawals");
        if (arr != null) {
            listHistoryWithdrawals = arr;
        }
        JSONObject obj = Json.getObject(data, new String[]{"withdrawData"});
        if (obj != null) {
            withdrawData = obj;
        }
    }

    public static void putSupport(JSONObject data) {
        JSONObject obj = Json.getObject(data, new String[]{"support"});
        if (obj != null) {
            support = obj;
        }
        JSONArray arr = Json.getArray(data, "offices");
        if (arr != null) {
            offices = arr;
        }
        // callbackSubjects is rebuilt only when the array is present. An element that fails to
        // read ends the loop, keeping the subjects read before it.
        arr = Json.getArray(data, "callbackSubjects");
        if (arr != null) {
            callbackSubjects = new ArrayList<>();
            try {
                for (int i = 0; i < arr.length(); i++) {
                    callbackSubjects.add(arr.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        System.out.println(callbackSubjects);

        obj = Json.getObject(data, new String[]{"historyPeriod"});
        if (obj != null) {
            historyPeriod = obj;
        }
    }

    public static void putNotifications(JSONObject data) {
        JSONObject arr = Json.getObject(data, new String[]{"notifications"});
        if (arr != null) {
            notificationsData = arr;
        }

        arr = Json.getObject(data, new String[]{"notificationsNew"});
        // notificationsDataNew is cleared on every call, so a response without notificationsNew
        // empties it. notificationsData, by contrast, keeps its earlier value.
        notificationsDataNew = null;
        if (arr != null) {
            notificationsDataNew = arr;
        }
    }

    /**
     * Marks it read by its key and stores notificationsData under the key init() reads; an unknown
     * key or a null notification changes nothing.
     */
    public static void readNotification(JSONObject notification) {
        String key = Json.getString(notification, "key");
        JSONObject stored = Json.getObject(notificationsData, key);
        if (stored == null) {
            return;
        }
        try {
            // The entry is changed inside notificationsData itself, so the save below includes
            // isRead.
            stored.put("isRead", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (notificationsDataNew != null) {
            // Removal from notificationsDataNew happens in memory only and is not saved.
            notificationsDataNew.remove(key);
        }
        MainActivity.myPreferences.edit().putString("notifications_" + getString("title"), notificationsData.toString()).apply();
    }

    public static void putTariffs(JSONObject data) {
        JSONArray arr = Json.getArray(data, "internetTariffs");
        if (arr != null) {
            internetTariffs = arr;
        }
        // The TV tariff list is read from the key iptvTariffs.
        arr = Json.getArray(data, "iptvTariffs");
        if (arr != null) {
            tvTariffs = arr;
        }
        arr = Json.getArray(data, "activeServices");
        if (arr != null) {
            activeServices = arr;
        }
    }

    public static void putBalance(JSONObject data) {
        // balance comes from data.balance.left. An empty or missing value keeps the earlier
        // balance.
        String balanceStr = Json.getString(data, new String[]{"balance", "left"});
        if (!balanceStr.equals("")) {
            balance = balanceStr;
        }
        // Json.getInt yields 0 for a missing or non-numeric credit, so a credit that is present
        // but not a number is stored as 0.
        int creditVal = Json.getInt(data, new String[]{"credit"});
        // A missing credit leaves the previous value in place; 0 means the credit has ended.
        if (data.has("credit")) {
            credit = creditVal;
        }
    }

    public static void putProfile(JSONObject data) {
        JSONObject userObject = Json.getObject(data, new String[]{"profile"});
        if (userObject != null) {
            profile = userObject;
        }
    }

    public static void putArticles(JSONObject data) {
        JSONArray arr = Json.getArray(data, "articles");
        if (arr != null) {
            listArticles = arr;
        }
    }

    public static void putCameras(JSONObject data) {
        JSONArray arr = Json.getArray(data, "cameras");
        if (arr != null) {
            listCameras = arr;
        }
    }

    public static void putTerminals(JSONObject data) {
        JSONArray arr = Json.getArray(data, "terminals");
        if (arr != null) {
            listTerminals = arr;
        }
    }

    public static void putPayMethods(JSONObject data) {
        JSONArray arr = Json.getArray(data, "payMethods");
        if (arr != null) {
            listPayMethods = arr;
        }
    }

    public static void putMessengers(JSONObject data) {
        // Read from the key messenger, singular.
        JSONArray arr = Json.getArray(data, "messenger");
        if (arr != null) {
            listMessengers = arr;
        }

        arr = Json.getArray(data, "phones");
        if (arr != null) {
            listPhones = arr;
        }
    }

    /**
     * Returns the user's value for key, or "" when there is no user or the key is missing.
     */
    public static String getString(String key) {
        String result = "";

        if (user == null) {
            return result;
        }

        try {
            result = user.getString(key);
        } catch (JSONException exception) { }
        return result;
    }

    /**
     * Parses getString's text: "42" gives 42, while "", "4.5" or no user give 0.
     */
    public static int getInt(String key) {
        if (user == null) {
            return 0;
        }

        String str = getString(key);
        try {
            if (!str.equals("")) {
                return Integer.parseInt(str);
            }
        } catch (NumberFormatException exception) { }

        return 0;
    }
}
