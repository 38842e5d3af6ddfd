/*
 * Shows payment terminals as tappable markers on a map. onCreate sets up MapKit and centres the
 * camera, then loadList asks the server for the terminal list. The JSON response goes to
 * User.update, and showTerminals reads User.listTerminals back to add one placemark per entry.
 * Each placemark carries its own terminal JSON, and the shared tap listener turns it into a toast
 * with city and address. onStart and onStop forward the lifecycle to MapKit and the map view, and
 * hideTerminals goes back to the payments screen.
 */
package app.prisarix.crelcom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import app.prisarix.crelcom.i.AsyncResponse;
import app.prisarix.crelcom.utils.Api;
import app.prisarix.crelcom.utils.Base;
import app.prisarix.crelcom.utils.Json;
import app.prisarix.crelcom.utils.User;

import com.yandex.mapkit.Animation;
import com.yandex.mapkit.MapKitFactory;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.map.CameraPosition;
import com.yandex.mapkit.map.IconStyle;
import com.yandex.mapkit.map.Map;
import com.yandex.mapkit.map.MapObject;
import com.yandex.mapkit.map.MapObjectTapListener;
import com.yandex.mapkit.map.PlacemarkMapObject;
import com.yandex.mapkit.mapview.MapView;
import com.yandex.runtime.image.ImageProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentTerminalsActivity extends AppCompatActivity {
    private MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The key is set and the kit initialized before setContentView because inflating the
        // layout creates the MapView, which needs an initialized MapKit.
        MapKitFactory.setApiKey(getResources().getString(R.string.MapKitApiKey));
        MapKitFactory.initialize(this);
        setContentView(R.layout.activity_payment_terminals);

        super.onCreate(null);
        mapView = findViewById(R.id.mapview);
        Map map = mapView.getMap();
        // Moves the camera to a fixed point at zoom 15 with azimuth and tilt 0. A SMOOTH animation
        // with duration 0 makes the move immediate, and the null callback means nothing runs when
        // it ends.
        map.move(
                new CameraPosition(new Point(44.949320, 34.101482), 15.0f, 0.0f, 0.0f),
                new Animation(Animation.Type.SMOOTH, 0),
                null);

        loadList();
    }


    @Override
    protected void onStart() {
        super.onStart();

        // The kit is started before the view, and onStop stops them in the reverse order.
        MapKitFactory.getInstance().onStart();
        mapView.onStart();
    }

    @Override
    protected void onStop() {
        mapView.onStop();
        MapKitFactory.getInstance().onStop();
        super.onStop();
    }


    /**
     * Markers appear only after a JSON response, because showTerminals is called from
     * jsonResponse. A plain string response is ignored, so the map then stays empty.
     */
    public void loadList() {
        Api api = new Api(new AsyncResponse() {
            public void jsonResponse(JSONObject data) {
                User.update(data);
                showTerminals();
            }

            @Override
            public void stringResponse(String response) {

            }
        });
        api.execute("user/getTerminals");
    }


    /**
     * One listener serves every placemark. It expects the placemark's user data to be the terminal
     * JSONObject set in buildPlacemark. Returning true consumes the tap so it is not passed on to
     * the map.
     */
    private MapObjectTapListener clickToPoint = new MapObjectTapListener() {
        public boolean onMapObjectTap(@NonNull MapObject mapObject, @NonNull Point point) {
            JSONObject data = (JSONObject) mapObject.getUserData();

            String toastText = "Терминал" + "\n"
                    + Json.getString(data,"city") + "\n";

            toastText += Json.getString(data,"address");

            Base.toast(toastText, PaymentTerminalsActivity.this);

            return true;
        }
    };



    /**
     * A null or empty list draws nothing. Each call adds markers and never removes earlier ones. A
     * JSONException on one entry ends the loop but keeps the markers already added.
     */
    public void showTerminals() {
        JSONArray listTerminals = User.listTerminals;

        if(listTerminals !=null && listTerminals.length() > 0) {
            try {
                for (int i = 0; i < listTerminals.length(); i++) {

                    JSONObject terminal = listTerminals.getJSONObject(i);

                    buildPlacemark(terminal);

                    System.out.println(terminal);
                }
            }
            catch(JSONException e) {
                e.printStackTrace();
            }

        }
    }


    private void buildPlacemark(JSONObject terminal) {
        // Each placemark is put in a new collection of its own. Latitude and longitude arrive as
        // strings and are parsed, so a value that is not a number makes parseDouble throw here.
        PlacemarkMapObject placemark = mapView.getMap().getMapObjects().addCollection().addPlacemark(
                new Point(
                        Double.parseDouble(Json.getString(terminal, "lat")),
                        Double.parseDouble(Json.getString(terminal, "lng"))
                )
        );

        IconStyle iconStyle = new IconStyle();
        // A scale of 0.25 draws the icon at a quarter of its image size.
        iconStyle.setScale(0.25f);

        placemark.setIcon(ImageProvider.fromResource(this, R.drawable.in_picker));
        placemark.setUserData(terminal);
        placemark.addTapListener(clickToPoint);
        placemark.setIconStyle(iconStyle);
    }


    /**
     * finish removes this screen, so going back from the payments screen does not return to the
     * map.
     */
    public void hideTerminals(View ignoredView) {
        Intent intent = new Intent(PaymentTerminalsActivity.this, PaymentsActivity.class);
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
        finish();
    }
}
