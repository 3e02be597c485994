// Stand-in for android-maps-extensions' Marker on the stand-in map's marker.
package com.androidmapsextensions;

import com.google.android.gms.maps.MapView;

public class Marker extends com.google.android.gms.maps.model.Marker {
    private final Object data;

    Marker(MapView map, MarkerOptions options) {
        super(map, options.options);
        data = options.data;
    }

    public Object getData() {
        return data;
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    /** The stand-in map draws every marker on its own. */
    public boolean isCluster() {
        return false;
    }

    public boolean isInfoWindowShown() {
        return map.getMarkerShowingInfoWindow() == this;
    }

    public void hideInfoWindow() {
        if (isInfoWindowShown()) map.hideInfoWindow();
    }
}
