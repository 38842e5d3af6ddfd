// Stand-in for Yandex MapKit (not served by any registry here): a marker at a point, drawn with
// its icon (scaled by its IconStyle) or, without an icon, as a filled circle.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;
import com.yandex.runtime.image.ImageProvider;

public class PlacemarkMapObject extends MapObject {
    private final Point point;
    private final Runnable onChange;
    private ImageProvider icon;
    private IconStyle iconStyle = new IconStyle();

    PlacemarkMapObject(Point point, Runnable onChange) {
        this.point = point;
        this.onChange = onChange;
    }

    public Point getGeometry() {
        return point;
    }

    public ImageProvider getIcon() {
        return icon;
    }

    public void setIcon(ImageProvider icon) {
        this.icon = icon;
        onChange.run();
    }

    public IconStyle getIconStyle() {
        return iconStyle;
    }

    public void setIconStyle(IconStyle iconStyle) {
        this.iconStyle = iconStyle;
        onChange.run();
    }
}
