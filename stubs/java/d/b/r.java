// Stand-in for android-maps-extensions' MarkerOptions (obfuscated d.b.r).
package d.b;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class r {
    final MarkerOptions options = new MarkerOptions();
    Object data;
    int clusterGroup;

    /** position */
    public r a(LatLng position) {
        options.position(position);
        return this;
    }

    /** title */
    public r b(String title) {
        options.title(title);
        return this;
    }

    /** snippet */
    public r a(String snippet) {
        options.snippet(snippet);
        return this;
    }

    /** icon */
    public r a(BitmapDescriptor icon) {
        options.icon(icon);
        return this;
    }

    /** anchor */
    public r a(float u, float v) {
        options.anchor(u, v);
        return this;
    }

    /** clusterGroup */
    public r a(int group) {
        clusterGroup = group;
        return this;
    }

    /** zIndex */
    public r c(float zIndex) {
        options.zIndex(zIndex);
        return this;
    }
}
