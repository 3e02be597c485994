// Stand-in for android-maps-extensions' SupportMapFragment, which extends Google Maps'
// one and hands on its map as the extensions' map.
package com.androidmapsextensions;


public class SupportMapFragment extends com.google.android.gms.maps.SupportMapFragment {
    private GoogleMap map;

    /** newInstance */
    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    /** getExtendedMapAsync */
    public void getExtendedMapAsync(OnMapReadyCallback callback) {
        getMapAsync(googleMap -> {
            if (map == null) map = new GoogleMap(googleMap.view);
            callback.a(map);
        });
    }
}
