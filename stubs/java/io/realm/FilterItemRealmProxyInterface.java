// Stand-in for the Realm proxy interface generated for FilterItem: the accessors it overrides.
package io.realm;

public interface FilterItemRealmProxyInterface {
    int vb();
    String fa();
    boolean Qa();
    boolean pb();
    String Wb();
    boolean mb();
    String y();
    int T();
    void h(int i);
    void R(String s);
    void q(boolean b);
    void w(boolean b);
    void o(String s);
    void f(boolean b);
    void Ra(String s);
    void j(int i);
}
