/*
 * Builds one Realm configuration for each realm file (trailline, trail_object, comments, filter,
 * purchases, routes, realm_version, waypoints). Each configuration pairs a file name string with a
 * schema version read from an app integer resource and one nested @RealmModule class that fixes
 * which model types the file holds. The open methods return Realm.getInstance for a configuration.
 * The migrate methods first pass the same configuration to Realm.migrateRealm with a per-file
 * migration object and log the outcome, and three of them then open the file. A few methods also
 * run a query-driven sequence on the opened instance before returning it; every call builds a
 * fresh configuration, and each returned instance belongs to the caller, who must close it.
 */
package com.ellelor.hsa_library.utils;

import android.content.Context;

import com.ellelor.hsa_library.AppResources;
import com.ellelor.hsa_library.model.FilterHeader;
import com.ellelor.hsa_library.model.FilterItem;
import com.ellelor.hsa_library.model.FilterKey;
import com.ellelor.hsa_library.model.FilterSelection;
import com.ellelor.hsa_library.model.GeoBounds;
import com.ellelor.hsa_library.model.InAppPurchase;
import com.ellelor.hsa_library.model.SchemaVersion;
import com.ellelor.hsa_library.model.SpatialTreeNode;
import com.ellelor.hsa_library.model.Trail;
import com.ellelor.hsa_library.model.Trail2;
import com.ellelor.hsa_library.model.TrailLine;
import com.ellelor.hsa_library.model.TrailIntersection;
import com.ellelor.hsa_library.model.TrailPoint;
import com.ellelor.hsa_library.model.TrailSegment;
import com.ellelor.hsa_library.model.Waypoint;
import com.ellelor.hsa_library.model.WaypointComment;

import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.annotations.RealmModule;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

public class RealmInstances {
    private Map<String, Integer> versionCache = new HashMap<String, Integer>();

    /**
     * Opens trailline.realm and deletes every TrailLine, FilterSelection and SpatialTreeNode row
     * whose selection id equals selectionId, so the caller gets a realm with no data left for that
     * selection. The caller owns the returned instance and must close it.
     */
    public io.realm.Realm getTrailRealm(Context context, String selectionId) {
        // The same version resource and builder arguments are used by openTrailLineRealm and
        // migrateTrailLineRealm. Realm refuses to open one file under two differing configurations
        // at once, so changes here must be made in all three methods.
        int realmTrailLineVersion = context.getResources().getInteger(AppResources.ResourceIntegers.realm_trailline_schema_version);
        RealmConfiguration trailLineConfig = new RealmConfiguration.Builder()
                .b("trailline.realm")
                .schemaVersion(realmTrailLineVersion)
                .modules(new TrailLineModule(), new Object[0])
                .build();
        io.realm.Realm db = io.realm.Realm.getInstance(trailLineConfig);
        // TrailLine is matched on "selectionId", but the other two types are matched on
        // "selection_id". These field names must match each model as it is declared.
        RealmResults trails = db.where(TrailLine.class)
                .d("selectionId", selectionId)
                .g();
        // The t()/g()/A() sequence runs only when the query matched at least one row, so an empty
        // result leaves the file untouched. Each of the three types gets its own separate pass, in
        // the order TrailLine, FilterSelection, SpatialTreeNode.
        if (trails.size() > 0) {
            db.t();
            trails.g();
            db.A();
        }
        RealmResults filterSelections = db.where(FilterSelection.class)
                .d("selection_id", selectionId)
                .g();
        if (filterSelections.size() > 0) {
            db.t();
            filterSelections.g();
            db.A();
        }
        RealmResults spatialTrees = db.where(SpatialTreeNode.class)
                .d("selection_id", selectionId)
                .g();
        if (spatialTrees.size() > 0) {
            db.t();
            spatialTrees.g();
            db.A();
        }
        return db;
    }

