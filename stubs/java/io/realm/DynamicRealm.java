// Stand-in for Realm Java's DynamicRealm as migrations see it. G() = commitTransaction.
package io.realm;

public class DynamicRealm {
    final Realm realm;

    DynamicRealm(Realm realm) {
        this.realm = realm;
    }

    public RealmSchema getSchema() {
        return new RealmSchema(realm);
    }

    public void G() {
        // Only counts a change; nothing is written to disk.
        realm.A();
    }
}
