// Stand-in for the Realm proxy interface generated for FilterKey: the accessors it overrides.
package io.realm;

public interface FilterKeyRealmProxyInterface {
    void I(String s);
    String mc();
    void ya(String s);
    String Mb();
}
