// Stand-in for the support library's ContextCompat, on the
// framework Context.
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.File;

public class ContextCompat {
    /** checkSelfPermission */
    public static int checkSelfPermission(Context context, String permission) { return context.checkSelfPermission(permission); }

    /** getColor */
    public static int getColor(Context context, int colorId) { return context.getColor(colorId); }

    public static File[] getExternalFilesDirs(Context context, String type) { return context.getExternalFilesDirs(type); }

    public static Drawable getDrawable(Context context, int id) { return context.getDrawable(id); }
}
