// Stand-in for the Toasty library (not served by any registry here): a plain android.widget.Toast
// with the text; the icon is not drawn.
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

public class Toasty {
    public static Toast normal(Context context, CharSequence message, Drawable icon) {
        return Toast.makeText(context, message, Toast.LENGTH_SHORT);
    }
}
