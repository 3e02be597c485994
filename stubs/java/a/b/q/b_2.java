// Stand-in for the support library's MultiDex (obfuscated a.b.q.b_2): the host loads all classes itself,
// so install does nothing.
package a.b.q;

import android.content.Context;

public class b_2 {
    /** install */
    public static void a(Context context) {
    }
}
