package com.ellelor.hsa_library.utils;

import io.realm.ga;
import io.realm.p;

/**
 * Second migration callback that leaves the schema unchanged.
 */
public class NoOpRealmMigrationTwo implements ga {
    @Override
    public void a(p realm, long oldVersion, long newVersion) {
        // nothing to migrate
    }
}
