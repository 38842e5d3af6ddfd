/*
 * Shows the camera stored in User.currentCamera: its name and a VideoView playing the URI from its
 * "video" field. Below them, every other camera in User.listCameras is listed as a Cameras
 * fragment. Choosing one starts a new instance of this activity and finishes the current one, so
 * the new screen shows whatever User.currentCamera holds at that moment. toCameras opens the full
 * camera list.
 */
package app.prisarix.crelcom;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.prisarix.crelcom.fragment.Cameras;
import app.prisarix.crelcom.i.ClassResponse;
import app.prisarix.crelcom.utils.Json;
import app.prisarix.crelcom.utils.User;

import com.yandex.mapkit.map.PlacemarkMapObject;
import com.yandex.mapkit.mapview.MapView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraActivity extends AppCompatActivity {
    private MapView mapView;
    private HashMap<Integer, PlacemarkMapObject> markerDataList=new HashMap<Integer, PlacemarkMapObject>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_camera);
        super.onCreate(null);

        TextView name = findViewById(R.id.name);
        name.setText(Json.getString(User.currentCamera, "name"));

        // Добавим видео
        VideoView videoView = findViewById(R.id.myVideo);
        Uri videoUri = Uri.parse(Json.getString(User.currentCamera, "video"));
        videoView.setVideoURI(videoUri);
        // Playback begins once the video is prepared. The URI is parsed as given, with no check.
        videoView.start();

        showAddresses();
    }

    void showAddresses() {
        JSONArray arr=User.listCameras;
        LinearLayout block=findViewById(R.id.addressesBlock);
        block.removeAllViews();
        if (arr==null || arr.length()==0) {
            return;
        }

        try {
            // Ids are compared as strings, so every camera whose id matches the current one's is
            // left out.
            String cameraId=Json.getString(User.currentCamera, "id");

            for (int i=0; i<arr.length(); i++) {
                JSONObject camera = arr.getJSONObject(i);

                // Текущую камеру в списке не показываем
                if (cameraId.equals(Json.getString(camera, "id"))) continue;

                final Cameras fragment = new Cameras(camera, new ClassResponse() {
                    @Override
                    public void show(String s) {

                    }

                    @Override
                    public void callback() {
                        // A new instance is started instead of refreshing this screen in place.
                        // finish() keeps the back stack from growing with each switch.
                        Intent intent = new Intent(CameraActivity.this, CameraActivity.class);
                        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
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

    public void toCameras(View view) {
        Intent intent = new Intent(this, CamerasActivity.class);
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
    }

    @Override
    public void onConfigurationChanged(Configuration config){
        // Only logs the new configuration. The system calls this only for changes the activity
        // handles itself and recreates the activity for all other changes.
        super.onConfigurationChanged(config);
        System.out.println(config);
    }
}
