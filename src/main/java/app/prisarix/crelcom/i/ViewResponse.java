/*
 * Callback contract that hands a single Android View back to the listener.
 */
package app.prisarix.crelcom.i;

import android.view.View;

public interface ViewResponse {
    public void callback(View view);
}
