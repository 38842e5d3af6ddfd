/*
 * Callback contract that hands back a View together with the JSON object tied to it; MenuItem uses
 * it to report clicks.
 */
package app.prisarix.crelcom.i;

import android.view.View;

import org.json.JSONObject;

public interface ViewResponseArgs {
    public void callback(View view, JSONObject json);
}
