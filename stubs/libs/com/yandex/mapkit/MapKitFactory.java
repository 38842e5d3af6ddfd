// Stand-in for Yandex MapKit (not served by any registry here): keeps the API key and whether
// MapKit was initialized and started; there is no map service behind it.
package com.yandex.mapkit;

import android.content.Context;

public class MapKitFactory {
    private static String apiKey;
    private static MapKitFactory instance;
    private boolean started;

    public static void setApiKey(String key) {
        apiKey = key;
    }

    public static void initialize(Context context) {
        if (instance == null) {
            instance = new MapKitFactory();
        }
    }

    public static MapKitFactory getInstance() {
        if (instance == null) {
            throw new IllegalStateException("MapKitFactory.initialize was not called");
        }
        return instance;
    }

    public void onStart() {
        started = true;
    }

    public void onStop() {
        started = false;
    }
}
