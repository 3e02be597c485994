/*
 * Keeps one persisted record per table name in a separate version realm, holding the schema
 * version last applied for that name. createMissingSchemas adds a record, seeded from the app's
 * integer resources, for each name in AppDefaults.Constants.TABLE_NAMES that has none.
 * upgradeSchemas only visits names that already have a record. For those it compares the stored
 * number with the resource value, runs the matching RealmInstances migrate method when the
 * resource is higher, and rewrites the record whenever the two differ. Both static methods open
 * the version realm themselves and close it before returning.
 */
package com.ellelor.hsa_library.model;

import android.content.Context;

import com.ellelor.hsa_library.AppDefaults;
import com.ellelor.hsa_library.AppResources;
import com.ellelor.hsa_library.utils.RealmInstances;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.Ignore;

public class SchemaVersion extends RealmObject {

    /**
     * Not persisted; its value matches the schemaName field and is passed with a table name to the
     * chain on the version realm to pick that table's record.
     */
    @Ignore
    public static final String SCHEMA_NAME_KEY = "schemaName";
    /**
     * Not persisted; its value matches the name of the currentVersion field.
     */
    @Ignore
    public static final String CURRENT_VERSION_KEY = "currentVersion";

    /**
     * Table name from AppDefaults.Constants.TABLE_NAMES that this record tracks.
     */
    private String schemaName;
    /**
     * Last version recorded for that table; a name outside the seven handled below is stored as 0.
     */
    private long currentVersion;

    // Opens every realm whose stored version is older than the resource version, then stores the new version
    public static void upgradeSchemas(Context context) {
        String[] schemas = AppDefaults.Constants.TABLE_NAMES;
        RealmInstances realmInstances = new RealmInstances();
        Realm versionRealm = realmInstances.openRealmVersionRealm(context);

        // Each name is handled on its own; a name without a record is skipped here and only gets
        // one from createMissingSchemas.
        for (int i = 0; i < schemas.length; i++) {
            String schemaName = schemas[i];
            SchemaVersion schemaVersion = null;
            RealmResults<SchemaVersion> results = versionRealm.f(SchemaVersion.class).
                    d(SCHEMA_NAME_KEY, schemaName).
                    g();

            // Only the first entry of the results is read; any further entries are left untouched.
            if (results.size() > 0) {
                schemaVersion = results.get(0);
            }

            if (schemaVersion != null) {
                long oldVersion = schemaVersion.readCurrentVersion();
                // Stays 0 for a name not matched below; then no migration runs, and if the stored
                // value is nonzero, 0 is written back by the check further down.
                long newVersion = 0;

                if (schemaName.equals("waypoints")) {
                    newVersion = context.getResources().getInteger(AppResources.ResourceIntegers.realm_waypoint_schema_version);
                } else if (schemaName.equals("routes")) {
                    newVersion = context.getResources().getInteger(AppResources.ResourceIntegers.realm_routes_schema_version);
                } else if (schemaName.equals("trailline")) {
                    newVersion = context.getResources().getInteger(AppResources.ResourceIntegers.realm_trailline_schema_version);
                } else if (schemaName.equals("filter")) {
                    newVersion = context.getResources().getInteger(AppResources.ResourceIntegers.realm_filter_schema_version);
                } else if (schemaName.equals("trail_object")) {
                    newVersion = context.getResources().getInteger(AppResources.ResourceIntegers.realm_trailobject_schema_version);
                } else if (schemaName.equals("purchases")) {
                    newVersion = context.getResources().getInteger(AppResources.ResourceIntegers.realm_purchases_schema_version);
                } else if (schemaName.equals("comments")) {
                    newVersion = context.getResources().getInteger(AppResources.ResourceIntegers.realm_comments_schema_version);
                }

                // Migration runs only on an increase, e.g. stored 3 and resource 4; the resource
                // reads repeated inside the branches give the value already held in newVersion.
                if (newVersion > oldVersion) {
                    if (schemaName.equals("waypoints")) {
                        realmInstances.migrateWaypointsRealm(context);
                    } else if (schemaName.equals("routes")) {
                        newVersion = context.getResources().getInteger(AppResources.ResourceIntegers.realm_routes_schema_version);
                        realmInstances.migrateRoutesRealm(context);
                    } else if (schemaName.equals("trailline")) {
                        newVersion = context.getResources().getInteger(AppResources.ResourceIntegers.realm_trailline_schema_version);
                        realmInstances.migrateTrailLineRealm(context);
                    } else if (schemaName.equals("filter")) {
                        newVersion = context.getResources().getInteger(AppResources.ResourceIntegers.realm_filter_schema_version);
                        realmInstances.migrateFilterRealm(context);
                    } else if (schemaName.equals("trail_object")) {
                        newVersion = context.getResources().getInteger(AppResources.ResourceIntegers.realm_trailobject_schema_version);
                        realmInstances.migrateTrailObjectRealm(context);
                    } else if (schemaName.equals("purchases")) {
                        newVersion = context.getResources().getInteger(AppResources.ResourceIntegers.realm_purchases_schema_version);
                        // The purchases and comments migrate calls return an object that is closed
                        // at once here.
                        realmInstances.migratePurchasesRealm(context).close();
                    } else if (schemaName.equals("comments")) {
                        newVersion = context.getResources().getInteger(AppResources.ResourceIntegers.realm_comments_schema_version);
                        realmInstances.migrateCommentsRealm(context).close();
                    }
                }

                // Written on any difference, not only on an increase: stored 5 with resource 4
                // stores 4 without a migration, while equal values cause no write.
                if (newVersion != oldVersion) {
                    versionRealm.t();
                    schemaVersion.assignCurrentVersion(newVersion);
                    versionRealm.A();
                }
            }
        }
        // Closed once after the loop, so the version realm stays open across all names.
        versionRealm.close();
    }

