// Stand-in for Yandex MapKit (not served by any registry here): a map's camera position and its
// objects; every change asks the MapView that owns it to redraw.
package com.yandex.mapkit.map;

import com.yandex.mapkit.Animation;
import com.yandex.mapkit.geometry.Point;

public class Map {
    public interface CameraCallback {
        void onMoveFinished(boolean completed);
    }

    private final Runnable onChange;
    private final MapObjectCollection mapObjects;
    private CameraPosition cameraPosition = new CameraPosition(new Point(0, 0), 0f, 0f, 0f);

    public Map(Runnable onChange) {
        this.onChange = onChange;
        mapObjects = new MapObjectCollection(onChange);
    }

    /** Moves the camera at once (the animation is not played) and then calls the callback. */
    public void move(CameraPosition position, Animation animation, CameraCallback callback) {
        cameraPosition = position;
        onChange.run();
        if (callback != null) {
            callback.onMoveFinished(true);
        }
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public MapObjectCollection getMapObjects() {
        return mapObjects;
    }
}
