package com.ellelor.hsa_library.utils;

import io.realm.ga;
import io.realm.p;

public class CommitRealmMigration implements ga {
    @Override
    public void a(p realm, long oldVersion, long newVersion) {
        // Calls G() on the realm for each migration, and changes nothing else.
        realm.G();
    }
}
