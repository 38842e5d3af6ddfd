/*
 * Lists all cameras from User.listCameras as Cameras fragments. When the shared list is null or
 * empty, it first requests user/getCameras. The reply goes to User.update, and then the list is
 * drawn again. The loaded data shows only if User.update fills User.listCameras. Choosing a camera
 * opens CameraActivity and finishes this screen.
 */
package app.prisarix.crelcom;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.prisarix.crelcom.fragment.Cameras;
import app.prisarix.crelcom.i.AsyncResponse;
import app.prisarix.crelcom.i.ClassResponse;
import app.prisarix.crelcom.utils.Api;
import app.prisarix.crelcom.utils.Base;
import app.prisarix.crelcom.utils.User;

import com.yandex.mapkit.mapview.MapView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CamerasActivity extends AppCompatActivity {
    private MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cameras);
        super.onCreate(null);

        // Draws whatever list is already cached, so a filled list appears at once and no request
        // is made.
        showAddresses();

        // Если список камер не получен то сделаем запрос
        if (User.listCameras==null || User.listCameras.length()==0) {
            loadList();
        }

        Base.menuInit(this, "cameras");
    }

    public void loadList() {
        new Api(new AsyncResponse() {
            @Override
            public void jsonResponse(JSONObject json) {
                User.update(json);
                // Redraws after the update, from the same shared field the first pass used.
                showAddresses();
            }

            @Override
            public void stringResponse(String s) {

            }
        }).execute(
                "user/getCameras"
        );
    }


    void showAddresses() {
        JSONArray arr=User.listCameras;
        LinearLayout block=findViewById(R.id.addressesBlock);
        // The views are removed before each refill, so the second pass after loading does not
        // stack under the first.
        block.removeAllViews();
        if (arr==null || arr.length()==0) {
            return;
        }

        try {
            for (int i=0; i<arr.length(); i++) {
                JSONObject camera = arr.getJSONObject(i);

                final Cameras fragment = new Cameras(camera, new ClassResponse() {
                    @Override
                    public void show(String s) {

                    }

                    @Override
                    public void callback() {
                        Intent intent = new Intent(CamerasActivity.this, CameraActivity.class);
                        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                        // Finishing here means back from the camera screen does not return to this
                        // instance. CameraActivity.toCameras opens a new one.
                        finish();
                    }
                });

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.addressesBlock, fragment);
                fragmentTransaction.commitAllowingStateLoss();
            }

        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
