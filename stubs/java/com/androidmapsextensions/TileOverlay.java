// Stand-in for android-maps-extensions' TileOverlay: kept by the stand-in map, which
// draws no tiles.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.TileProvider;

public class TileOverlay {
    private final GoogleMap map;
    public final TileProvider provider;
    public final float zIndex;

    TileOverlay(GoogleMap map, TileOverlayOptions options) {
        this.map = map;
        provider = options.provider;
        zIndex = options.zIndex;
    }

    /** clearTileCache: no tiles are cached. */
    public void clearTileCache() {
    }

    public void remove() {
        map.tileOverlays.remove(this);
    }
}
