// Stand-in for android-maps-extensions' ClusterOptionsProvider (obfuscated d.b.g_2).
package d.b;

import java.util.List;

public interface g_2 {
    f_2 a(List<q> markers);
}
