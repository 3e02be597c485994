// Stand-in for Google Maps' CameraPosition: target (a) and zoom (b).
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        target = target;
        zoom = zoom;
    }
}
