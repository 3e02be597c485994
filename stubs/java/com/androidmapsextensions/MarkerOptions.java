// Stand-in for android-maps-extensions' MarkerOptions.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

public class MarkerOptions {
    final com.google.android.gms.maps.model.MarkerOptions options = new com.google.android.gms.maps.model.MarkerOptions();
    Object data;
    int clusterGroup;

    /** position */
    public MarkerOptions a(LatLng position) {
        options.position(position);
        return this;
    }

    /** title */
    public MarkerOptions b(String title) {
        options.title(title);
        return this;
    }

    /** snippet */
    public MarkerOptions a(String snippet) {
        options.snippet(snippet);
        return this;
    }

    /** icon */
    public MarkerOptions a(BitmapDescriptor icon) {
        options.icon(icon);
        return this;
    }

    /** anchor */
    public MarkerOptions a(float u, float v) {
        options.anchor(u, v);
        return this;
    }

    /** clusterGroup */
    public MarkerOptions a(int group) {
        clusterGroup = group;
        return this;
    }

    /** zIndex */
    public MarkerOptions c(float zIndex) {
        options.zIndex(zIndex);
        return this;
    }
}
