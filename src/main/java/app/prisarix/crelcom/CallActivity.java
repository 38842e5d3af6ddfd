/*
 * Lists phone numbers from User.listPhones as PhoneItem fragments and calls the one the user taps.
 * A tap reaches toTel, which stores the number in phone and asks Permissions for access. Its
 * callback goes to toTelProcess, which either starts an ACTION_CALL to a tel: URI or shows a
 * toast. onRequestPermissionsResult retries toTel with the stored number, so phone carries the
 * number across the system permission dialog.
 */
package app.prisarix.crelcom;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.prisarix.crelcom.fragment.PhoneItem;
import app.prisarix.crelcom.i.AsyncResponse;
import app.prisarix.crelcom.i.ResultResponse;
import app.prisarix.crelcom.utils.Base;
import app.prisarix.crelcom.utils.Permissions;
import app.prisarix.crelcom.utils.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallActivity extends AppCompatActivity {
    /**
     * Number of the last call request. toTel sets it, and it is read again after the permission
     * round trip.
     */
    String phone="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        setContentView(R.layout.activity_call);

        showPhones(User.listPhones);
    }

    public void toSupport(View view) {
        Intent intent = new Intent(this, SupportActivity.class);
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
    }

    void showPhones(JSONArray arr) {
        LinearLayout block = findViewById(R.id.framePhonesList);
        block.removeAllViews();
        // A null or empty list leaves the block empty, because the views were removed just before.
        if (arr==null || arr.length()==0) {
            return;
        }

        try {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject item = arr.getJSONObject(i);

                // Each row gets its own fragment. Only stringResponse is used, and it receives the
                // number string to dial.
                final Fragment fragment = new PhoneItem(new AsyncResponse() {
                    @Override
                    public void jsonResponse(JSONObject json) {

                    }

                    @Override
                    public void stringResponse(String s) {
                        toTel(s);
                    }


                });

                Bundle bundle = new Bundle();
                // The whole JSON object is passed as a string argument, and the fragment reads its
                // fields from it.
                bundle.putString("phone", item.toString());

                fragment.setArguments(bundle);

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.framePhonesList, fragment);
                // Each row is committed in its own transaction. commitAllowingStateLoss lets the
                // add go through even after state has been saved.
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The decision comes from the current CALL_PHONE state, not from requestCode or
        // grantResults. Any permission result therefore retries the stored number whenever that
        // permission is held.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
            toTel(phone);
    }

    public void toTelProcess(Boolean granted) {
        if (granted) {
            // Звоним
            String telUri = "tel:" + phone;
            System.out.println("Права получены. Звонок на " + telUri);
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(telUri));
            // NEW_TASK starts the call screen in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        else {
            System.out.println("Права НЕ получены");
            Base.toast("Предоставьте права приложению для совершения вызова в настройках", this);
        }
    }

    public void toTel(String phone) {
        // The number is stored before the check, because onRequestPermissionsResult later has only
        // this field to read it from.
        this.phone=phone;

        // Проверим разрешения
        new Permissions(this, new ResultResponse() {
            @Override
            public void callback(Boolean isPermitted) {
                toTelProcess(isPermitted);
            }
        });
    }
}
