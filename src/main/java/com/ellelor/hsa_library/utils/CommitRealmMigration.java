/*
 * Realm migration that ignores both version numbers and makes one call on the realm it is given.
 */
package com.ellelor.hsa_library.utils;

import io.realm.RealmMigration;
import io.realm.DynamicRealm;

public class CommitRealmMigration implements RealmMigration {
    @Override
    public void a(DynamicRealm realm, long oldVersion, long newVersion) {
        realm.G();
    }
}
