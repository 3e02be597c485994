package com.ellelor.hsa_library.utils;

import io.realm.ga;
import io.realm.p;

/**
 * Migration callback that leaves the schema unchanged for every version step.
 */
public class NoOpRealmMigration implements ga {
    @Override
    public void a(p realm, long oldVersion, long newVersion) {
        // nothing to migrate
    }
}
