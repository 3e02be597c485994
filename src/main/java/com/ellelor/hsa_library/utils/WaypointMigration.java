/*
 * Realm migration that, from version 0 only, adds a string links field to Waypoint and fills it
 * for existing rows with WaypointLinksTransform. It swallows any IllegalArgumentException.
 */
package com.ellelor.hsa_library.utils;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

public class WaypointMigration implements RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();
        if (oldVersion == 0) {
            try {
                schema.c("Waypoint")
                        .addField("links", String.class)
                        .transform(new WaypointLinksTransform(this));
            } catch (IllegalArgumentException ex) {
            }
        }
    }
}
