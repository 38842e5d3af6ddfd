/*
 * Checks four permissions as soon as an instance is built and reports through the ResultResponse
 * callback. If any is missing, all four are requested from the activity under permissionCode, and
 * false is reported at once, before the user answers; otherwise true is reported. The context and
 * callback are static, so each new instance replaces those of the one before. The context must be
 * an Activity for the request cast.
 */
package app.prisarix.crelcom.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.prisarix.crelcom.i.ResultResponse;

public class Permissions extends ActivityCompat {
    private static Context context;
    private static ResultResponse delegate;
    public static int permissionCode = 5;

    public Permissions(Context context, ResultResponse callback) {
        Permissions.context = context;
        delegate = callback;
        check();
    }

    void check() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.VIBRATE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.WAKE_LOCK) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.RECEIVE_BOOT_COMPLETED) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.VIBRATE,
                    Manifest.permission.WAKE_LOCK, Manifest.permission.RECEIVE_BOOT_COMPLETED}, permissionCode);
            delegate.callback(false);
        } else {
            delegate.callback(true);
        }
    }
}
