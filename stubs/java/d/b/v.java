// Stand-in for android-maps-extensions' Polyline (obfuscated d.b.v) on the stand-in map's polyline.
package d.b;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Polyline;

public class v extends Polyline {
    v(MapView map, w options) {
        super(map);
        points.addAll(options.points);
        color = options.color;
        width = options.width;
        zIndex = options.zIndex;
        visible = options.visible;
    }

    /** setColor */
    public void g(int color) {
        setColor(color);
    }
}
