// Stand-in for Yandex MapKit (not served by any registry here; no map renderer either): a View
// that draws its Map's placemarks as markers around the camera's target, with a flat linear
// projection whose scale doubles with each zoom level, and calls a placemark's tap listeners
// when a tap lands within its marker.
package com.yandex.mapkit.mapview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.map.CameraPosition;
import com.yandex.mapkit.map.Map;
import com.yandex.mapkit.map.MapObjectTapListener;
import com.yandex.mapkit.map.PlacemarkMapObject;

import java.util.List;

public class MapView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Map map = new Map(this::invalidate);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Map getMap() {
        return map;
    }

    // Nothing to start or stop without a map service.
    public void onStart() {
    }

    public void onStop() {
    }

    /** Pixels per degree at the camera's zoom: 256 dp for the whole world at zoom 0. */
    private float scale() {
        return 256f * (float) Math.pow(2, map.getCameraPosition().getZoom()) / 360f
                * getResources().getDisplayMetrics().density;
    }

    private float x(Point p) {
        return getWidth() / 2f
                + (float) (p.getLongitude() - map.getCameraPosition().getTarget().getLongitude()) * scale();
    }

    private float y(Point p) {
        return getHeight() / 2f
                - (float) (p.getLatitude() - map.getCameraPosition().getTarget().getLatitude()) * scale();
    }

    /** Half the marker's size: its scaled icon, or a 12 dp circle scaled likewise. */
    private float radius(PlacemarkMapObject placemark) {
        float size = placemark.getIcon() == null ? 24 * getResources().getDisplayMetrics().density
                : Math.max(placemark.getIcon().getImage().getWidth(), placemark.getIcon().getImage().getHeight());
        return Math.max(1f, size * placemark.getIconStyle().getScale() / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (PlacemarkMapObject placemark : map.getMapObjects().getPlacemarks()) {
            float x = x(placemark.getGeometry());
            float y = y(placemark.getGeometry());
            if (placemark.getIcon() == null) {
                paint.setColor(Color.RED);
                canvas.drawCircle(x, y, radius(placemark), paint);
            } else {
                Bitmap image = placemark.getIcon().getImage();
                float s = placemark.getIconStyle().getScale();
                float w = image.getWidth() * s / 2;
                float h = image.getHeight() * s / 2;
                canvas.drawBitmap(image, null, new RectF(x - w, y - h, x + w, y + h), paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_UP) {
            return true;
        }
        CameraPosition camera = map.getCameraPosition();
        Point tapped = new Point(
                camera.getTarget().getLatitude() - (event.getY() - getHeight() / 2f) / scale(),
                camera.getTarget().getLongitude() + (event.getX() - getWidth() / 2f) / scale());
        List<PlacemarkMapObject> placemarks = map.getMapObjects().getPlacemarks();
        // The topmost (last drawn) marker first; a listener returning true ends the tap.
        for (int i = placemarks.size() - 1; i >= 0; i--) {
            PlacemarkMapObject placemark = placemarks.get(i);
            float dx = event.getX() - x(placemark.getGeometry());
            float dy = event.getY() - y(placemark.getGeometry());
            if (dx * dx + dy * dy > radius(placemark) * radius(placemark)) {
                continue;
            }
            for (MapObjectTapListener listener : placemark.getTapListeners()) {
                if (listener.onMapObjectTap(placemark, tapped)) {
                    return true;
                }
            }
        }
        return true;
    }
}
