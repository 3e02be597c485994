// Stand-in for android-maps-extensions' MarkerOptions.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

public class MarkerOptions {
    final com.google.android.gms.maps.model.MarkerOptions options = new com.google.android.gms.maps.model.MarkerOptions();
    Object data;
    int clusterGroup;

    /** position */
    public MarkerOptions position(LatLng position) {
        options.position(position);
        return this;
    }

    /** title */
    public MarkerOptions title(String title) {
        options.title(title);
        return this;
    }

    /** snippet */
    public MarkerOptions snippet(String snippet) {
        options.snippet(snippet);
        return this;
    }

    /** icon */
    public MarkerOptions icon(BitmapDescriptor icon) {
        options.icon(icon);
        return this;
    }

    /** anchor */
    public MarkerOptions anchor(float u, float v) {
        options.anchor(u, v);
        return this;
    }

    /** clusterGroup */
    public MarkerOptions clusterGroup(int group) {
        clusterGroup = group;
        return this;
    }

    /** zIndex */
    public MarkerOptions zIndex(float zIndex) {
        options.zIndex(zIndex);
        return this;
    }
}
