// Stand-in for the Realm proxy interface generated for FilterHeader: the accessors it overrides.
package io.realm;

public interface FilterHeaderRealmProxyInterface {
    void Da(String s);
    void Ea(String s);
    void S(String s);
    void o(String s);
    void e(double v);
    void na(String s);
    String X();
    String Ha();
    double r();
    String aa();
    String rb();
    String y();
}
