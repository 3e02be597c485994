// Stand-in for Realm Java's generated-proxy interface; the stand-in store makes no proxies.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
