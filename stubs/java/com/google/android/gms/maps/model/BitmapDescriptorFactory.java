// Stand-in for Google Maps' BitmapDescriptorFactory, under the real and the obfuscated (a) names.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId, null);
    }

    /** fromResource */
    public static BitmapDescriptor fromResource(int resId) {
        return fromResource(resId);
    }

    /** fromBitmap */
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(0, bitmap);
    }
}
