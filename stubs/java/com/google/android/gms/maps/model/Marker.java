// Stand-in for Google Maps' Marker: the state the stand-in map view keeps and draws; g/e/n are the
// obfuscated getTitle/getSnippet/remove.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.MapView;

public class Marker {
    protected final MapView map;
    LatLng position;
    String title, snippet;
    BitmapDescriptor icon;
    float anchorU = 0.5f, anchorV = 1f, zIndex;

    public Marker(MapView map, MarkerOptions options) {
        this.map = map;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        zIndex = options.zIndex;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public float[] getAnchor() {
        return new float[] {anchorU, anchorV};
    }

    public float getZIndex() {
        return zIndex;
    }

    public void remove() {
        map.remove(this);
    }

    /** getTitle */
    public String getTitle() {
        return getTitle();
    }

    /** getSnippet */
    public String getSnippet() {
        return getSnippet();
    }

    /** remove */
    public void remove() {
        remove();
    }
}
