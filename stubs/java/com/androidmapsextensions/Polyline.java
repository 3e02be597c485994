// Stand-in for android-maps-extensions' Polyline on the stand-in map's polyline.
package com.androidmapsextensions;

import com.google.android.gms.maps.MapView;

public class Polyline extends com.google.android.gms.maps.model.Polyline {
    Polyline(MapView map, PolylineOptions options) {
        super(map);
        points.addAll(options.points);
        color = options.color;
        width = options.width;
        zIndex = options.zIndex;
        visible = options.visible;
    }

    /** setColor */
    public void setColor(int color) {
        setColor(color);
    }
}