    /**
     * Opens trail_object.realm and, unlike openTrailObjectRealmFresh, runs the same t()/g()/A()
     * sequence over the Trail2 rows before returning the still-open instance.
     */
    public io.realm.Realm openTrailRealm(Context context) {
        int realmTrailObjectVersion = context.getResources().getInteger(AppResources.ResourceIntegers.realm_trailobject_schema_version);
        RealmConfiguration trailObjectConfig = new RealmConfiguration.Builder()
                .b("trail_object.realm")
                .schemaVersion(realmTrailObjectVersion)
                .modules(new TrailObjectModule(), new Object[0])
                .build();
        io.realm.Realm db = io.realm.Realm.getInstance(trailObjectConfig);
        // The query has no condition, so it matches every Trail2 row in the file; with none, the
        // sequence is skipped.
        RealmResults trails = db.where(Trail2.class).g();
        if (trails.size() > 0) {
            db.t();
            trails.g();
            db.A();
        }
        return db;
    }

    /**
     * Runs Realm.migrateRealm on comments.realm with NoOpRealmMigration, then opens the file
     * whatever the outcome. A missing file, or an instance of it already open, is only logged, so
     * an open file is returned at its current state without migrating.
     */
    public io.realm.Realm migrateCommentsRealm(Context context) {
        int realmCommentsVersion = context.getResources().getInteger(AppResources.ResourceIntegers.realm_comments_schema_version);

        RealmConfiguration commentsConfig = new RealmConfiguration.Builder()
                .b("comments.realm")
                .schemaVersion(realmCommentsVersion)
                .modules(new CommentsModule(), new Object[0])
                .build();
            // migrateRealm has to run before any instance of this file is open; Realm reports an
            // open file with IllegalStateException, which is caught here together with the
            // missing-file case.
            try {
                io.realm.Realm.migrateRealm(commentsConfig, new NoOpRealmMigration());
                System.out.println("log tag, migrated comments realm");
            } catch (FileNotFoundException e) {
                System.out.println("log tag, there is no comments realm to migrate");
            } catch (IllegalStateException e) {
                System.out.println("log tag, could not migrate comments realm because it is open");
            }
        // Reached on success and after either caught exception; any other exception from
        // migrateRealm propagates and nothing is opened.
        return io.realm.Realm.getInstance(commentsConfig);
    }

    /**
     * Uses the same configuration as migrateCommentsRealm and clearComments but attempts no
     * migration.
     */
    public io.realm.Realm openCommentsRealm(Context context) {
        int realmCommentsVersion = context.getResources().getInteger(AppResources.ResourceIntegers.realm_comments_schema_version);

        RealmConfiguration commentsConfig = new RealmConfiguration.Builder()
                .b("comments.realm")
                .schemaVersion(realmCommentsVersion)
                .modules(new CommentsModule(), new Object[0])
                .build();

        return io.realm.Realm.getInstance(commentsConfig);
    }

    /**
     * Migrates filter.realm with CommitRealmMigration and returns nothing; callers open the file
     * afterwards through openFilterRealm, getRealm or getFilterRealm. A missing file, or one
     * already open, is only logged.
     */
    public void migrateFilterRealm(Context context) {
        int realmFilterVersion = context.getResources().getInteger(AppResources.ResourceIntegers.realm_filter_schema_version);

        RealmConfiguration filterConfig = new RealmConfiguration.Builder()
                .b("filter.realm")
                .schemaVersion(realmFilterVersion)
                .modules(new FilterModule(), new Object[0])
                .build();

            try {
                io.realm.Realm.migrateRealm(filterConfig, new CommitRealmMigration());
                System.out.println("log tag, migrated filter realm");
            } catch (FileNotFoundException e) {
                System.out.println("log tag, there is no filter realm to migrate");
            } catch (IllegalStateException e) {
                System.out.println("log tag, could not migrate filter realm because it is open");
            }
    }

    /**
     * The FilterModule schema means this file holds only FilterHeader, FilterItem and FilterKey
     * rows.
     */
    public io.realm.Realm openFilterRealm(Context context) {
        int realmFilterVersion = context.getResources().getInteger(AppResources.ResourceIntegers.realm_filter_schema_version);

        RealmConfiguration filterConfig = new RealmConfiguration.Builder()
                .b("filter.realm")
                .schemaVersion(realmFilterVersion)
                .modules(new FilterModule(), new Object[0])
                .build();

        return io.realm.Realm.getInstance(filterConfig);
    }

