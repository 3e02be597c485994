// Stand-in for android-maps-extensions' ClusteringSettings: kept; the stand-in map
// draws every marker on its own.
package com.androidmapsextensions;

public class ClusteringSettings {
    public boolean enabled;
    public ClusterOptionsProvider provider;
    public double size;

    public ClusteringSettings enabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    /** clusterOptionsProvider */
    public ClusteringSettings clusterOptionsProvider(ClusterOptionsProvider provider) {
        this.provider = provider;
        return this;
    }

    /** clusterSize */
    public ClusteringSettings clusterSize(double size) {
        this.size = size;
        return this;
    }
}
