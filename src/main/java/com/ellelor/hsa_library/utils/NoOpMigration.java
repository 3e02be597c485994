/*
 * Realm migration that fetches the schema and changes nothing, whatever the old and new versions
 * are.
 */
package com.ellelor.hsa_library.utils;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

/**
 * A NoOp migration.
 */
public class NoOpMigration implements RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        realm.getSchema();
    }
}