    /**
     * Opens purchases.realm without migrating; migratePurchasesRealm builds an identical
     * configuration from the same resource.
     */
    public io.realm.Realm openPurchasesRealm(Context context) {
        int realmPurchasesVersion = context.getResources().getInteger(AppResources.ResourceIntegers.realm_purchases_schema_version);

        RealmConfiguration purchasesConfig = new RealmConfiguration.Builder()
                .b("purchases.realm")
                .schemaVersion(realmPurchasesVersion)
                .modules(new PurchasesModule(), new Object[0])
                .build();
        return io.realm.Realm.getInstance(purchasesConfig);
    }

    /**
     * Unlike the other migrate methods, this one builds its migration object with the Context.
     * After the attempt, successful or only logged, the file is opened and returned.
     */
    public io.realm.Realm migratePurchasesRealm(Context context) {
        int realmPurchasesVersion = context.getResources().getInteger(AppResources.ResourceIntegers.realm_purchases_schema_version);

        RealmConfiguration purchasesConfig = new RealmConfiguration.Builder()
                .b("purchases.realm")
                .schemaVersion(realmPurchasesVersion)
                .modules(new PurchasesModule(), new Object[0])
                .build();

            try {
                io.realm.Realm.migrateRealm(purchasesConfig, new SkuDetailsMigration(context));
                System.out.println("log tag, migrated purchases realm");
            } catch (FileNotFoundException e) {
                System.out.println("log tag, there is no purchases realm to migrate");
            } catch (IllegalStateException e) {
                System.out.println("log tag, could not migrate purchases realm because it is open");
            }
        return io.realm.Realm.getInstance(purchasesConfig);
    }

    /**
     * Opens routes.realm, whose schema per RoutesModule is Trail and TrailSegment, without
     * migrating it.
     */
    public io.realm.Realm openRoutesRealm(Context context) {
        int realmRoutesVersion = context.getResources().getInteger(AppResources.ResourceIntegers.realm_routes_schema_version);
        RealmConfiguration routesConfig = new RealmConfiguration.Builder()
                .b("routes.realm")
                .schemaVersion(realmRoutesVersion)
                .modules(new RoutesModule(), new Object[0])
                .build();

        return io.realm.Realm.getInstance(routesConfig);
    }

    /**
     * Migrates routes.realm with RoutePinMigration, then opens it. openMigratedRealm delegates
     * here, so that alias also makes a migration attempt on each call.
     */
    public io.realm.Realm migrateRoutesRealm(Context context) {
        int realmRoutesVersion = context.getResources().getInteger(AppResources.ResourceIntegers.realm_routes_schema_version);
        RealmConfiguration routesConfig = new RealmConfiguration.Builder()
                .b("routes.realm")
                .schemaVersion(realmRoutesVersion)
                .modules(new RoutesModule(), new Object[0])
                .build();

            try {
                io.realm.Realm.migrateRealm(routesConfig, new RoutePinMigration());
                System.out.println("log tag, routes realm migrated");
            } catch (FileNotFoundException e) {
                System.out.println("log tag, there is no route realm to migrate");
            } catch (IllegalStateException e) {
                System.out.println("log tag, could not migrate routes realm because it is open");
            }
        return io.realm.Realm.getInstance(routesConfig);
    }

    /**
     * Opens realm_version.realm, which per RealmSchemaModule holds only SchemaVersion rows;
     * getMigrationRealm delegates here, and no method here migrates this file.
     */
    public io.realm.Realm openRealmVersionRealm(Context context) {
        int realmVersion = context.getResources().getInteger(AppResources.ResourceIntegers.realm_schemaversion_schema_version);
        RealmConfiguration versionConfig = new RealmConfiguration.Builder()
                .b("realm_version.realm")
                .schemaVersion(realmVersion)
                .modules(new RealmSchemaModule(), new Object[0])
                .build();
        return io.realm.Realm.getInstance(versionConfig);
    }

