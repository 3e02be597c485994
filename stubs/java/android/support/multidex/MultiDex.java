// Stand-in for the support library's MultiDex: the host loads all classes itself,
// so install does nothing.
package android.support.multidex;

import android.content.Context;

public class MultiDex {
    /** install */
    public static void install(Context context) {
    }
}
