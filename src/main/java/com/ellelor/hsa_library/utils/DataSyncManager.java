package com.ellelor.hsa_library.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.ellelor.hsa_library.AppDefaults;
import com.ellelor.hsa_library.AppResources;
import com.ellelor.hsa_library.Globals;
import com.ellelor.hsa_library.model.Trail2;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseRole;
import com.parse.ParseUser;

import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Loads trail records from Parse, mirrors them into SharedPreferences and Realm, and starts a
 * waypoint comment fetch for the combined trail bounds.
 */
public class DataSyncManager {

    private static final String trailClassName = "TrailObject";
    private static final String mapAndPhotoSizeClassName = "MapAndPhotoSize";

    private static final String feetMapSizeKey = "feetMapSize";
    private static final String metersMapSizeKey = "metersMapSize";
    private static final String satelliteMapSizeKey = "satelliteMapSize";
    private static final String openStreetMapSizeKey = "openstreetmapMapSize";

    private static final String groupOrderKey = "groupOrder";
    private static final String defaultPriceKey = "defaultPrice";

    private static final String numOpensKey = "numOpens";

    public static final String appRole = "app";
    public static final String sectionRole = "section";

    BoolCallback loadListener;
    private BoolListener mapListener;

    private boolean busy = false;
    private boolean loaded = false;
    Context context;
    List<ParseObject> trailObjects = new ArrayList<ParseObject>();
    LatLngBounds bounds;
    int loadCount = 0;

    public DataSyncManager(Context context) {
        this.context = context;
    }

    final FindCallback<ParseObject> createCommentCallback() {
        return new CommentSyncCallback(this);
    }

    private ParseQuery<ParseObject> buildTrailQuery() {
        ParseQuery<ParseObject> query = ParseQuery
                .getQuery(trailClassName);

        // Without in-app purchases only the single default trail is fetched; otherwise every trail
        // in the app group is fetched.
        if(!(context.getResources().getBoolean(AppResources.BoolResources.in_app_available))) {
            query.whereEqualTo("androidTrailId", context.getString(AppResources.StringRes.default_trail));
        } else {
            query.whereEqualTo("appGroup", context.getString(AppResources.StringRes.app_group));
        }

        // Results past 1000 rows are not fetched.
        query.setLimit(1000);
        return query;
    }

    public void loadInitial() {
        ParseQuery<ParseObject> query = buildTrailQuery();
        runFirstOpenQuery(query, trailClassName);
    }

    /**
     * Always goes to the network through findInBackground, with no online check or local datastore
     * fallback, for the first launch.
     */
    void runFirstOpenQuery(ParseQuery<ParseObject> query, String className) {
        query.findInBackground(new GroupFetchCallback(this, className));
    }

    public void setLoadListener(BoolCallback loadListener) {
        this.loadListener = loadListener;
    }

    /**
     * When offline, the same query is sent to the local datastore.
     */
    private void queryOnlineOrLocal(ParseQuery<ParseObject> query, String className) {
        TrailPurchaseHelper networkChecker = new TrailPurchaseHelper(context);
        if(networkChecker.isOnline()) {
            query.findInBackground(new TrailQueryCallback(this, className));
        } else {
            queryLocal(query, className);
        }
    }

