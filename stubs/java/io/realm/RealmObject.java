// Stand-in for Realm Java's RealmObject. Ec() = deleteFromRealm.
package io.realm;

public abstract class RealmObject implements RealmModel {
    public final void Ec() {
        Realm.Store store = Realm.storeOf(this);
        if (store == null) throw new IllegalStateException("This object is not managed by a Realm");
        store.remove(this);
    }
}
