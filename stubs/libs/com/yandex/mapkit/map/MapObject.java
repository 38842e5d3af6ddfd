// Stand-in for Yandex MapKit (not served by any registry here): an object on the map with user
// data and the listeners a tap on it calls.
package com.yandex.mapkit.map;

import java.util.ArrayList;
import java.util.List;

public class MapObject {
    private final List<MapObjectTapListener> tapListeners = new ArrayList<>();
    private Object userData;

    public Object getUserData() {
        return userData;
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }

    public void addTapListener(MapObjectTapListener listener) {
        tapListeners.add(listener);
    }

    public List<MapObjectTapListener> getTapListeners() {
        return tapListeners;
    }
}
