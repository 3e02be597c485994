// Stand-in for Google Maps' MapsInitializer: nothing to load for the stand-in map.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    public static void initialize(Context context) {
    }

    /** initialize */
    public static void initialize(Context context) {
    }
}
