// Stand-in for Yandex MapKit (not served by any registry here): how a placemark's icon is drawn
// (its scale).
package com.yandex.mapkit.map;

public class IconStyle {
    private float scale = 1f;

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }
}
