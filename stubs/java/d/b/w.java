// Stand-in for android-maps-extensions' PolylineOptions (obfuscated d.b.w).
package d.b;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class w {
    final List<LatLng> points = new ArrayList<>();
    int color = 0xff000000;
    float width = 10f, zIndex;
    boolean visible = true;

    /** addAll */
    public w a(List<LatLng> points) {
        this.points.addAll(points);
        return this;
    }

    /** color */
    public w a(int color) {
        this.color = color;
        return this;
    }

    /** width */
    public w a(float width) {
        this.width = width;
        return this;
    }

    /** visible */
    public w b(boolean visible) {
        this.visible = visible;
        return this;
    }

    /** zIndex */
    public w b(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }
}
