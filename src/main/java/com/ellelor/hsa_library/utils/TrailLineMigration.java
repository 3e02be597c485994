/*
 * Realm migration that, only when the old version is 0, adds the totalAscent, totalDescent and
 * length double fields to TrailLine.
 */
package com.ellelor.hsa_library.utils;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

public class TrailLineMigration implements RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();
        // Any IllegalArgumentException from these additions is swallowed, so the migration still
        // returns normally.
        if (oldVersion == 0) {
            try {
                schema.c("TrailLine")
                        .addField("totalAscent", double.class)
                        .addField("totalDescent", double.class)
                        .addField("length", double.class);
            } catch (IllegalArgumentException ex) {}
        }
    }
}