    /**
     * Opens trailline.realm with no per-selection passes, unlike getTrailRealm(Context, String);
     * getTrailRealm(Context) and getDefaultRealm both delegate here.
     */
    public io.realm.Realm openTrailLineRealm(Context context) {
        int realmDataVersion = context.getResources().getInteger(AppResources.ResourceIntegers.realm_trailline_schema_version);

        RealmConfiguration realmDataConfig = new RealmConfiguration.Builder()
                .b("trailline.realm")
                .schemaVersion(realmDataVersion)
                .modules(new TrailLineModule(), new Object[0])
                .build();

        return io.realm.Realm.getInstance(realmDataConfig);
    }

    /**
     * Migrates trailline.realm with TrailLineMigration and returns nothing. It has to run while no
     * instance from openTrailLineRealm or either getTrailRealm is open, or the migration is
     * skipped with only a log line.
     */
    public void migrateTrailLineRealm(Context context) {
        int realmDataVersion = context.getResources().getInteger(AppResources.ResourceIntegers.realm_trailline_schema_version);

        RealmConfiguration realmDataConfig = new RealmConfiguration.Builder()
                .b("trailline.realm")
                .schemaVersion(realmDataVersion)
                .modules(new TrailLineModule(), new Object[0])
                .build();

            try {
                io.realm.Realm.migrateRealm(realmDataConfig, new TrailLineMigration());
                System.out.println("log tag, migrated trailLine realm");
            } catch (FileNotFoundException e) {
                System.out.println("log tag, there is no trailLine realm to migrate");
            } catch (IllegalStateException e) {
                System.out.println("log tag, could not migrate trailLine realm because it is open");
            }
    }

    /**
     * Same pattern for trail_object.realm with NoOpMigration; a caught exception leaves the file
     * as it was.
     */
    public void migrateTrailObjectRealm(Context context) {
        int realmTrailObjectVersion = context.getResources().getInteger(AppResources.ResourceIntegers.realm_trailobject_schema_version);
        RealmConfiguration trailObjectConfig = new RealmConfiguration.Builder()
                .b("trail_object.realm")
                .schemaVersion(realmTrailObjectVersion)
                .modules(new TrailObjectModule(), new Object[0])
                .build();

        try {
            io.realm.Realm.migrateRealm(trailObjectConfig, new NoOpMigration());
            System.out.println("log tag, migrated trail_object realm");
        } catch (FileNotFoundException e) {
            System.out.println("log tag, there is no trail_object realm to migrate");
        } catch (IllegalStateException e) {
            System.out.println("log tag, could not migrate trail_object realm because it is open");
        }
    }

    /**
     * Opens trail_object.realm without the Trail2 pass that openTrailRealm runs; getTrailInfoRealm
     * and openRealm delegate here.
     */
    public io.realm.Realm openTrailObjectRealmFresh(Context context) {
        int realmTrailObjectVersion = context.getResources().getInteger(AppResources.ResourceIntegers.realm_trailobject_schema_version);
        RealmConfiguration trailObjectConfig = new RealmConfiguration.Builder()
                .b("trail_object.realm")
                .schemaVersion(realmTrailObjectVersion)
                .modules(new TrailObjectModule(), new Object[0])
                .build();
        return io.realm.Realm.getInstance(trailObjectConfig);
    }

    /**
     * Opens waypoints.realm, whose version comes from realm_waypoint_schema_version and whose
     * schema is only Waypoint.
     */
    public io.realm.Realm openWaypointsRealm(Context context) {
        int realmDataVersion = context.getResources().getInteger(AppResources.ResourceIntegers.realm_waypoint_schema_version);

        RealmConfiguration realmDataConfig = new RealmConfiguration.Builder()
                .b("waypoints.realm")
                .schemaVersion(realmDataVersion)
                .modules(new WaypointsModule(), new Object[0])
                .build();

        return io.realm.Realm.getInstance(realmDataConfig);
    }

    /**
     * Migrates waypoints.realm with WaypointMigration; like the other void migrate methods, it
     * leaves opening to openWaypointsRealm or getWaypointRealm.
     */
    public void migrateWaypointsRealm(Context context) {
        int realmDataVersion = context.getResources().getInteger(AppResources.ResourceIntegers.realm_waypoint_schema_version);

        RealmConfiguration realmDataConfig = new RealmConfiguration.Builder()
                .b("waypoints.realm")
                .schemaVersion(realmDataVersion)
                .modules(new WaypointsModule(), new Object[0])
                .build();

            try {
                io.realm.Realm.migrateRealm(realmDataConfig, new WaypointMigration());
                System.out.println("log tag, waypoint realm migrated");
            } catch (FileNotFoundException e) {
                System.out.println("log tag, there is no waypoint realm to migrate");
            } catch (IllegalStateException e) {
                System.out.println("log tag, could not migrate waypoints realm becaseu it is open");
            }
    }

