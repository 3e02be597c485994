// Stand-in for android-maps-extensions' ClusteringSettings (obfuscated d.b.h_2): kept; the stand-in map
// draws every marker on its own.
package d.b;

public class h_2 {
    public boolean enabled;
    public g_2 provider;
    public double size;

    public h_2 a(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    /** clusterOptionsProvider */
    public h_2 a(g_2 provider) {
        this.provider = provider;
        return this;
    }

    /** clusterSize */
    public h_2 a(double size) {
        this.size = size;
        return this;
    }
}
