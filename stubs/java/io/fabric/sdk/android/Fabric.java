// Stand-in for Fabric: analytics and crash reporting are not sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    /** with */
    public static void with(Context context, Kit... kits) {
    }
}
