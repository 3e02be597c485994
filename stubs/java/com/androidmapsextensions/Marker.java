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

    /** setTitle */
    public void setTitle(String title) {
        setTitle(title);
    }

    /** getSnippet */
    public String getSnippet() {
        return getSnippet();
    }

    /** showInfoWindow */
    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    /** isCluster: the stand-in map draws every marker on its own. */
    public boolean isCluster() {
        return false;
    }

    /** isInfoWindowShown */
    public boolean isInfoWindowShown() {
        return map.getMarkerShowingInfoWindow() == this;
    }

    /** hideInfoWindow */
    public void hideInfoWindow() {
        if (isInfoWindowShown()) map.hideInfoWindow();
    }
}
