/*
 * Realm migration that leaves the realm unchanged for any pair of schema versions.
 */
package com.ellelor.hsa_library.utils;

import io.realm.RealmMigration;
import io.realm.DynamicRealm;

public class NoOpRealmMigration implements RealmMigration {
    @Override
    public void a(DynamicRealm realm, long oldVersion, long newVersion) {
        // nothing to migrate
    }
}
