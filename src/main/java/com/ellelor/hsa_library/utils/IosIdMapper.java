/*
 * Realm object-schema function that, for each object passed in, looks up a name through
 * TrailPurchaseHelper.getIosTrailName, using the context of the SkuDetailsMigration that owns it.
 */
package com.ellelor.hsa_library.utils;

import io.realm.RealmObjectSchema;
import io.realm.DynamicRealmObject;

/**
 * Fills the iosId of each migrated object from its selectionId.
 */

class IosIdMapper implements RealmObjectSchema.Function {
    /**
     * Kept only for its context field, which each lookup reads.
     */
    final SkuDetailsMigration owner;

    IosIdMapper(SkuDetailsMigration owner) {
        this.owner = owner;
    }

    @Override
    public void a(DynamicRealmObject realmObject) {
        String selectionId = realmObject.ib("selectionId");
        String iosID = TrailPurchaseHelper.getIosTrailName(this.owner.context, selectionId);
        realmObject.a("iosId", iosID);
    }
}
