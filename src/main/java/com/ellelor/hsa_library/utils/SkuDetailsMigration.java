/*
 * Realm migration for InAppPurchase that steps forward one version at a time. From version 0 it
 * adds iosId and fills it through IosIdMapper, and from version 1 it adds purchaseToken.
 */
package com.ellelor.hsa_library.utils;

import android.content.Context;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

public class SkuDetailsMigration implements RealmMigration {
    Context context;

    public SkuDetailsMigration(Context context) {
        this.context = context;
    }

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();
        if (oldVersion == 0) {
            try {
                schema.c("InAppPurchase")
                        .addField("iosId", String.class)
                        .transform(new IosIdMapper(this));
            } catch (IllegalArgumentException ex) {}
            // Raising oldVersion lets a version-0 database fall through to the next step in the
            // same call, so it gains both fields.
            oldVersion++;
        }
        if (oldVersion == 1) {
            try {
                schema.c("InAppPurchase")
                        .addField("purchaseToken", String.class);
            } catch (IllegalArgumentException e) {}
        }
    }
}
