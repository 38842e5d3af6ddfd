/*
 * Reads values out of org.json objects without throwing: a null object, a missing key or a value
 * of the wrong type yields "", 0 or null instead. getInt builds on getString, and getString and
 * getObject walk a path of nested keys one level at a time. hasArraysChanges compares two arrays
 * by their text.
 */
package app.prisarix.crelcom.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Json {
    public static String string(JSONObject json, String key) {
        try {
            if (json != null) {
                if (json.has(key)) {
                    return json.getString(key);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }



    /**
     * Walks nested objects: every key but the last must name an object, and the last names the
     * string. A missing key or a value on the way that is not an object gives "". Empty keys
     * return "".
     */
    public static String getString(JSONObject json, String... keys) {
        int count = keys.length;
        int i = 1;
        JSONObject result = json;
        String finalResult = "";
        for (String key : keys) {
            try {
                if (result != null) {
                    if (result.has(key)) {
                        // i counts keys from 1, so i == count marks the last key. For ("balance",
                        // "left"), the first pass steps into balance and the second reads left.
                        if (i < count) {
                            result = result.getJSONObject(key);
                        } else {
                            finalResult = result.getString(key);
                        }
                    } else {
                        // Once result is null, the remaining keys are skipped and finalResult
                        // stays "".
                        result = null;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                result = null;
            }
            i++;
        }

        return finalResult;
    }

    public static int getInt(JSONObject json, String... keys) {
        String str = getString(json, keys);
        try {
            // An empty or non-numeric string, such as "4.5", gives 0, so 0 also stands for a
            // missing value.
            if (!str.equals("")) {
                return Integer.parseInt(str);
            }
        } catch (NumberFormatException exception) { }

        return 0;
    }

    /**
     * Treats every key as an object. A missing key gives null, and a value that is not an object
     * throws and gives null. With no keys at all the result is also null, not json.
     */
    public static JSONObject getObject(JSONObject json, String... keys) {
        JSONObject finalResult = null;
        JSONObject result = json;

        for (String key : keys) {
            try {
                if (result != null) {
                    if (result.has(key)) {
                        result = result.getJSONObject(key);
                    } else {
                        result = null;
                    }
                }
                finalResult = result;
            } catch (JSONException e) {
                return null;
            }
        }

        return finalResult;
    }

    public static JSONArray getArray(JSONObject json, String key) {
        JSONArray result = null;

        try {
            if (json != null) {
                if (json.has(key)) {
                    result = json.getJSONArray(key);
                }
            }
        } catch (JSONException e) { }

        return result;
    }

    /**
     * True when either array is null, both included, or when their text forms differ. Equal
     * elements in a different order count as a change.
     */
    public static boolean hasArraysChanges(JSONArray array1, JSONArray array2) {
        if (array1 == null || array2 == null) {
            return true;
        }

        if (!array1.toString().equals(array2.toString())) {
            return true;
        }

        return false;
    }
}
