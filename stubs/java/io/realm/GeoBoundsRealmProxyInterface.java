// Stand-in for the Realm proxy interface generated for GeoBounds: the accessors it overrides.
package io.realm;

public interface GeoBoundsRealmProxyInterface {
    double Ba();
    double Bb();
    double Lb();
    double Na();
    void f(double minLat);
    void h(double minLng);
    void k(double centerLng);
    double lc();
    void m(double centerLat);
    void u(double maxLat);
    double ua();
    void y(double maxLng);
}
