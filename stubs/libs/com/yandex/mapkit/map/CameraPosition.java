// Stand-in for Yandex MapKit (not served by any registry here): where the camera looks (target)
// and how near (zoom); the flat stand-in map is drawn north-up without tilt, so azimuth and tilt
// are not kept.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;

public class CameraPosition {
    private final Point target;
    private final float zoom;

    public CameraPosition(Point target, float zoom, float azimuth, float tilt) {
        this.target = target;
        this.zoom = zoom;
    }

    public Point getTarget() {
        return target;
    }

    public float getZoom() {
        return zoom;
    }
}
