// Stand-in for Yandex MapKit (not served by any registry here): placemarks and nested collections
// on a map, in the order they were added.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;

import java.util.ArrayList;
import java.util.List;

public class MapObjectCollection extends MapObject {
    private final Runnable onChange;
    private final List<MapObject> children = new ArrayList<>();

    MapObjectCollection(Runnable onChange) {
        this.onChange = onChange;
    }

    public MapObjectCollection addCollection() {
        MapObjectCollection collection = new MapObjectCollection(onChange);
        children.add(collection);
        return collection;
    }

    public PlacemarkMapObject addPlacemark(Point point) {
        PlacemarkMapObject placemark = new PlacemarkMapObject(point, onChange);
        children.add(placemark);
        onChange.run();
        return placemark;
    }

    /** Every placemark in this collection and the ones nested in it, in the order added. */
    public List<PlacemarkMapObject> getPlacemarks() {
        List<PlacemarkMapObject> all = new ArrayList<>();
        for (MapObject child : children) {
            if (child instanceof PlacemarkMapObject) {
                all.add((PlacemarkMapObject) child);
            } else {
                all.addAll(((MapObjectCollection) child).getPlacemarks());
            }
        }
        return all;
    }
}
