// Stand-in for android-maps-extensions' OnMapReadyCallback (obfuscated d.b.s).
package d.b;

public interface s {
    void a(j_2 map);
}