    /**
     * Opens comments.realm and runs the t()/g()/A() sequence over every WaypointComment row,
     * skipping it when there are none, then returns the open instance for the caller to close.
     */
    public io.realm.Realm clearComments(Context context) {
        int realmCommentsVersion = context.getResources().getInteger(AppResources.ResourceIntegers.realm_comments_schema_version);

        // Comments realm
        RealmConfiguration commentsConfig = new RealmConfiguration.Builder()
                .b("comments.realm")
                .schemaVersion(realmCommentsVersion)
                .modules(new CommentsModule(), new Object[0])
                .build();

        io.realm.Realm db = io.realm.Realm.getInstance(commentsConfig);
        RealmResults trails = db.where(WaypointComment.class).g();
        if (trails.size() > 0) {
            db.t();
            trails.g();
            db.A();
        }
        return db;
    }

    /**
     * This overload only opens trailline.realm; the overload that takes a selection id also runs
     * the per-selection passes before returning.
     */
    public io.realm.Realm getTrailRealm(Context context) {
        return openTrailLineRealm(context);
    }

    public io.realm.Realm getDefaultRealm(Context context) {
        return openTrailLineRealm(context);
    }

    public io.realm.Realm getWaypointRealm(Context context) {
        return openWaypointsRealm(context);
    }

    /**
     * getTrailInfoRealm and openRealm both open trail_object.realm without the Trail2 pass.
     */
    public io.realm.Realm getTrailInfoRealm(Context context) {
        return openTrailObjectRealmFresh(context);
    }

    public io.realm.Realm openRealm(Context context) {
        return openTrailObjectRealmFresh(context);
    }

    /**
     * Goes through migrateRoutesRealm, so each call attempts a migration of routes.realm before
     * opening it.
     */
    public io.realm.Realm openMigratedRealm(Context context) {
        return migrateRoutesRealm(context);
    }

    /**
     * Opens realm_version.realm only; no migration is attempted despite the name.
     */
    public io.realm.Realm getMigrationRealm(Context context) {
        return openRealmVersionRealm(context);
    }

    /**
     * getRealm and getFilterRealm open the same file, filter.realm, with the same configuration.
     */
    public io.realm.Realm getRealm(Context context) {
        return openFilterRealm(context);
    }

    public io.realm.Realm getFilterRealm(Context context) {
        return openFilterRealm(context);
    }

    /**
     * Each module lists the model classes stored in one file, and a configuration accepts only the
     * types its module names. Changing a list changes that file's schema, which Realm expects to
     * be matched by a higher version resource and, for existing files, a migration.
     */
    @RealmModule(classes = { SchemaVersion.class })
    public static class RealmSchemaModule {
    }

    @RealmModule(classes = { WaypointComment.class })
    public static class CommentsModule {
    }

    @RealmModule(classes = { InAppPurchase.class })
    public static class PurchasesModule {
    }

    @RealmModule(classes = {
            Trail2.class,
    })
    public static class TrailObjectModule {
    }

    @RealmModule(classes = {
            FilterHeader.class,
            FilterItem.class,
            FilterKey.class,
    })
    public static class FilterModule {
    }

    /**
     * Holds the three types handled in getTrailRealm(Context, String), plus TrailPoint,
     * TrailIntersection and GeoBounds.
     */
    @RealmModule(classes = { TrailPoint.class, TrailIntersection.class, TrailLine.class, FilterSelection.class, SpatialTreeNode.class, GeoBounds.class })
    public static class TrailLineModule {
    }

    @RealmModule(classes = { Trail.class, TrailSegment.class })
    public static class RoutesModule {
    }

    @RealmModule(classes = { Waypoint.class, })
    public static class WaypointsModule {
    }
}