    /**
     * Writes per-trail map sizes, group order and default price into preferences, then marks first
     * open as done and reports success to loadListener.
     */
    final void storeTrailData(List<ParseObject> trailObjects) {
        // store trail object in shared preferences

        String prefsName = context.getString(AppResources.StringRes.prefs);
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        boolean firstOpen = prefs.getBoolean("first_open", true);
        List<String> trailIds = new ArrayList<String>();

        // An empty result on first launch only shows a blocking alert; the first_open flag is
        // still cleared below, so the next launch takes the non-first-open path.
        if(firstOpen && (trailObjects == null || trailObjects.size() == 0)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            String message = context.getString(AppResources.StringRes.there_was_a_problem_setting_up_the_data) +
                    context.getString(AppResources.StringRes.please_check_your_connection_and_press_refresh);
            builder
                    .setTitle(AppResources.StringRes.internet_connection_alert)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(AppResources.StringRes.ok, new NoOpClickListener(this))
                    .show();

        } else if(trailObjects != null) {
            TrailPurchaseHelper networkChecker = new TrailPurchaseHelper(context);
            String[] trailIDs = networkChecker.getTrailIds();

            Editor editor = prefs.edit();
            // Both caches are replaced, not merged, so trails missing from this result lose their
            // entries.
            AppDefaults.Constants.groupOrders = new HashMap<String,Integer>();
            AppDefaults.Constants.distanceCache = new HashMap<String,Double>();

            Set<String> defaultPriceSet = new HashSet<String>();
            Set<String> groupOrderSet = new HashSet<String>();

            List<String> trailsNeedingUpdate = new ArrayList<String>();

            for(int i = 0; i < trailObjects.size(); i++) {
                ParseObject current = trailObjects.get(i);
                String androidTrailId = current.getString("androidTrailId");
                boolean addFlag = false;
                for(int j = 0; j < trailIDs.length; j++) {
                    // Only ids known to NetworkChecker are kept; a record without an id matches none.
                    if(trailIDs[j].equals(androidTrailId)) {
                        addFlag = true;
                    }
                }
                if(addFlag) {
                    trailIds.add(androidTrailId);
                    // group order
                    int groupOrder = current.getInt("groupOrder");
                    AppDefaults.Constants.groupOrders.put(androidTrailId, groupOrder);
                    // Set entries are "value;id" strings, because a string set cannot hold pairs;
                    // for example group order 3 for id abc is stored as "3;abc".
                    groupOrderSet.add("" + groupOrder + ";" + androidTrailId);
                    // default price
                    double defaultPrice = current.getDouble("defaultPrice");
                    AppDefaults.Constants.distanceCache.put(androidTrailId, defaultPrice);
                    defaultPriceSet.add("" + defaultPrice + ";" + androidTrailId);
                    // A zero price marks the trail as free; if a map file is already present, its
                    // status is refreshed after the loop.
                    if(defaultPrice == 0) {
                        String mapFileName = networkChecker.getMapFileName(androidTrailId);
                        if (mapFileName != null) {
                            trailsNeedingUpdate.add(androidTrailId);
                        }
                    }
                    long feetMapSize = current.getLong(DataSyncManager.feetMapSizeKey);
                    // The -1 to -4 suffixes key the feet, meters, satellite and OpenStreetMap
                    // sizes, in that order.
                    editor.putLong("map_size_-1_" + androidTrailId, feetMapSize);
                    long metersMapSize = current.getLong(DataSyncManager.metersMapSizeKey);
                    editor.putLong("map_size_-2_" + androidTrailId, metersMapSize);
                    long satelliteMapSize = current.getLong(DataSyncManager.satelliteMapSizeKey);
                    editor.putLong("map_size_-3_" + androidTrailId, satelliteMapSize);
                    long openStreetMapSize = current.getLong(DataSyncManager.openStreetMapSizeKey);
                    editor.putLong("map_size_-4_" + androidTrailId, openStreetMapSize);
                    editor.apply();
                }
            }
            editor.putStringSet("group_order_set", groupOrderSet);
            editor.putStringSet("default_price_set", defaultPriceSet);
            editor.apply();
            if(trailsNeedingUpdate.size() > 0) {
                for(int i = 0; i < trailsNeedingUpdate.size(); i++) {
                    String trailId = trailsNeedingUpdate.get(i);
                    networkChecker.updateBundlePurchases(context, trailId);
                }
            }
        }

        // These steps also run when trailObjects is null, so loadListener must be set before any
        // query completes.
        loaded = true;

        Editor editor = prefs.edit();
        editor.putBoolean("first_open", false);
        editor.commit();

        // Always reports true, even after the empty-data alert.
        loadListener.onResult(true);
    }

