// Stand-in for Realm Java's RealmSchema: classes of the configuration's modules, by table name
// (@RealmClass name, else the simple class name). b = create, c = get.
package io.realm;

import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmModule;

public class RealmSchema {
    final Realm realm;

    RealmSchema(Realm realm) {
        this.realm = realm;
    }

    public RealmObjectSchema c(String className) {
        for (Object module : realm.config.modules) {
            for (Class<?> c : module.getClass().getAnnotation(RealmModule.class).classes()) {
                RealmClass named = c.getAnnotation(RealmClass.class);
                if ((named != null ? named.name() : c.getSimpleName()).equals(className)) return new RealmObjectSchema(realm, c);
            }
        }
        return null;
    }

    public RealmObjectSchema b(String className) {
        // Returns an existing class only; Realm's create throws when the class already exists.
        RealmObjectSchema schema = c(className);
        if (schema == null) throw new IllegalArgumentException("No model class for " + className);
        return schema;
    }
}
