// Stand-in for android-maps-extensions' ClusterOptionsProvider.
package com.androidmapsextensions;

import java.util.List;

public interface ClusterOptionsProvider {
    ClusterOptions a(List<Marker> markers);
}
