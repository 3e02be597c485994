// Stand-in for android-maps-extensions' ClusterOptions.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.BitmapDescriptor;

public class ClusterOptions {
    public float anchorU = 0.5f, anchorV = 1f;
    public BitmapDescriptor icon;

    /** anchor */
    public ClusterOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    /** icon */
    public ClusterOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
