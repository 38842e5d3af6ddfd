// Stand-in for Yandex MapKit's runtime (not served by any registry here): an icon from a drawable
// resource, rendered to a bitmap on first use.
package com.yandex.runtime.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class ImageProvider {
    private final Context context;
    private final int resourceId;
    private Bitmap image;

    private ImageProvider(Context context, int resourceId) {
        this.context = context;
        this.resourceId = resourceId;
    }

    public static ImageProvider fromResource(Context context, int resourceId) {
        return new ImageProvider(context, resourceId);
    }

    /** The drawable at its own size, or 48 dp square when it has none. */
    public Bitmap getImage() {
        if (image == null) {
            Drawable drawable = context.getDrawable(resourceId);
            int fallback = Math.round(48 * context.getResources().getDisplayMetrics().density);
            int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : fallback;
            int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : fallback;
            image = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(new Canvas(image));
        }
        return image;
    }
}
