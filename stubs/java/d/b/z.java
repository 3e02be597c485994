// Stand-in for android-maps-extensions' TileOverlay (obfuscated d.b.z): kept by the stand-in map, which
// draws no tiles.
package d.b;

import com.google.android.gms.maps.model.TileProvider;

public class z {
    private final j_2 map;
    public final TileProvider provider;
    public final float zIndex;

    z(j_2 map, A options) {
        this.map = map;
        provider = options.provider;
        zIndex = options.zIndex;
    }

    /** clearTileCache: no tiles are cached. */
    public void ea() {
    }

    public void remove() {
        map.tileOverlays.remove(this);
    }
}