    /**
     * Builds Trail2 objects, saves them in Realm, writes selection data to preferences, then
     * starts the map and photo size query.
     */
    final void buildTrails(List<ParseObject> trailObjects) {
        Set<String> trailIds = new HashSet<String>();
        Set<String> iosTrailIds = new HashSet<String>();

        Set<String> isEmptySet = new HashSet<String>();
        Set<String> selectionPinLocationLatsSet = new HashSet<String>();
        Set<String> selectionPinLocationLngsSet = new HashSet<String>();
        Set<String> selectionNamesSet = new HashSet<String>();
        Set<String> selectionDescriptionsSet = new HashSet<String>();
        Set<String> adminOnlySet = new HashSet<String>();
        Set<String> filtersSet = new HashSet<String>();

        Trail2[] trails = new Trail2[trailObjects.size()];

        RealmInstances realmInstance = new RealmInstances();
        Realm realm = realmInstance.openTrailRealm(context);

        ParseGeoPoint point;
        double swLatitude = 0;
        double swLongitude = 0;
        double neLatitude = 0;
        double neLongitude = 0;
        List<String> waypointLists = null;

        String appGroup = context.getString(AppResources.StringRes.app_group);
        // This may run blocking Parse role queries, so the method must not be called on the main
        // thread.
        boolean isAppAdmin = isUserInRole(appRole, appGroup);
        String prefsName = context.getString(AppResources.StringRes.prefs);
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        int count = 0;

        for(int i = 0; i < trailObjects.size(); i++) {
            ParseObject current = trailObjects.get(i);
            String hsaTrailId = current.getString("trailID");
            // Records without a trailID are skipped entirely, and nothing about them is persisted.
            if(hsaTrailId == null) {
                continue;
            }

            boolean adminOnly = false;
            boolean isSectionAdmin = false;
            boolean hideFromUser;

            if(current.get("adminOnly") != null) {
                adminOnly = current.getBoolean("adminOnly");
                if(adminOnly && !isAppAdmin) {
                    isSectionAdmin = isUserInRole(sectionRole, hsaTrailId);
                }
                // An adminOnly trail is hidden unless the user is an app admin or holds a section
                // role for this trail.
                hideFromUser = (adminOnly && !isAppAdmin && !isSectionAdmin);
            } else {
                hideFromUser = false;
            }

            if(!hideFromUser) {

                Trail2 trail = new Trail2();
                trail.setAdminOnly(adminOnly);

                String androidTrailId = current.getString("androidTrailId");
                if(androidTrailId == null) {
                    continue;
                }
                trail.setAndroidTrailId(androidTrailId);
                // Only the part before the first ';' is kept, for example "X;Y" becomes "X".
                trail.setTrailId(hsaTrailId.split(";")[0]);

                // empty trail.
                boolean isEmpty = false;
                if(current.get("isEmpty") == null) {
                    trail.setEmpty(isEmpty);
                } else {
                    isEmpty = current.getBoolean("isEmpty");
                    trail.setEmpty(isEmpty);
                }

                // A non-empty trail needs both update dates and a pin location; otherwise it is
                // dropped without being stored.
                if( (current.getDate("waypointsUpdate") == null || current.getDate("tracksUpdate") == null) && !isEmpty ) {
                    continue;
                }

                point = current.getParseGeoPoint("pinLocation");

                if(point == null && !isEmpty) {
                    continue;
                }

                if(point != null) {
                    trail.setPinLocation(point);
                }

                String displayName = current.getString("displayName");
                if(displayName == null) {
                    displayName = "";
                }
                trail.setDisplayName(displayName);
                String trailDescription = current.getString("trailDescription");
                if(trailDescription == null) {
                    trailDescription = "";
                }
                trail.setTrailDescription(trailDescription);
                List<String> bundledTrails = current.getList("bundledTrails");
                trail.setBundledTrails(bundledTrails);

                // filters.
                String filters = "";
                if(current.getString("filters") != null) {
                    filters = current.getString("filters");
                }
                trail.setFilters(filters);
                filtersSet.add(filters + ";" + androidTrailId);

                // Bounds are reset to 0 for each trail, so a missing field stores 0 and not the
                // previous trail's value.
                if(!isEmpty) {
                    neLatitude = 0;
                    neLongitude = 0;
                    swLatitude = 0;
                    swLongitude = 0;
                    if(current.getNumber("neLatitude") != null) {
                        neLatitude = current.getNumber("neLatitude").doubleValue();
                    }
                    if(current.getNumber("neLongitude") != null) {
                        neLongitude = current.getNumber("neLongitude").doubleValue();
                    }
                    if(current.getNumber("swLatitude") != null) {
                        swLatitude = current.getNumber("swLatitude").doubleValue();
                    }
                    if(current.getNumber("swLongitude") != null) {
                        swLongitude = current.getNumber("swLongitude").doubleValue();
                    }
                    trail.setNeLatitude(neLatitude);
                    trail.setNeLongitude(neLongitude);
                    trail.setSwLatitude(swLatitude);
                    trail.setSwLongitude(swLongitude);
                    waypointLists = current.getList("waypointLists");
                    if(waypointLists == null) {
                        waypointLists = new ArrayList<String>();
                    }
                    trail.setWaypointLists(context, waypointLists);
                    long photoSize = 0;
                    if(current.getNumber("photo_size") != null) {
                        photoSize = current.getLong("photo_size");
                    }
                    trail.setPhotoSize(photoSize);

                    String prefName = context.getString(AppResources.StringRes.prefs);
                    SharedPreferences sharedPrefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
                    Editor editor = sharedPrefs.edit();
                    editor.putLong("photo_size_" + androidTrailId, photoSize);
                    editor.apply();
                }
                // default to imperial
                if(AppDefaults.Constants.mapKey == null) {
                    String pref = context.getString(AppResources.StringRes.prefs);
                    SharedPreferences p = context.getSharedPreferences(pref, Context.MODE_PRIVATE);
                    AppDefaults.Constants.mapKey = p.getString("trail_identity", context.getString(AppResources.StringRes.default_trail));
                }
                if(AppDefaults.Constants.mapKey.equals(androidTrailId)) {
                    // is current map
                    if(current.get("defaultMetric") == null) {
                        // It holds the current map's defaultMetric flag; true also
                        // switches the unit preference to metric.
                        AppDefaults.Constants.defaultMetric = false;
                    } else {
                        AppDefaults.Constants.defaultMetric = current.getBoolean("defaultMetric");
                        if(AppDefaults.Constants.defaultMetric) { // metric
                            Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                            editor.putString("PREF_UNITS", "metric"); // change map settings unit to metric
                            editor.commit();
                        }
                    }
                }

                if(!trail.isExcludedFromSelection()) {
                    trailIds.add(androidTrailId);
                    iosTrailIds.add(hsaTrailId + ";" + androidTrailId);
                    if(adminOnly) {
                        adminOnlySet.add("true;" + androidTrailId);
                    } else {
                        adminOnlySet.add("false;" + androidTrailId);
                    }
                    if(isEmpty) {
                        isEmptySet.add("true;" + androidTrailId);
                    } else {
                        isEmptySet.add("false;" + androidTrailId);
                    }
                    // An empty trail can come without a pin location; it gets no pin entry.
                    if(point != null) {
                        selectionPinLocationLatsSet.add("" + point.getLatitude() + ";" + androidTrailId);
                        selectionPinLocationLngsSet.add("" + point.getLongitude() + ";" + androidTrailId);
                    }
                    selectionNamesSet.add(displayName + ";" + androidTrailId);
                    selectionDescriptionsSet.add(trailDescription + ";" + androidTrailId);

                    if(!isEmpty) {
                        String prefName = context.getString(AppResources.StringRes.prefs);
                        SharedPreferences sharedPrefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
                        Editor editor = sharedPrefs.edit();
                        editor.putFloat("latlng_bounds_swLatitude_" + androidTrailId, (float) swLatitude);
                        editor.putFloat("latlng_bounds_swLongitude_" + androidTrailId, (float) swLongitude);
                        editor.putFloat("latlng_bounds_neLatitude_" + androidTrailId, (float) neLatitude);
                        editor.putFloat("latlng_bounds_neLongitude_" + androidTrailId, (float) neLongitude);

                        String waypointLists2 = null;
                        // The waypoint lists are joined with ';', for example [a, b] becomes
                        // "a;b"; with no lists, null is stored.
                        if(waypointLists != null && waypointLists.size() > 0) {
                            waypointLists2 = "";
                            for(int j = 0; j < waypointLists.size(); j++) {
                                waypointLists2 += waypointLists.get(j);
                                if(j < waypointLists.size()-1) {
                                    waypointLists2 += ";";
                                }
                            }
                        }

                        editor.putString("GUIDE_CATEGORY_" + androidTrailId, waypointLists2);

                        editor.commit();
                    }

                    // Only selectable trails go into trails[], but hidden-from-selection trails
                    // are still written to Realm below.
                    trails[count] = trail;
                    count++;
                }

                // Each trail is written in its own Realm transaction.
                realm.t();
                realm.e(trail);
                realm.A();
            }
        }

        realm.close();

        // The array is shrunk to the count of trails actually added, so later loops never meet
        // null slots.
        if(count < trailObjects.size()) {
            Trail2[] trails2 = new Trail2[count];
            for(int i = 0; i < count; i++) {
                trails2[i] = trails[i];
            }
            trails = new Trail2[count];
            for(int i = 0; i < count; i++) {
                trails[i] = trails2[i];
            }
        }

        for(int i = 0; i < trails.length; i++) {
            Trail2 trail = trails[i];

            List<String> bundledTrailIds = trail.getBundledTrails();
            String androidTrailId = trail.getAndroidTrailId();
            String originalTrailId = trail.getTrailId();
            Set<String> purchaseSet = new HashSet<String>();

            // Bundled trail ids are mapped to android ids, matching only trails kept in this run;
            // with no bundle, null is stored, which removes the key.
            if(bundledTrailIds != null && bundledTrailIds.size() > 0) {
                for(int q = 0; q < bundledTrailIds.size(); q++) {
                    for(int b = 0; b < trails.length; b++) {
                        if(trails[b].getTrailId().equals(bundledTrailIds.get(q))) {
                            purchaseSet.add(trails[b].getAndroidTrailId());
                        }
                    }
                }
            } else {
                purchaseSet = null;
            }

            prefsName = context.getString(AppResources.StringRes.prefs);
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            Editor editor = prefs.edit();

            editor.putStringSet("purchases_set_" + androidTrailId, purchaseSet);

            editor.apply();

            TrailPurchaseHelper networkChecker = new TrailPurchaseHelper(context);
            networkChecker.updateBundlePurchases(context, androidTrailId);
        }

        prefsName = context.getString(AppResources.StringRes.prefs);
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        Editor editor = prefs.edit();

        editor.putStringSet("selection_ids_set", trailIds);
        editor.putStringSet("ios_trailIds_set", iosTrailIds);
        editor.putStringSet("is_empty_set", isEmptySet);
        editor.putStringSet("selection_names_set", selectionNamesSet);
        editor.putStringSet("selection_descriptions_set", selectionDescriptionsSet);
        editor.putStringSet("pin_location_lats_set", selectionPinLocationLatsSet);
        editor.putStringSet("pin_location_lngs_set", selectionPinLocationLngsSet);
        editor.putStringSet("admin_only_set", adminOnlySet);
        editor.putStringSet("filters_set", filtersSet);
        editor.apply();
        updateMapBounds();

        // Fetch Map Sizes

        ParseQuery<ParseObject> query = ParseQuery
                .getQuery(DataSyncManager.mapAndPhotoSizeClassName);
        if(!(context.getResources().getBoolean(AppResources.BoolResources.in_app_available))) {
            query.whereEqualTo("androidTrailId", context.getString(AppResources.StringRes.default_trail));
        } else {
            query.whereEqualTo("appGroup", appGroup);
        }
        query.setLimit(1000);

        querySection: {
            // Both branches end in the size query callback; first launch forces a network query.
            boolean first_open = prefs.getBoolean("first_open", true);
            if(first_open) {
                runFirstOpenQuery(query, DataSyncManager.mapAndPhotoSizeClassName);
            } else {
                queryOnlineOrLocal(query, DataSyncManager.mapAndPhotoSizeClassName);
            }
        }
    }

