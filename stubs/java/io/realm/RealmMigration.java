// Stand-in for Realm Java's RealmMigration; a(...) is its obfuscated name, which some migrations
// implement instead of migrate(...).
package io.realm;

public interface RealmMigration {
    /**
     * Override migrate or a; otherwise these two defaults call each other without end.
     */
    default void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        a(realm, oldVersion, newVersion);
    }

    default void a(DynamicRealm realm, long oldVersion, long newVersion) {
        migrate(realm, oldVersion, newVersion);
    }
}
