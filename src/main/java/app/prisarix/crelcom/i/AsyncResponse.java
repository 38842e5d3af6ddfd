/*
 * Callback contract that receives an HTTP reply as raw text and, separately, as a parsed JSON
 * object.
 */
package app.prisarix.crelcom.i;

import org.json.JSONObject;

public interface AsyncResponse {
    void stringResponse(String result);
    void jsonResponse(JSONObject json);
}
