// Stand-in for Yandex MapKit (not served by any registry here): called when a map object is
// tapped; returning true stops the tap from reaching objects below it.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;

public interface MapObjectTapListener {
    boolean onMapObjectTap(MapObject mapObject, Point point);
}
