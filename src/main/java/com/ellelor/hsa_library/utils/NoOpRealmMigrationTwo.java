/*
 * A second Realm migration with an empty body; it changes nothing whatever versions it is given.
 */
package com.ellelor.hsa_library.utils;

import io.realm.RealmMigration;
import io.realm.DynamicRealm;

public class NoOpRealmMigrationTwo implements RealmMigration {
    @Override
    public void a(DynamicRealm realm, long oldVersion, long newVersion) {
        // nothing to migrate
    }
}
