// Stand-in for android-maps-extensions' ClusterOptions (obfuscated d.b.f_2).
package d.b;

import com.google.android.gms.maps.model.BitmapDescriptor;

public class f_2 {
    public float anchorU = 0.5f, anchorV = 1f;
    public BitmapDescriptor icon;

    /** anchor */
    public f_2 a(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    /** icon */
    public f_2 a(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
