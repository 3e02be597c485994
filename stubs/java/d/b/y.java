// Stand-in for android-maps-extensions' SupportMapFragment (obfuscated d.b.y), which extends Google Maps'
// one and hands on its map as the extensions' map.
package d.b;

import com.google.android.gms.maps.SupportMapFragment;

public class y extends SupportMapFragment {
    private j_2 map;

    /** newInstance */
    public static y Ba() {
        return new y();
    }

    /** getExtendedMapAsync */
    public void a(s callback) {
        getMapAsync(googleMap -> {
            if (map == null) map = new j_2(googleMap.view);
            callback.a(map);
        });
    }
}
