// Stand-in for Fabric (obfuscated f.a.a.a.g_2): analytics and crash reporting are not sent anywhere.
package f.a.a.a;

import android.content.Context;

public class g_2 {
    /** with */
    public static void a(Context context, Kit... kits) {
    }
}
