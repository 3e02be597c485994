// Stand-in for Google Maps' CameraPosition: target (a) and zoom (b).
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng a;
    public final float b;

    public CameraPosition(LatLng target, float zoom) {
        a = target;
        b = zoom;
    }
}