    /**
     * Seeds a version record for each table name that has none, so upgradeSchemas has a baseline
     * to compare against. Existing records are not changed here. A new record already holds the
     * current resource version, so upgradeSchemas triggers no migration for it until that resource
     * value rises.
     */
    public static void createMissingSchemas(Context context) {
        String[] schemas = AppDefaults.Constants.TABLE_NAMES;
        RealmInstances realmInstances = new RealmInstances();
        Realm realm = realmInstances.openRealmVersionRealm(context);

        for (int i = 0; i < schemas.length; i++) {
            String schemaName = schemas[i];
            RealmResults<SchemaVersion> results = realm.f(SchemaVersion.class).
                    d(SCHEMA_NAME_KEY, schemaName).
                    g();
            if (results.size() == 0) {
                // Names not matched below get version 0.
                long version = 0;

                if (schemaName.equals("waypoints")) {
                    version = context.getResources().getInteger(AppResources.ResourceIntegers.realm_waypoint_schema_version);
                } else if (schemaName.equals("routes")) {
                    version = context.getResources().getInteger(AppResources.ResourceIntegers.realm_routes_schema_version);
                } else if (schemaName.equals("trailline")) {
                    version = context.getResources().getInteger(AppResources.ResourceIntegers.realm_trailline_schema_version);
                } else if (schemaName.equals("filter")) {
                    version = context.getResources().getInteger(AppResources.ResourceIntegers.realm_filter_schema_version);
                } else if (schemaName.equals("trail_object")) {
                    version = context.getResources().getInteger(AppResources.ResourceIntegers.realm_trailobject_schema_version);
                } else if (schemaName.equals("purchases")) {
                    version = context.getResources().getInteger(AppResources.ResourceIntegers.realm_purchases_schema_version);
                } else if (schemaName.equals("comments")) {
                    version = context.getResources().getInteger(AppResources.ResourceIntegers.realm_comments_schema_version);
                }

                // Built from the name and the version just looked up; a record is created only for
                // names with no results.
                SchemaVersion appSchemaVersion = new SchemaVersion(schemaName, version);
                realm.t();
                realm.e(appSchemaVersion);
                realm.A();
            }
        }
        realm.close();
    }

    /**
     * Used by createMissingSchemas to build the record for a missing name.
     */
    public SchemaVersion(String schemaName, long version) {
        setSchemaName(schemaName);
        setCurrentVersion(version);
    }

    /**
     * Realm requires a public no-argument constructor on RealmObject subclasses.
     */
    public SchemaVersion() {

    }

    /**
     * Same value as getCurrentVersion; upgradeSchemas reads the stored version through this
     * wrapper.
     */
    public long readCurrentVersion() {
        return getCurrentVersion();
    }

    public String readSchemaName() {
        return getSchemaName();
    }

    public void assignSchemaName(String schemaName) {
        setSchemaName(schemaName);
    }

    /**
     * Setter wrapper used by upgradeSchemas when storing a changed version.
     */
    public void assignCurrentVersion(long newVersion) {
        setCurrentVersion(newVersion);
    }

    public String getSchemaName() {
        return schemaName;
    }

    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }

    public long getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(long currentVersion) {
        this.currentVersion = currentVersion;
    }
}
