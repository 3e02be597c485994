// Stand-in for Google Maps' CameraUpdateFactory, under the real and the obfuscated names.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate(target, Float.NaN, null, 0, 0, 0);
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(target, zoom, null, 0, 0, 0);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate(null, Float.NaN, bounds, width, height, padding);
    }

    /** zoomTo */
    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(null, zoom, null, 0, 0, 0);
    }

    /** newLatLng */
    public static CameraUpdate newLatLng(LatLng target) {
        return newLatLng(target);
    }

    /** newLatLngZoom */
    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return newLatLngZoom(target, zoom);
    }

    /** newLatLngBounds */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return newLatLngBounds(bounds, width, height, padding);
    }
}
