// Stand-in for android-maps-extensions' TileOverlayOptions (obfuscated d.b.A).
package d.b;

import com.google.android.gms.maps.model.TileProvider;

public class A {
    TileProvider provider;
    float zIndex;

    /** tileProvider */
    public A a(TileProvider provider) {
        this.provider = provider;
        return this;
    }

    /** zIndex */
    public A b(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }
}
