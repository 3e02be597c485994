/*
 * Realm migration that runs only from version 0. It adds six numeric pin fields under the RoutePin
 * name and a pinInfo string to ParseRoute, and fills pinInfo for existing rows through
 * PinInfoTransform.
 */
package com.ellelor.hsa_library.utils;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

public class RoutePinMigration implements RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();
        if (oldVersion == 0) {
            // One try covers both steps, so an IllegalArgumentException in the RoutePin chain also
            // skips the ParseRoute step and is then swallowed.
            try {
                schema.b("RoutePin")
                        .addField("latitude", double.class)
                        .addField("longitude", double.class)
                        .addField("order", int.class)
                        .addField("ascent", double.class)
                        .addField("descent", double.class)
                        .addField("length", double.class);

                // PinInfoTransform rewrites each row's pins string, and the third field is the
                // pin's index: "1,2::3,4" becomes "1,2,0,0,0,0::3,4,1,0,0,0".
                schema.c("ParseRoute")
                        .addField("pinInfo", String.class)
                        .transform(new PinInfoTransform(this));
            } catch (IllegalArgumentException ex) {}
        }
    }
}