    public void setMapListener(BoolListener mapListener) {
        this.mapListener = mapListener;
    }

    public void load(boolean forceRefresh) {
        ParseQuery<ParseObject> query = buildTrailQuery();
        if(forceRefresh) {
            queryOnlineOrLocal(query, trailClassName);
        } else {
            queryLocal(query, trailClassName);
        }
    }

    /**
     * fromLocalDatastore throws IllegalStateException when the local datastore is not enabled;
     * that is reported as a failed load.
     */
    private void queryLocal(ParseQuery<ParseObject> query, String className) {
        try {
            query.fromLocalDatastore();
            query.findInBackground(new FetchResultCallback(this, className));
        } catch(IllegalStateException ex) {
            loadListener.onResult(false);
        }

    }

    /**
     * Runs Parse queries synchronously. For the app role it checks "admin", then "Admin-<id>"; for
     * the section role it checks Owner, then FreeAccessRegion, then FreeAccessTrail. Any
     * ParseException returns false.
     */
    public boolean isUserInRole(String role, String hsaTrailId) {
        if(hsaTrailId == null || (hsaTrailId != null && role.equals(""))) {
            return false;
        }
        ParseUser user = ParseUser.getCurrentUser();
        if(user == null || (user != null && user.getObjectId() == null)) {
            return false;
        }
        boolean isInRole = false;
        String prefs = context.getString(AppResources.StringRes.prefs);
        SharedPreferences sharedPrefs = context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
        Editor editor = sharedPrefs.edit();

        Globals globals = Globals.getInstance();

        try {
            ParseQuery<ParseRole> query = new ParseQuery<ParseRole>("_Role");
            // Only roles that list the user among their users count, whoever may read the role.
            query.whereEqualTo("users", user);
            if(role.equals(DataSyncManager.appRole)) {
                query.whereEqualTo("name", "admin");
                List<ParseRole> results = query.find();
                if(results == null || (results != null && results.size() == 0)) {
                    // whereEqualTo on the same key replaces the earlier condition, so the second
                    // find matches only the new name.
                    query.whereEqualTo("name", "Admin-" + hsaTrailId);
                    results = query.find();
                }
                // This also records admin status in Globals as a side effect.
                isInRole = (results != null && results.size() > 0);
                globals.setAdmin(isInRole);
            } else if(role.equals(DataSyncManager.sectionRole)) {
                query.whereEqualTo("name", "Owner-" + hsaTrailId);
                List<ParseRole> results = query.find();
                isInRole = (results != null && results.size() > 0);
                if(!isInRole) {
                    query.whereEqualTo("name", "FreeAccessRegion-" +
                            context.getString(AppResources.StringRes.app_group));
                    results = query.find();
                    isInRole = (results != null && results.size() > 0);
                    if(!isInRole) {
                        query.whereEqualTo("name", "FreeAccessTrail-" + hsaTrailId);
                        results = query.find();
                        isInRole = (results != null && results.size() > 0);
                    }
                    // Free access, but not ownership, is stored as a coupon flag for the trail.
                    if(isInRole) {
                        editor.putBoolean("coupon_" + hsaTrailId, true);
                        editor.apply();
                    }
                }
            }
            return isInRole;
        } catch(ParseException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Returns stored trail ids that do not appear in the given list.
     */
    private List<String> missingTrailIds(List<String> trailIds) {
        List<String> missingIds = new ArrayList<String>();
        TrailPurchaseHelper networkChecker = new TrailPurchaseHelper(context);
        String[] storedIds = networkChecker.getTrailIds();
        for(int a = 0; a < storedIds.length; a++) {
            boolean match = false;
            for(int b = 0; b < trailIds.size(); b++) {
                if(storedIds[a].equals(trailIds.get(b))) {
                    match = true;
                }
            }
            if(!match) {
                missingIds.add(storedIds[a]);
            }
        }
        return missingIds;
    }

    public HashMap<String, Boolean> getTrailAccessMap() {
        HashMap<String, Boolean> trailAccess = new HashMap<String, Boolean>();

        if(!(context.getResources().getBoolean(AppResources.BoolResources.in_app_available))) {
            trailAccess.put(context.getString(AppResources.StringRes.default_trail), true);
            return trailAccess;
        }

        TrailPurchaseHelper networkChecker = new TrailPurchaseHelper(context);
        String[] trailIds = networkChecker.getTrailIds();
        boolean purchased;
        boolean redeemed;
        double defaultPrice;
        networkChecker = new TrailPurchaseHelper(context);
        for(int a = 0; a < trailIds.length; a++) {
            purchased = networkChecker.isPurchased(trailIds[a]);
            redeemed = networkChecker.redeemCoupon(trailIds[a]);
            defaultPrice = networkChecker.getDefaultPrice(trailIds[a]);
            // A trail is open when it was purchased, redeemed, or has a zero default price.
            if(purchased || redeemed || defaultPrice == 0) {
                trailAccess.put(trailIds[a], true);
            } else {
                trailAccess.put(trailIds[a], false);
            }
        }
        return trailAccess;
    }

    ParseQuery<ParseObject> buildNearbyCommentQuery(LatLngBounds bounds) {
        // Assumes the bounds do not cross the antimeridian, since the southwest and northeast
        // corners are passed straight to the geo box.
        ParseGeoPoint southWestPoint = new ParseGeoPoint(bounds.southwest.latitude, bounds.southwest.longitude);
        ParseGeoPoint neastPoint = new ParseGeoPoint(bounds.northeast.latitude, bounds.northeast.longitude);
        ParseQuery<ParseObject> query = ParseQuery.getQuery("WaypointComment")
                .whereWithinGeoBox("location", southWestPoint, neastPoint);
        query.setLimit(1000);
        query.orderByDescending("dateWritten");
        return query;
    }

    private void fetchWaypointComments(ParseQuery<ParseObject> query) {
        Globals.getInstance().setFetchingComments(true);
        query.findInBackground(createCommentCallback());
    }

    public void updateMapBounds() {
        TrailPurchaseHelper networkChecker = new TrailPurchaseHelper(context);
        if(!networkChecker.isOnline()) {
            return;
        }

        RealmInstances realmInstance = new RealmInstances();
        Realm realm = realmInstance.openRealm(context);

        if(!(context.getResources().getBoolean(AppResources.BoolResources.in_app_available))) {
            final RealmResults trailResults = realm.f(Trail2.class).g();

            if(trailResults.size() == 0) {
                realm.close();
                return;
            }

            Trail2 trail = (Trail2) realm.b((RealmModel) trailResults.get(0));

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            double swLatitude = trail.getSwLatitude();
            double swLongitude = trail.getSwLongitude();
            double neLatitude = trail.getNeLatitude();
            double neLongitude = trail.getNeLongitude();
            LatLng swLatLng = new LatLng(swLatitude, swLongitude);
            LatLng neLatLng = new LatLng(neLatitude, neLongitude);
            builder.include(swLatLng);
            builder.include(neLatLng);
            bounds = builder.build();
            ParseQuery<ParseObject> query = buildNearbyCommentQuery(bounds);
            // Skipped while a comment fetch is already running, to avoid overlapping requests.
            if(!(Globals.getInstance().isFetchingComments())) {
                fetchWaypointComments(query);
            }
        } else {
            // Combines the bounds of all non-empty trails; if every trail is empty, there are no
            // bounds and no comments are fetched.
            final RealmResults trailResults = realm.f(Trail2.class).g();

            if(trailResults.size() == 0) {
                realm.close();
                return;
            }

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            boolean included = false;
            for(int i = 0; i < trailResults.size(); i++) {
                Trail2 trail = (Trail2) realm.b((RealmModel) trailResults.get(i));
                if(trail.isEmpty()) {
                    continue;
                }
                double swLatitude = trail.getSwLatitude();
                double swLongitude = trail.getSwLongitude();
                double neLatitude = trail.getNeLatitude();
                double neLongitude = trail.getNeLongitude();
                LatLng swLatLng = new LatLng(swLatitude, swLongitude);
                LatLng neLatLng = new LatLng(neLatitude, neLongitude);
                builder.include(swLatLng);
                builder.include(neLatLng);
                included = true;
            }

            if(!included) {
                realm.close();
                return;
            }
            bounds = builder.build();
            ParseQuery<ParseObject> query = buildNearbyCommentQuery(bounds);
            if(!(Globals.getInstance().isFetchingComments())) {
                fetchWaypointComments(query);
            }
        }

        realm.close();
    }
}
