// Stand-in for the Realm proxy interface generated for FilterSelection: the accessors it overrides.
package io.realm;

public interface FilterSelectionRealmProxyInterface {
    void U(String s);
    void w(String s);
    void J(String s);
    void ma(String s);
    void a(Double d);
    void wa(String s);
    String bc();
    String eb();
    String Zb();
    String ea();
    Double pc();
    String ba();
    String b();
    void h(String s);
}
