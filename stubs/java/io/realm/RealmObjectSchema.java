// Stand-in for Realm Java's RealmObjectSchema: the model class defines the fields, so addField
// only checks that the field is there; transform runs over the stored objects of the class.
package io.realm;

public class RealmObjectSchema {
    final Realm realm;
    final Class<?> clazz;

    RealmObjectSchema(Realm realm, Class<?> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmObjectSchema addField(String name, Class<?> type) {
        Realm.field(clazz, name);
        return this;
    }

    public RealmObjectSchema transform(Function function) {
        synchronized (realm.store) {
            for (RealmModel o : realm.store.rows) if (o.getClass() == clazz) function.apply(new DynamicRealmObject(o));
            realm.store.changes++;
        }
        return this;
    }

    /** a(...) is the obfuscated name that some transforms implement instead of apply(...). */
    public interface Function {
        /**
         * Implement apply or a; otherwise the two defaults call each other without end.
         */
        default void apply(DynamicRealmObject obj) {
            a(obj);
        }

        default void a(DynamicRealmObject obj) {
            apply(obj);
        }
    }
}
