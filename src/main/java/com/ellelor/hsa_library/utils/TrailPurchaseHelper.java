package com.ellelor.hsa_library.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.maps.model.LatLng;
import com.ellelor.hsa_library.AppDefaults;
import com.ellelor.hsa_library.AppResources;
import com.ellelor.hsa_library.Credentials;
import com.ellelor.hsa_library.GeoHelper;
import com.ellelor.hsa_library.Globals;
import com.ellelor.hsa_library.config.ReadBackendConfigTask;
import com.ellelor.hsa_library.model.FilterSelection;
import com.ellelor.hsa_library.model.InAppPurchase;
import com.ellelor.hsa_library.model.SpatialTreeNode;
import com.ellelor.hsa_library.model.TrailLine;
import com.ellelor.hsa_library.model.TrailPoint;
import com.ellelor.hsa_library.model.Waypoint;
import com.ellelor.hsa_library.purchase.ProductDetails;
import com.ellelor.hsa_library.purchase.Purchase;
import com.ellelor.hsa_library.purchase.PurchaseRegistry;
import com.ellelor.hsa_library.security.Config;
import com.parse.Parse;
import com.parse.ParseACL;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

@SuppressWarnings({"unused", "deprecation", "rawtypes"})
public class TrailPurchaseHelper {
    // Preference key for the wall-clock millis of the last completed backend config read;
    // markConfigRead writes it and isConfigStale compares against it.
    private static final String LAST_CONFIG_READ_KEY = "last_backend_config_read";
    // Age in whole hours at which the stored config counts as stale; isConfigStale truncates the
    // elapsed time, so 23 h 59 min still reads as 23 and keeps the cached config.
    private static final int HOURS_BETWEEN_CONFIG_READS = 24;
    // Static, so it is shared by every helper instance: a non-null value means a config read is in
    // flight, and later loadConfig calls attach their callback to it instead of starting another
    // read. finishConfigLoad resets it to null.
    private static ReadBackendConfigTask configTask;

    // Static flag shared across instances; once true, loadConfig runs callbacks at once and
    // refreshUserSession does its work. Nothing in this class sets it back to false.
    private static boolean configLoaded;

    // Used for every preference, resource, connectivity and Realm lookup; a few methods take their
    // own Context parameter, which shadows this field only inside those methods.
    private Context context;

    public TrailPurchaseHelper(Context context) {
        this.context = context;
    }

    // Gate for the per-language switches in getLocalizedName and getLocalizedLabel; while it
    // returns false for a language, those methods go straight to the waypoint's default name or
    // description.
    public boolean isLanguageSupported(String language) {
        return false;
    }

    // Picks the waypoint name for the device's two-letter language code from Locale.getDefault().
    // The language's value is used only when isLanguageSupported accepts the code and the waypoint
    // holds a non-null value for it; otherwise, including codes with no case such as "nl", the
    // default waypoint name is returned.
    public String getLocalizedName(Waypoint waypoint) {
        String localizedString = null;
        String deviceLanguage = Locale.getDefault().getLanguage();
        if (isLanguageSupported(deviceLanguage)) {
            switch (deviceLanguage) {
                case "de":
                    localizedString = waypoint.getGermanNameValue();
                    break;
                case "es":
                    localizedString = waypoint.getSpanishNameValue();
                    break;
                case "fr":
                    localizedString = waypoint.getFrenchNameValue();
                    break;
                case "it":
                    localizedString = waypoint.getItalianNameValue();
                    break;
                case "pt":
                    localizedString = waypoint.getPortugueseNameValue();
                    break;
                case "ja":
                    localizedString = waypoint.getJapaneseNameValue();
                    break;
                case "ko":
                    localizedString = waypoint.getKoreanNameValue();
                    break;
                case "zh":
                    localizedString = waypoint.getChineseNameValue();
                    break;
                case "en":
                    localizedString = waypoint.getEnglishNameValue();
                    break;
            }
            if (localizedString != null)
                return localizedString;
        }
        return waypoint.getWaypointNameValue();
    }

    // Same choice as getLocalizedName over the description fields, falling back to
    // getDescriptionValue when the language is not supported, has no case, or its value is null.
    public String getLocalizedLabel(Waypoint waypoint) {
        String localizedString = null;
        String deviceLanguage = Locale.getDefault().getLanguage();
        if (isLanguageSupported(deviceLanguage)) {
            switch (deviceLanguage) {
                case "de":
                    localizedString = waypoint.getGermanDescriptionValue();
                    break;
                case "es":
                    localizedString = waypoint.getSpanishDescriptionValue();
                    break;
                case "fr":
                    localizedString = waypoint.getFrenchDescriptionValue();
                    break;
                case "it":
                    localizedString = waypoint.getItalianDescriptionValue();
                    break;
                case "pt":
                    localizedString = waypoint.getPortugueseDescriptionValue();
                    break;
                case "ja":
                    localizedString = waypoint.getJapaneseDescriptionValue();
                    break;
                case "ko":
                    localizedString = waypoint.getKoreanDescriptionValue();
                    break;
                case "zh":
                    localizedString = waypoint.getChineseDescriptionValue();
                    break;
                case "en":
                    localizedString = waypoint.getEnglishDescriptionValue();
                    break;
            }
            if (localizedString != null)
                return localizedString;
        }
        return waypoint.getDescriptionValue();
    }

    // Refreshes the signed-in user's backend row and reports connectivity. Returns false without
    // any work until loadConfig has completed; after that the result is the connectivity state at
    // the moment it returns, whether or not the user update ran.
    public boolean refreshUserSession() {
        if (!configLoaded) return false;

        // An IllegalStateException thrown anywhere in this block is swallowed and the method still
        // returns the connectivity state.
        try {
            // Parse is initialized on every call, with the values initParse reads from encrypted
            // preferences.
            initParse();

            // first_open defaults to true, so until that flag is stored as false the method only
            // reports connectivity and skips map bounds, route upload and the user write.
            boolean isFirstOpen = this.context.getSharedPreferences(this.context.getString(AppResources.StringResources.prefs), Context.MODE_PRIVATE).getBoolean("first_open", true);
            if (isFirstOpen) return isNetworkConnected();

            // Map bounds are updated and local routes uploaded before the user checks below, so
            // both run even when offline or signed out.
            DataSyncManager trailLoader = new DataSyncManager(this.context);
            trailLoader.updateMapBounds();

            RouteManager routeManager = new RouteManager(this.context);
            routeManager.uploadLocalRoutes();

            ParseUser currentUser = ParseUser.getCurrentUser();
            // Offline, no cached user, or a user never saved (null objectId) ends here without a
            // query.
            if (!this.isNetworkConnected() || currentUser == null || currentUser.getObjectId() == null) {
                return this.isNetworkConnected();
            }

            // find() below blocks the calling thread until the query returns, so this method
            // should be called off the main thread.
            ParseQuery<ParseObject> query = new ParseQuery<>("_User");
            query.whereEqualTo("objectId", currentUser.getObjectId());

            try {
                List<ParseObject> objectList = query.find();
                if (objectList == null || objectList.isEmpty()) {
                    return isNetworkConnected();
                }
                ParseObject currentUserObject = objectList.get(0);
                // last_login is stamped with the device clock, not a server time.
                currentUserObject.put("last_login", new Date());

                // The ACL gives the user read and write, everyone read, and no public write; it
                // replaces whatever ACL the row had.
                ParseACL acl = new ParseACL();
                acl.setWriteAccess(currentUser, true);
                acl.setReadAccess(currentUser, true);
                acl.setPublicReadAccess(true);
                acl.setPublicWriteAccess(false);
                currentUserObject.setACL(acl);

                // saveEventually queues the save, so an offline failure does not throw here and
                // the returned value says nothing about whether the row was stored.
                currentUserObject.saveEventually();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } catch (IllegalStateException ignored) {
        }

        return isNetworkConnected();
    }

    // Reads server URL, app id and client key from the encrypted-preferences singleton, each
    // falling back to the StringScrambler-encoded Credentials value when its key is absent, then
    // initializes Parse with the local datastore enabled. getSingletonInstance relies on the
    // instance loadConfig builds with withSaveAsSingleton(true).
    private void initParse() {
        String appIdKey = "PARSE_APP_ID";
        String clientKey = "PARSE_CLIENT_KEY";
        String parseUrl = "PARSE_URL";
        String encodedUrl = StringScrambler.encode(Credentials.parseUrl);
        String encodedAppId = StringScrambler.encode(Credentials.parseAppId);
        String encodedClientKey = StringScrambler.encode(Credentials.parseClientKey);

        String url = com.pddstudio.preferences.encrypted.EncryptedPreferences.getSingletonInstance().getString(parseUrl, encodedUrl);
        String appId = com.pddstudio.preferences.encrypted.EncryptedPreferences.getSingletonInstance().getString(appIdKey, encodedAppId);
        String clientKeyVal = com.pddstudio.preferences.encrypted.EncryptedPreferences.getSingletonInstance().getString(clientKey, encodedClientKey);
        Parse.Configuration configuration = new Parse.Configuration.Builder(this.context)
            .server(url)
            .applicationId(appId)
            .clientKey(clientKeyVal)
            .enableLocalDataStore()
            .build();
        Parse.initialize(configuration);
        // New objects default to public read and no public write; the true argument of
        // setDefaultACL also grants the current user access on each new object.
        ParseACL defaultACL = new ParseACL();
        defaultACL.setPublicReadAccess(true);
        defaultACL.setPublicWriteAccess(false);
        ParseACL.setDefaultACL(defaultACL, true);
    }

    // Only PARSE_URL is checked; app id and client key are not, so a stored URL alone counts as
    // configured.
    private boolean isParseConfigured() {
        return com.pddstudio.preferences.encrypted.EncryptedPreferences.getSingletonInstance().contains("PARSE_URL");
    }

    // Connected means an active network exists and reports isConnected; isOnline repeats this
    // check publicly.
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    // Decides whether loadConfig must read the backend config again. Offline returns false, so a
    // cached config is reused instead of waiting on a read that cannot run. A missing timestamp
    // (0) forces a read. Otherwise, e.g. a read 30 hours ago gives 108,000,000 ms / 1000 / 60 / 60
    // = 30 ≥ 24, so stale; a clock set backwards gives a negative difference and counts as fresh.
    private boolean isConfigStale() {
        boolean connected = isNetworkConnected();
        if (!connected) return false;
        Context ctx = context;
        String prefsName = ctx.getString(AppResources.StringResources.prefs);
        SharedPreferences prefs = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        long lastRead = prefs.getLong(LAST_CONFIG_READ_KEY, 0L);
        if (lastRead == 0L) return true;
        long now = System.currentTimeMillis();
        long diff = now - lastRead;
        long diffHours = diff / 1000L / 60L / 60L;
        return diffHours >= HOURS_BETWEEN_CONFIG_READS;
    }

    // Called only from finishConfigLoad, after a backend read completes, so the 24-hour window
    // restarts from that completion time.
    private void markConfigRead() {
        String prefsName = this.context.getString(AppResources.StringResources.prefs);
        SharedPreferences prefs = this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefs.edit();
        e.putLong(LAST_CONFIG_READ_KEY, System.currentTimeMillis());
        e.apply();
    }

    // Makes sure the backend config is available, then runs loadCallback, either at once or once
    // the config task finishes. Order matters: the version code and encrypted-preferences
    // singleton are set up before any Parse values are checked, since isParseConfigured reads that
    // singleton. A present, fresh config marks the load done immediately; otherwise a
    // ReadBackendConfigTask is started, or the pending one receives this callback.
    public void loadConfig(Callback loadCallback) {
        if (configLoaded) {
            loadCallback.run();
            return;
        }

        try {
            // Config.mVersionCode is refreshed on every call that gets past the already-loaded
            // fast path.
            Config.mVersionCode = this.context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;

            // ReflectiveInitializer and the encrypted preferences are set up once per process; the
            // encryption password is Credentials.storeKey passed through StringScrambler.encode.
            if (!ReflectiveInitializer.isInitialized()) {
                ReflectiveInitializer.initialize();
                String licenseKeyVal = Credentials.storeKey;
                new com.pddstudio.preferences.encrypted.EncryptedPreferences.Builder(this.context)
                    .withEncryptionPassword(StringScrambler.encode(licenseKeyVal))
                    .withSaveAsSingleton(true)
                    .build();
            }

            // A stored PARSE_URL plus a read within the last 24 hours, or no network at all, marks
            // the config loaded without a backend read and without touching the stored timestamp.
            if (isParseConfigured() && !isConfigStale()) {
                this.configLoaded = true;
                loadCallback.run();
                return;
            }

            // Only one task runs at a time: a caller arriving while a read is pending attaches its
            // own callback through setCallback instead of starting another read.
            if (configTask == null) {
                configTask = new ReadBackendConfigTask(this.context, new DelegatingRunnable(this, loadCallback));
                String[] emptyUrl = new String[0];
                configTask.execute(emptyUrl);
            } else {
                configTask.setCallback(new DelegatingTaskRunnable(this, loadCallback));
            }
        } catch (Exception ignored) {
            // Any exception in the steps above is printed and dropped; configLoaded then stays
            // false and this call does not run loadCallback.
            ignored.printStackTrace();
        }
    }

    // Completes a backend config read: clears the static task so a later stale check can start a
    // new one, stamps the read time, marks the config loaded, and only then runs the callback, so
    // the callback already sees configLoaded as true.
    void finishConfigLoad(Callback loadCallback) {
        this.configTask = null;
        markConfigRead();
        this.configLoaded = true;
        loadCallback.run();
    }

    /** True while no trail has been chosen yet. */
    public boolean needsSelection() {
        // trail_identity is the key getTrailIdentity and getCurrentRouteTag read; only its
        // presence is tested, not its value.
        String prefs = context.getString(AppResources.StringResources.prefs);
        return !context.getSharedPreferences(prefs, Context.MODE_PRIVATE).contains("trail_identity");
    }

    // True when the stored current route tag equals AppDefaults.Constants.mapKey, meaning the
    // selection's own main route is current rather than another tag set through setCurrentRoute.
    // getCurrentRouteTag defaults a missing tag to the map key, so no stored route counts as the
    // main route.
    public boolean isRouteSelected() {
        String mapKey = AppDefaults.Constants.mapKey;
        String currentTag = getCurrentRouteTag();
        if (currentTag == null) return false;
        return currentTag.equals(mapKey);
    }

    // Tells whether the current selection has primary trails. primary_exists_<mapKey> works as a
    // three-way switch: 1 means yes, 0 or unset means check the trail-line Realm, and any other
    // value means no. The Realm check is not written back, so it repeats on each call while the
    // preference is 0.
    public boolean isPrimaryAvailable() {
        String prefsName = context.getString(AppResources.StringResources.prefs);

        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        int primaryExists = prefs.getInt("primary_exists_" + AppDefaults.Constants.mapKey, 0);
        if (primaryExists == 0) {
            RealmInstances realmInstances = new RealmInstances();
            Realm realm = realmInstances.openTrailLineRealm(context);
            // Only the first FilterSelection found with the map key is examined, even if several
            // exist.
            RealmResults filterSelectionRealmResults =
                realm.f(FilterSelection.class)
                    .d("selection_id",
                        AppDefaults.Constants.mapKey)
                    .g();

            FilterSelection filterSelection = null;
            if (filterSelectionRealmResults.size() > 0) {
                filterSelection = (FilterSelection) filterSelectionRealmResults.get(0);
            }

            if (filterSelection == null) {
                realm.close();
                return false;
            }

            // A selection whose trail-id array is null or empty counts as having no primary
            // trails.
            String[] trailIds = filterSelection.getTextArray();
            if (trailIds == null || (trailIds != null && trailIds.length < 1)) {
                realm.close();
                return false;
            }
            realm.close();
            return true;
        }

        return primaryExists == 1;
    }

    // Scans selection_descriptions_set, whose entries are read as "description;selectionId". The
    // set has no order, so if two entries share an id either may be returned. Every entry must
    // contain a ';' because split[1] is read unconditionally.
    public String getDescription(String selectionId) {
        String prefs = context.getString(AppResources.StringResources.prefs);
        Set<String> selectionDescriptionsSet = context.getSharedPreferences(prefs, Context.MODE_PRIVATE).getStringSet("selection_descriptions_set", null);
        if (selectionDescriptionsSet == null) return null;

        for (String selectionDescription : selectionDescriptionsSet) {
            String[] split = selectionDescription.split(";");
            if (split[1].equals(selectionId)) {
                try {
                    return split[0];

                } catch (NumberFormatException e) {
                    return null;
                }
            }
        }

        return null;
    }

    // Same "value;id" scan as getDescription over selection_names_set, returning the name part for
    // the matching selection id; null when the set or a match is missing.
    public String getBundleName(String selectionId) {
        String prefsName = this.context.getString(AppResources.StringResources.prefs);
        SharedPreferences prefs = this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Set<String> selectionNamesSet = prefs.getStringSet("selection_names_set", null);
        if (selectionNamesSet == null) return null;

        for (String selectionName : selectionNamesSet) {
            String[] split = selectionName.split(";");
            if (split[1].equals(selectionId)) {
                try {
                    return split[0];

                } catch (NumberFormatException e) {
                    return null;
                }
            }
        }

        return null;
    }

    // Same "value;id" scan over filters_set, keyed by filter id.
    public String getFilterName(String filterId) {
        String prefsName = context.getString(AppResources.StringResources.prefs);

        Set<String> filterNamesSet = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getStringSet("filters_set", null);
        if (filterNamesSet == null) return null;
        for (String filterName : filterNamesSet) {
            String[] filterParts = filterName.split(";");
            if (filterParts[1].equals(filterId)) {
                try {
                    return filterParts[0];

                } catch (NumberFormatException e) {
                    return null;
                }
            }
        }

        return null;

    }

    // Returns the type field of the first purchase record found with this selectionId, or null
    // when there is none; the value is read before the Realm closes.
    public String getMapFileName(String productId) {
        RealmInstances realmInstances = new RealmInstances();
        Realm purchasesRealm = realmInstances.openPurchasesRealm(context);
        RealmResults realmResults =
            purchasesRealm.f(InAppPurchase.class)
                .d("selectionId", productId)
                .g();

        InAppPurchase purchase = null;
        if (realmResults.size() > 0) {
            purchase = (InAppPurchase) realmResults.get(0);
        }

        String name = null;
        if (purchase != null) {
            name = purchase.getType();
        }

        purchasesRealm.close();

        return name;
    }

    // Lower-cases each package-prefixed id from getProductIds, e.g. "a.b.Trail1" becomes
    // "a.b.trail1"; a null from getProductIds passes straight through.
    public List<String> getLowerCaseProductIds() {
        List<String> ids = getProductIds();
        if (ids == null) return null;
        List<String> loweredIds = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++) {
            loweredIds.add(ids.get(i).toLowerCase());
        }
        return loweredIds;
    }

    // Raw copy of selection_ids_set in the set's iteration order, without the package prefix
    // getProductIds adds or the sort getSelectionIds applies.
    public String[] getTrailIds() {
        String prefsName = context.getString(AppResources.StringResources.prefs);
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (prefs == null) return null;
        Set<String> selectionIdsSet = prefs.getStringSet("selection_ids_set", null);
        if (selectionIdsSet == null) return null;

        String[] ids = selectionIdsSet.toArray(new String[selectionIdsSet.size()]);

        return ids;
    }

    // Gives the same list as getLowerCaseProductIds, lower-cased and package-prefixed;
    // handlePurchaseResult uses these as store product ids.
    public List<String> getLowerCaseSelectionIds() {
        List<String> ids = getProductIds();
        if (ids == null) return null;
        List<String> loweredIds = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++) {
            loweredIds.add(ids.get(i).toLowerCase());
        }
        return loweredIds;
    }

    // Turns each stored selection id into a store product id by prefixing the package name and a
    // dot: package "a.b" with id "Trail1" gives "a.b.Trail1". Returns null both when the set is
    // missing and when it is empty, never an empty list.
    public List<String> getProductIds() {
        String prefsName = this.context.getString(AppResources.StringResources.prefs);
        Set<String> selectionIdsSet = this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getStringSet("selection_ids_set", null);
        List<String> productIds = new ArrayList<>();
        if (selectionIdsSet == null) return null;

        List<String> selectionIds = new ArrayList<>(selectionIdsSet);
        for (int i = 0; i < selectionIds.size(); i++) {
            String packagePrefix = this.context.getPackageName() + '.';
            productIds.add(packagePrefix + selectionIds.get(i));
        }

        if (productIds.size() == 0) return null;
        return productIds;
    }

    // Lists bundle purchases that contain productId, skipping the record whose own selectionId is
    // productId. Membership uses List.contains, so ids must match case exactly. Returns null
    // rather than an empty list, which isInBundle relies on.
    public List<InAppPurchase> getBundlePurchases(String productId) {
        List<InAppPurchase> purchases = new ArrayList<>();
        RealmInstances realmInstances = new RealmInstances();
        Realm purchasesRealm = realmInstances.openPurchasesRealm(context);
        RealmResults bundleResults =
            purchasesRealm.f(InAppPurchase.class)
                .f("productIds", (String) null)
                .g();

        if (bundleResults.size() > 0) {
            List detachedBundle = purchasesRealm.a((Iterable) bundleResults);
            for (int i = 0; i < detachedBundle.size(); i++) {
                InAppPurchase purchase = (InAppPurchase) detachedBundle.get(i);

                List<String> productIdList = purchase.getProductIdList();

                if (!purchase.getSelectionId().equals(productId) && productIdList.contains(productId)) {
                    purchases.add(purchase);
                }
            }
        }

        if (purchases.size() == 0) purchases = null;

        purchasesRealm.close();
        return purchases;
    }

    // Stores the route per selection under current_route_tag_<mapKey>, so each selection remembers
    // its own current route; storing the map key itself makes the main route current (see
    // isRouteSelected).
    public void setCurrentRoute(String routeTag) {
        String mapKey = AppDefaults.Constants.mapKey;

        String prefs = context.getString(AppResources.StringResources.prefs);
        SharedPreferences shared = context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = shared.edit();
        e.putString("current_route_tag_" + mapKey, routeTag);
        e.apply();
    }

    // Text after the last dot of the package name; with no dot lastIndexOf gives -1 and the whole
    // name is returned.
    public String getAppSuffix() {
        String pkg = context.getPackageName();
        int i = pkg.lastIndexOf(".");
        String suffix = pkg.substring(i + 1);
        return suffix;
    }

    // Maps a store product id back to a stored selection id in its original case. The part after
    // the last dot is lower-cased and compared case-insensitively with the sorted selection ids:
    // "a.b.trail1" against ["Alpha", "Trail1"] returns "Trail1". With no match, or no stored ids,
    // the lower-cased suffix itself is returned.
    public String matchTrailId(String trailId) {
        String suffix = trailId.substring(trailId.lastIndexOf(".") + 1).toLowerCase();
        String id = suffix;

        // The loop stops at the first case-insensitive match, so if two ids differ only by case
        // the one that sorts first wins.
        List<String> selectionIds = getSelectionIds();
        if (selectionIds != null) {
            int a = 0;
            while (true) {
                if (a < selectionIds.size()) {
                    String sId = selectionIds.get(a);
                    String s = sId.toLowerCase();
                    if (s.equals(suffix)) {
                        id = selectionIds.get(a);
                        break;
                    }

                    a++;
                    continue;
                }
                break;
            }
        } else {
            return suffix;
        }

        return id;
    }

    // Sorted copy of selection_ids_set, giving callers a stable order; null when the set is
    // missing.
    public List<String> getSelectionIds() {
        String prefs = context.getString(AppResources.StringResources.prefs);
        Set<String> selectionIdSet = context.getSharedPreferences(prefs, Context.MODE_PRIVATE).getStringSet("selection_ids_set", null);
        if (selectionIdSet == null) return null;
        List<String> selectionIds = new ArrayList<>(selectionIdSet);
        Collections.sort(selectionIds);
        return selectionIds;
    }

    // Falls back to the default_trail string resource while no trail has been chosen (see
    // needsSelection).
    public String getTrailIdentity() {
        String prefs = context.getString(AppResources.StringResources.prefs);
        SharedPreferences shared = context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
        return shared.getString("trail_identity", context.getString(AppResources.StringResources.default_trail));
    }

    // Looks up "price;id" entries in default_price_set and returns the price as a double. -1
    // stands for unknown: no set, no matching id, or text Double.valueOf cannot parse. A price of
    // 0 means free, which isUnlocked and redeemCoupon treat as unlocked.
    public double getDefaultPrice(String trailId) {
        String prefs = context.getString(AppResources.StringResources.prefs);
        Set<String> defaultPrice = context.getSharedPreferences(prefs, Context.MODE_PRIVATE).getStringSet("default_price_set", null);
        if (defaultPrice == null) return -1;

        for (String defaultPrices : defaultPrice) {
            String[] split = defaultPrices.split(";");
            if (split[1].equals(trailId)) {
                try {
                    return Double.valueOf(split[0]);

                } catch (NumberFormatException e) {
                    return -1.0;
                }
            }
        }
        return -1.0;
    }

    // The default price with two decimals, for the selector's "$price" pin label.
    public String getFormattedPrice(String trailId) {
        // An unknown price of -1 formats as "-1.00", so callers should check getDefaultPrice first
        // when that matters.
        return String.format(Locale.US, "%.2f", getDefaultPrice(trailId));
    }

    // A trail is in a bundle when another selection's bundle lists it.
    public boolean isInBundle(String trailId) {
        return getBundlePurchases(trailId) != null;
    }

    // Display name of the current route: when the main route is current the selection's name from
    // selection_names_set is used; any other stored tag is shown as it is.
    public String getCurrentRouteName() {
        String mapKey = AppDefaults.Constants.mapKey;
        String prefs = context.getString(AppResources.StringResources.prefs);
        String routeName = context.getSharedPreferences(prefs, Context.MODE_PRIVATE)
            .getString("current_route_tag_" + mapKey, mapKey);
        if (routeName.equals(mapKey)) {
            routeName = getNameForSelection(mapKey);
        }
        return routeName;
    }

    // When mapKey is null, the global is seeded from the stored trail identity, and the lookup
    // below uses it.
    public String getCurrentRouteTag() {
        String mapKey = AppDefaults.Constants.mapKey;
        String prefs = context.getString(AppResources.StringResources.prefs);
        SharedPreferences shared = context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
        if (mapKey == null) {
            AppDefaults.Constants.mapKey = shared.getString("trail_identity", context.getString(AppResources.StringResources.default_trail));
            mapKey = AppDefaults.Constants.mapKey;
        }
        // With no stored tag the map key is returned, which makes the main route current by
        // default.
        return shared.getString("current_route_tag_" + mapKey, mapKey);
    }

    // Same "name;id" lookup as getBundleName, walking an array snapshot of selection_names_set;
    // returns the first matching name or null.
    public String getNameForSelection(String selectionId) {
        String prefs = context.getString(AppResources.StringResources.prefs);
        Set<String> selectionNamesSet = context.getSharedPreferences(prefs, Context.MODE_PRIVATE).getStringSet("selection_names_set", null);
        if (selectionNamesSet == null) return null;
        String[] selectionNames = selectionNamesSet.toArray(new String[selectionNamesSet.size()]);

        for (int a = 0; a < selectionNames.length; a++) {
            String selectionName = selectionNames[a];
            String[] split = selectionName.split(";");
            if (split[1].equals(selectionId)) {
                String name = split[0];
                return name;
            }
        }

        return null;
    }

    // Per-map zoom stored under f_zoom_level_<mapId>; 13.0 when nothing is stored.
    public float getZoomLevel(String mapId) {
        String prefs = context.getString(AppResources.StringResources.prefs);
        SharedPreferences shared = context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
        float zoom = shared.getFloat("f_zoom_level_" + mapId, 13.0f);
        return zoom;
    }

    // Builds the label column that pairs index-for-index with splitWaypointNames: slot 0 is null
    // for the leading all-waypoints entry, then one label per ';'-separated "name::label" entry.
    // "A::x;B" gives [null, "x", ""]; a null list gives [null]; an empty string splits into one
    // empty entry and gives [null, ""].
    public String[] parseWaypointLabels(String waypointList) {
        if (waypointList == null) {
            return new String[]{null};
        }
        String[] entries = waypointList.split(";");
        String[] labels = new String[entries.length + 1];
        labels[0] = null;
        for (int i = 1; i < labels.length; i++) {
            String[] pair = entries[i - 1].split("::");
            if (pair.length > 1) {
                labels[i] = pair[1];
            } else {
                labels[i] = "";
            }
        }
        return labels;
    }

    // findWaypoint matches the map key and the current route tag as well as the id, so the same id
    // can give a different waypoint after setCurrentRoute. The localized name is read before the
    // Realm closes; null when nothing matches.
    public String getWaypointName(String waypointId) {
        RealmInstances realmInstances = new RealmInstances();
        Realm realm = realmInstances.openWaypointsRealm(context);
        Waypoint waypoint = findWaypoint(realm, waypointId);

        String name = null;

        if (waypoint != null) {
            name = getLocalizedName(waypoint);
        }

        realm.close();

        return name;
    }

    // Reads admin_only_set entries as "flag;mapId". The first entry whose id matches decides: only
    // the exact string "true" returns true, anything else ends the scan with false.
    public boolean requiresSignIn(String mapId) {
        String prefs = context.getString(AppResources.StringResources.prefs);
        Set<String> adminOnlySet = context.getSharedPreferences(prefs, Context.MODE_PRIVATE).getStringSet("admin_only_set", null);
        if (adminOnlySet == null) return false;

        for (String adminOnly : adminOnlySet) {
            String[] items = adminOnly.split(";");
            if (items[1].equals(mapId)) {
                if (items[0].equals("true")) {
                    return true;
                }
                break;
            }
        }
        return false;
    }

    // Companion to parseWaypointLabels: slot 0 holds the all_waypoints string, followed by the
    // name part of each "name::label" entry. "A::x;B" gives [all, "A", "B"]; a null list gives
    // just [all].
    public String[] splitWaypointNames(String waypointList) {
        if (waypointList == null) {
            return new String[]{context.getString(AppResources.StringResources.all_waypoints)};
        }
        String[] entries = waypointList.split(";");
        String[] names = new String[entries.length + 1];
        names[0] = context.getString(AppResources.StringResources.all_waypoints);
        for (int i = 1; i < names.length; i++) {
            String[] pair = entries[i - 1].split("::");
            names[i] = pair[0];
        }
        return names;
    }

    // Color keyed by guide and selection id; the int literal is returned when nothing is stored.
    public int getTrailColor(String guideId, String selectionId) {
        String prefs = context.getString(AppResources.StringResources.prefs);
        SharedPreferences shared = context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
        int color = shared.getInt("encoded_polyline_color_" + guideId + "_" + selectionId, -16776961);
        return color;
    }

    // Per-guide category stored under GUIDE_CATEGORY_<guideId>, defaulting to the
    // default_category_list string resource.
    public String getGuideCategory(String guideId) {
        Context ctx = context;
        String prefsName = ctx.getString(AppResources.StringResources.prefs);
        SharedPreferences prefs = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String defaultCategory = ctx.getString(AppResources.StringResources.default_category_list);
        return prefs.getString("GUIDE_CATEGORY_" + guideId, defaultCategory);
    }

    // Returns the text array of the first FilterSelection for the selection id: the trail ids that
    // findNearestInSelection restricts its search to. The object comes from filtersRealm.b and its
    // array is read after the Realm is closed; null when no selection exists.
    public String[] getSelectionWaypointIds(String selectionId) {
        RealmInstances realmInstances = new RealmInstances();
        Realm filtersRealm = realmInstances.openTrailLineRealm(context);
        RealmResults routes = filtersRealm.f(FilterSelection.class)
            .d("selection_id", selectionId).g();
        FilterSelection detailRoute = null;
        if (routes.size() > 0) {
            detailRoute = (FilterSelection) filtersRealm.b((RealmModel) routes.get(0));
        }

        filtersRealm.close();

        if (detailRoute != null) {
            return detailRoute.getTextArray();
        } else {
            return null;
        }
    }

    // Same three values as findWaypoint (map key, current route tag, waypoint id), but the first
    // match is passed through realm.b before the Realm closes and that result is returned; null
    // when nothing matches.
    public Waypoint getWaypoint(String waypointId) {
        RealmInstances realmInstances = new RealmInstances();
        Realm realm = realmInstances.openWaypointsRealm(context);
        RealmResults waypointRealmResults =
            realm.f(Waypoint.class)
                .d("selection_id",
                    AppDefaults.Constants.mapKey)
                .d("route_name",
                    getCurrentRouteTag())
                .d("waypoint_id",
                    waypointId).g();
        Waypoint routePoint = null;
        if (waypointRealmResults.size() > 0) {
            routePoint = (Waypoint) realm.b((RealmModel) waypointRealmResults.get(0));
        }
        realm.close();
        return routePoint;
    }

    // Formats "<label>: <value> <unit>" with the elevation converted through UnitPreferences. With
    // no matching waypoint the value is empty, leaving two spaces before the unit.
    public String getElevationText(String waypointId) {
        Waypoint waypoint = getWaypoint(waypointId);
        Context ctx = context;
        String elevationLabel = ctx.getResources().getString(AppResources.StringResources.elevation);
        UnitPreferences preferences = new UnitPreferences(ctx);
        String units = preferences.getElevationUnit();
        String displayElevation = "";
        if (waypoint != null) {
            displayElevation = String.valueOf((double) preferences.toDisplayElevation(waypoint.getElevationValue()));
        }
        String text = elevationLabel + ": " + displayElevation + " " + units;
        return text;
    }

    // Describes where a waypoint lies relative to the user's stored location, or returns null when
    // it cannot: the main route current without primary trails, a stored location of exactly 0,0
    // (treated as unknown), no nearest trail point, or no waypoint or an id value of -1. The
    // "my_location" id returns fixed text before any of these checks.
    public String getLocationMessage(String waypointId) {
        if (waypointId.equals("my_location")) {
            return "my location message";
        }

        if (!isPrimaryAvailable() && isRouteSelected()) {
            return null;
        }

        GeoHelper geoHelper = new GeoHelper();
        Context ctx = context;
        Location myLocation = geoHelper.getStoredLocation(ctx);
        if (myLocation.getLatitude() == 0.0 && myLocation.getLongitude() == 0.0) {
            return null;
        }

        TrailPoint here = findNearestForRoute(myLocation.getLatitude(), myLocation.getLongitude());
        if (here == null) return null;

        double hDistance = here.getDistance();

        RealmInstances realmInstances = new RealmInstances();

        Realm realm = realmInstances.openWaypointsRealm(ctx);
        Waypoint waypoint = findWaypoint(realm, waypointId);

        if (waypoint == null || waypoint.getIdValue() == -1) {
            realm.close();
            return null;
        }

        String info = null;
        // A waypoint tied to a town guide other than itself is described by that town's name
        // instead of a distance.
        if (waypoint.getTownGuideValue() != null && !waypoint.getTownGuideValue().equals(waypoint.getWaypointIdValue())) {
            info = ctx.getString(AppResources.StringResources.town) + ": " + getWaypointName(waypoint.getTownGuideValue());

        } else {
            String displayDistanceUnits;
            double displayDistanceDiff;
            double distanceDiff;
            UnitPreferences preferences = new UnitPreferences(ctx);
            displayDistanceUnits = preferences.getDistanceUnitWordPlural();
            // The difference is the waypoint's trail distance minus the user's nearest-point
            // distance, rounded to one decimal before unit conversion; the shown value is its
            // absolute size, while its sign and the direction preference pick ahead or behind.
            distanceDiff = geoHelper.roundTo(waypoint.getTrailDistanceValue() - hDistance, 1);
            displayDistanceDiff = preferences.convertToDisplayDistance(distanceDiff);
            displayDistanceDiff = Math.abs(displayDistanceDiff);
            boolean usesMiles = preferences.usesMiles();
            boolean isDefaultDirection = preferences.isDirectionDefault();
            // The threshold is checked on the unconverted difference: 161 with miles, 100
            // otherwise. Example without miles and in the default direction: 5300 − 5000 = 300 ≥
            // 100 gives "<300 converted> <units> ahead", while −50 lies within ±100 and gives the
            // nearby text. A non-default direction swaps ahead and behind.
            if (usesMiles) {
                if ((distanceDiff >= 161 && isDefaultDirection) || (distanceDiff <= -161 && !isDefaultDirection)) {
                    info = displayDistanceDiff + " " + displayDistanceUnits + " " + ctx.getString(AppResources.StringResources.ahead);

                } else if ((distanceDiff <= -161 && isDefaultDirection) || (distanceDiff >= 161 && !isDefaultDirection)) {
                    info = displayDistanceDiff + " " + displayDistanceUnits + " " + ctx.getString(AppResources.StringResources.behind);

                } else {
                    info = ctx.getString(AppResources.StringResources.nearby);
                }

            } else {
                if ((distanceDiff >= 100 && isDefaultDirection) || (distanceDiff <= -100 && !isDefaultDirection)) {
                    info = displayDistanceDiff + " " + displayDistanceUnits + " " + ctx.getString(AppResources.StringResources.ahead);

                } else if ((distanceDiff <= -100 && isDefaultDirection) || (distanceDiff >= 100 && !isDefaultDirection)) {
                    info = displayDistanceDiff + " " + displayDistanceUnits + " " + ctx.getString(AppResources.StringResources.behind);

                } else {
                    info = ctx.getString(AppResources.StringResources.nearby);
                }
            }
        }

        realm.close();
        return info;
    }

    // Signed distance from the user's nearest trail point to routeDistance, in display units
    // rounded to one decimal after conversion. Example: routeDistance 1200 and a nearest-point
    // distance of 1000 give 200 before conversion. The sign flips only when the main route is
    // current and the direction preference is not the default. Null when the stored location is
    // 0,0 or no point is found.
    public Double getDistanceAlongTrail(double routeDistance, double routeLatitude, double routeLongitude) {
        GeoHelper geoHelper = new GeoHelper();
        UnitPreferences preferences = new UnitPreferences(context);
        Location myLocation = geoHelper.getStoredLocation(context);
        if (myLocation.getLatitude() == 0.0 && myLocation.getLongitude() == 0.0) {
            return null;
        }

        TrailPoint here = findNearestForRoute(myLocation.getLatitude(), myLocation.getLongitude());
        if (here == null) return null;

        double difference = routeDistance - here.getDistance();
        double displayDifference = preferences.convertToDisplayDistance(difference);
        double roundedDifference = geoHelper.roundTo(displayDifference, 1);
        if (isRouteSelected() && !preferences.isDirectionDefault()) {
            roundedDifference *= -1.0;
        }
        return roundedDifference;
    }

    /**
     * Builds "trailName;distance;status" for the waypoint from the loaded route trees.
     */
    public String buildRouteStatusString(Realm realm, Waypoint waypoint) {
        // The three route facts are read once up front, each from preferences and possibly a
        // Realm. status starts at 0 and fallbackStatus at 1; the branches set -1 for off route, 1
        // for on route within 100 m, or leave 0 when the waypoint's LatLng places it on the
        // current route.
        boolean routeSelected = isRouteSelected();
        boolean primaryAvailable = isPrimaryAvailable();
        String currentRouteTag = getCurrentRouteTag();
        int status = 0;
        int fallbackStatus = 1;

        String eventResult = null;

        if (primaryAvailable) {
            if (routeSelected) {
                // A waypoint with id value 1 and no LatLng only gets a trail name: the primary
                // tree restricted to the selection's trail ids, read through the caller's realm,
                // supplies the nearest point, and distance and status are written as the text
                // "null" so getWaypointDistanceText leaves them unchanged.
                if (waypoint.getIdValue() == 1 && waypoint.getLatLng() == null) {
                    Globals globals = Globals.getInstance();
                    RealmResults filterSelectionRealmResults =
                        realm.f(FilterSelection.class)
                            .d("selection_id",
                                AppDefaults.Constants.mapKey).g();

                    FilterSelection filterSelection = null;
                    if (filterSelectionRealmResults.size() > 0) {
                        filterSelection = (FilterSelection) realm.b((RealmModel) filterSelectionRealmResults.get(0));
                    }

                    String[] trailIds = null;
                    if (filterSelection != null) {
                        trailIds = filterSelection.getTextArray();
                    }

                    TrailPoint found = null;
                    if (trailIds != null) {
                        SpatialTreeNode tree = globals.getPrimaryRoute();
                        if (tree != null) {
                            found = tree.findNearestPointByKeys(trailIds, waypoint.getLatitudeValue(), waypoint.getLongitudeValue());
                        }
                    }

                    if (found != null) {
                        eventResult = found.getTrailName() + ";null;null";
                    }

                } else {
                    // Other waypoints search the selection's trails first. When a point is found
                    // and the waypoint has a LatLng, the search is repeated from the LatLng and
                    // status stays 0; without a LatLng the 100 m rule below applies. Finding
                    // nothing sets -1 and produces no result.
                    TrailPoint found = findNearestInSelection(waypoint.getLatitudeValue(), waypoint.getLongitudeValue());

                    if (found != null) {
                        if (waypoint.getLatLng() != null) {
                            found = findNearestInSelection(waypoint.getLatLng().latitude, waypoint.getLatLng().longitude);

                        } else {
                            double metersDifference = haversineMeters(waypoint.getLatitudeValue(), found.getLatitude(), waypoint.getLongitudeValue(), found.getLongitude());
                            // More than 100 m from the selection's trails falls back to the whole
                            // primary tree and marks the waypoint off route; closer is on route.
                            if (metersDifference > 100.0) {
                                found = findNearestPrimaryPoint(waypoint.getLatitudeValue(), waypoint.getLongitudeValue());
                            }
                            status = metersDifference > 100.0 ? -1 : 1;
                        }
                    } else {
                        status = -1;
                    }

                    if (found != null) {
                        double distance = found.getDistance();
                        eventResult = found.getTrailName() + ";" + distance + ";" + status;
                    }
                }

            } else {
                // Main route not current: findNearestForRoute searches the secondary tree here. A
                // point farther than 100 m is replaced by findClosestPoint over both trees and
                // fallbackStatus becomes -1; finding nothing also gives -1.
                TrailPoint found = findNearestForRoute(waypoint.getLatitudeValue(), waypoint.getLongitudeValue());

                if (found != null) {
                    double metersDifference = haversineMeters(waypoint.getLatitudeValue(), found.getLatitude(), waypoint.getLongitudeValue(), found.getLongitude());
                    if (metersDifference > 100.0) {
                        found = findClosestPoint(waypoint.getLatitudeValue(), waypoint.getLongitudeValue());
                        fallbackStatus = -1;
                    }
                } else {
                    fallbackStatus = -1;
                }

                // A LatLng gets a second search through findClosestRoutePoint: a point on the
                // current route tag replaces the result with status 0; a point on another trail
                // sets -1 but keeps the earlier result. Without a LatLng, or with no point there,
                // fallbackStatus decides.
                if (waypoint.getLatLng() != null) {
                    TrailPoint alt = findClosestRoutePoint(waypoint.getLatLng().latitude, waypoint.getLatLng().longitude);
                    if (alt != null) {
                        if (alt.getTrailId().equals(currentRouteTag)) {
                            found = alt;
                        } else {
                            status = -1;
                        }
                    } else {
                        status = fallbackStatus;
                    }
                } else {
                    status = fallbackStatus;
                }

                if (found != null) {
                    eventResult = found.getTrailName() + ";" + found.getDistance() + ";" + status;
                }
            }

        } else if (routeSelected && waypoint.getLatLng() == null) {
            // Without primary trails and with the main route current, the whole primary tree is
            // searched. The first field here is the point's trail id rather than its name, and
            // status is fixed: 1 when searched from the waypoint's coordinates, 0 when searched
            // from its LatLng.
            TrailPoint found = findNearestPrimaryPoint(waypoint.getLatitudeValue(), waypoint.getLongitudeValue());
            if (found != null) {
                eventResult = found.getTrailId() + ";" + found.getDistance() + ";1";
            }

        } else if (routeSelected && waypoint.getLatLng() != null) {
            TrailPoint found = findNearestPrimaryPoint(waypoint.getLatLng().latitude, waypoint.getLatLng().longitude);
            if (found != null) {
                eventResult = found.getTrailId() + ";" + found.getDistance() + ";0";
            }

        } else {
            // Neither primary trails nor the main route: the same 100 m test, but the fallback
            // searches the whole primary tree. The LatLng point is used only when it lies on the
            // current route tag, with status 0; otherwise the earlier point and fallbackStatus are
            // used. The result stays null if the first search finds nothing.
            TrailPoint found = findNearestForRoute(waypoint.getLatitudeValue(), waypoint.getLongitudeValue());

            if (found != null) {
                double distance = haversineMeters(waypoint.getLatitudeValue(), found.getLatitude(), waypoint.getLongitudeValue(), found.getLongitude());
                if (distance > 100.0) {
                    found = findNearestPrimaryPoint(waypoint.getLatitudeValue(), waypoint.getLongitudeValue());
                    fallbackStatus = -1;
                }

                TrailPoint alt = null;
                if (waypoint.getLatLng() != null) {
                    alt = findClosestRoutePoint(waypoint.getLatLng().latitude, waypoint.getLatLng().longitude);
                }
                if (alt == null || !alt.getTrailId().equals(currentRouteTag)) {
                    status = fallbackStatus;
                    alt = found;
                }

                if (alt != null) {
                    eventResult = alt.getTrailName() + ";" + alt.getDistance() + ";" + status;
                }
            }
        }

        return eventResult;
    }

    // Reads is_empty_set entries as "flag;key". The scan stops at the first entry that does not
    // split into exactly two parts and at the first matching key, where only "true" returns true.
    // isEmptySelection differs: it keeps scanning past a match whose flag is neither "true" nor
    // "false".
    public boolean isEmptyFlag(String key) {
        String prefsName = context.getString(AppResources.StringResources.prefs);
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Set<String> isEmptySet = prefs.getStringSet("is_empty_set", null);
        if (isEmptySet == null) return false;
        for (String isEmpty : isEmptySet) {
            String[] emptyItems = isEmpty.split(";");
            if (emptyItems == null) break;
            if (emptyItems.length != 2) break;
            if (emptyItems[1].equals(key)) {
                if (emptyItems[0].equals("true")) {
                    return true;
                }
                break;
            }
        }

        return false;
    }

    public boolean isWithinDistance(double maxDistanceMeters, LatLng a, LatLng b) {
        // haversineMeters takes (lat1, lat2, lon1, lon2), not two coordinate pairs, so the
        // arguments are interleaved. A distance exactly equal to maxDistanceMeters counts as
        // within.
        double haversineMeters = haversineMeters(a.latitude, b.latitude, a.longitude, b.longitude);
        if (haversineMeters <= maxDistanceMeters) return true;
        return false;
    }

    /**
     * Great-circle distance in meters between two coordinates (Earth radius 6371 km).
     */
    public double haversineMeters(double latitude1, double latitude2, double longitude1, double longitude2) {
        // Worked example: two points one degree of latitude apart on one meridian give
        // deltaLatitude = π/180 and a zero longitude term, so 2 · asin(sin(π/360)) · 6,371,000 ≈
        // 111,195 m. Argument order is latitude1, latitude2, longitude1, longitude2.
        double deltaLatitude = Math.toRadians(latitude2 - latitude1);
        double deltaLongitude = Math.toRadians(longitude2 - longitude1);
        double latitude1Radians = Math.toRadians(latitude1);
        double latitude2Radians = Math.toRadians(latitude2);
        return Math.asin(Math.sqrt(Math.pow(Math.sin(deltaLatitude / 2.0), 2.0)
                + Math.pow(Math.sin(deltaLongitude / 2.0), 2.0) * Math.cos(latitude1Radians) * Math.cos(latitude2Radians))) * 2.0
                * 6.371E06;
    }

    // Finds the waypoint whose id is routeName in the current route, decides whether its distance
    // counts as on the route, and formats it. Id value 0 uses the off_mile_x_of_the_trailname
    // format with label, distance and trail name; every other id gives "<label> <distance>
    // (<trail>)".
    public String getRouteStatusMessage(String routeName) {
        Context ctx = context;

        RealmInstances realmInstances = new RealmInstances();
        Realm realm = realmInstances.openWaypointsRealm(ctx);
        Waypoint waypoint = findWaypoint(realm, routeName);
        if (waypoint == null) {
            realm.close();
            return null;
        }

        UnitPreferences unitPrefs = new UnitPreferences(ctx);

        String miTag = unitPrefs.getDistanceSingularLabel();

        boolean isOnRoute = true;

        // For an id value of -1 while another route is current, a closest point on a trail outside
        // the map key's route ids marks the waypoint off route; a missing point or missing id list
        // leaves it on route.
        if (!isRouteSelected()) {
            if (waypoint.getIdValue() == -1) {
                TrailPoint point = findClosestPoint(waypoint.getLatitudeValue(), waypoint.getLongitudeValue());
                if (point != null) {
                    List<String> selectionIds = getRouteIds(AppDefaults.Constants.mapKey);
                    if (selectionIds != null) {
                        if (!selectionIds.contains(point.getTrailId())) {
                            isOnRoute = false;
                        }
                    }
                }
            }
        }

        // These cases are off route whatever the check above found: another route current with id
        // value 1 or 0; the main route with primary trails and id -1; or the main route without
        // primary trails for any id. isOnRoute is passed with the raw trail distance to
        // getDistanceInUnits.
        if ((!isRouteSelected() && (waypoint.getIdValue() == 1 || waypoint.getIdValue() == 0))
                || (waypoint.getIdValue() == -1 && isRouteSelected() && isPrimaryAvailable())
                || (isRouteSelected() && !isPrimaryAvailable())) {
            isOnRoute = false;
        }

        String name = waypoint.getTrailNameValue();
        double distance = unitPrefs.getDistanceInUnits(waypoint.getTrailDistanceValue(), isOnRoute);

        String eventText;
        if (waypoint.getIdValue() != 0) {
            eventText = miTag + " " + distance + " (" + name + ")";
        } else {
            eventText = String.format(ctx.getString(AppResources.StringResources.off_mile_x_of_the_trailname), miTag, distance, name);
        }

        realm.close();
        return eventText;
    }

    // Matches three values: the current map key, the tag from getCurrentRouteTag and the waypoint
    // id. The returned object comes straight from the results, so callers read it before closing
    // the realm, as getWaypointName does.
    public Waypoint findWaypoint(Realm realm, String waypointId) {
        RealmResults waypointRealmResults = realm.f(Waypoint.class)
            .d("selection_id", AppDefaults.Constants.mapKey)
            .d("route_name", getCurrentRouteTag())
            .d("waypoint_id", waypointId)
            .g();
        if (waypointRealmResults.size() == 0) {
            return null;
        } else {
            return (Waypoint) waypointRealmResults.get(0);
        }
    }

    // Like findNearestInSelection, but the selection's trail ids come from the caller's realm
    // instead of a freshly opened trail-line Realm; recalculateWaypoint passes its realm through
    // for this.
    private TrailPoint findNearestInRoute(Realm realm, double latitude, double longitude) {
        Globals globals = Globals.getInstance();
        String[] trailIds = getSelectionRouteIds(realm, AppDefaults.Constants.mapKey);
        if (trailIds == null) return null;

        SpatialTreeNode tree = globals.getPrimaryRoute();
        if (tree == null) return null;
        TrailPoint found = tree.findNearestPointByKeys(trailIds, latitude, longitude);

        return found;
    }

    // Searches the primary tree restricted to the trail ids in the map key's FilterSelection; null
    // when there is no selection or Globals has no primary tree loaded.
    private TrailPoint findNearestInSelection(double latitude, double longitude) {
        Globals globals = Globals.getInstance();
        String[] trailIds = getSelectionWaypointIds(AppDefaults.Constants.mapKey);
        if (trailIds == null) return null;

        SpatialTreeNode tree = globals.getPrimaryRoute();
        if (tree == null) return null;

        TrailPoint found = tree.findNearestPointByKeys(trailIds, latitude, longitude);
        return found;
    }

    // Range-limited counterpart of findNearestInSelection, using findNearestWithinRangeByKeys on
    // the same trail ids.
    private TrailPoint findNearestInSelectionAlt(double latitude, double longitude) {
        Globals globals = Globals.getInstance();
        String[] trailIds = getSelectionWaypointIds(AppDefaults.Constants.mapKey);
        if (trailIds == null) return null;

        SpatialTreeNode tree = globals.getPrimaryRoute();
        if (tree == null) return null;
        TrailPoint found = tree.findNearestWithinRangeByKeys(trailIds, latitude, longitude);

        return found;
    }

    // Picks the tree for the current state: another route current uses the secondary tree; the
    // main route without primary trails uses the whole primary tree; the main route with primary
    // trails uses the primary tree limited to the selection's trail ids.
    public TrailPoint findNearestForRoute(double latitude, double longitude) {
        if (!isRouteSelected()) {
            return findNearestSecondary(latitude, longitude);
        }
        if (!isPrimaryAvailable()) {
            return findNearestPrimaryPoint(latitude, longitude);
        }
        return findNearestInSelection(latitude, longitude);
    }

    // Same three-way choice as findNearestForRoute, using each tree's within-range search.
    public TrailPoint findNearestForRouteWithinRange(double latitude, double longitude) {
        if (!isRouteSelected()) {
            return findNearestSecondaryAlt(latitude, longitude);
        }
        if (!isPrimaryAvailable()) {
            return findNearestPrimary(latitude, longitude);
        }
        return findNearestInSelectionAlt(latitude, longitude);
    }

    // Returns the primary or secondary candidate, favoring the secondary one unless it is more
    // than 25 (in GeoHelper.haversineDistance's units) farther. Example: primary 40 and secondary
    // 60 give 60 ≤ 65, so the secondary point wins. Null if either tree yields nothing, unlike
    // findClosestPoint.
    public TrailPoint findClosestRoutePoint(double latitude, double longitude) {
        TrailPoint primaryPoint = findNearestPrimaryPoint(latitude, longitude);
        TrailPoint secondaryPoint = findNearestSecondary(latitude, longitude);
        GeoHelper geoHelper = new GeoHelper();

        if (primaryPoint == null || secondaryPoint == null) return null;

        double primaryHavDistance = geoHelper.haversineDistance(latitude, primaryPoint.getLatitude(), longitude, primaryPoint.getLongitude());
        double secondaryHavDistance = Double.MAX_VALUE;
        if (secondaryPoint != null) {
            secondaryHavDistance = geoHelper.haversineDistance(latitude, secondaryPoint.getLatitude(), longitude, secondaryPoint.getLongitude());
        }

        if (secondaryHavDistance <= primaryHavDistance + 25) {
            return secondaryPoint;
        }
        return primaryPoint;
    }

    // Same 25-unit preference for the secondary point, but a missing secondary point leaves its
    // distance at Double.MAX_VALUE so the primary point is returned; null only when the primary
    // tree gives nothing.
    public TrailPoint findClosestPoint(double latitude, double longitude) {
        TrailPoint primaryPoint = findNearestPrimaryPoint(latitude, longitude);
        TrailPoint secondaryPoint = findNearestSecondary(latitude, longitude);
        GeoHelper geoHelper = new GeoHelper();

        if (primaryPoint == null) return null;

        double primaryHavDistance = geoHelper.haversineDistance(latitude, primaryPoint.getLatitude(), longitude, primaryPoint.getLongitude());
        double secondaryHavDistance = Double.MAX_VALUE;
        if (secondaryPoint != null) {
            secondaryHavDistance = geoHelper.haversineDistance(latitude, secondaryPoint.getLatitude(), longitude, secondaryPoint.getLongitude());
        }

        if (secondaryHavDistance <= primaryHavDistance + 25) {
            return secondaryPoint;
        }
        return primaryPoint;
    }

    // Same on-route decision and formatting as getRouteStatusMessage, for a Waypoint the caller
    // already holds, so no Realm is opened; null for a null waypoint.
    public String buildRouteSummary(Waypoint waypoint) {
        if (waypoint == null) return null;

        Context ctx = context;
        UnitPreferences unitPrefs = new UnitPreferences(ctx);

        String miTag = unitPrefs.getDistanceSingularLabel();

        boolean isOnRoute = true;

        if (!isRouteSelected() && waypoint.getIdValue() == -1) {
            TrailPoint point = findClosestPoint(waypoint.getLatitudeValue(), waypoint.getLongitudeValue());
            if (point != null) {
                List<String> selectionIds = getRouteIds(AppDefaults.Constants.mapKey);
                if (selectionIds != null) {
                    if (!selectionIds.contains(point.getTrailId())) {
                        isOnRoute = false;
                    }
                }
            }
        }

        if ((!isRouteSelected() && (waypoint.getIdValue() == 1 || waypoint.getIdValue() == 0))
                || (waypoint.getIdValue() == -1 && isRouteSelected() && isPrimaryAvailable())
                || (isRouteSelected() && !isPrimaryAvailable())) {
            isOnRoute = false;
        }

        String eventText = "";

        double distance = unitPrefs.getDistanceInUnits(waypoint.getTrailDistanceValue(), isOnRoute);
        String name = waypoint.getTrailNameValue();

        if (waypoint.getIdValue() != 0) {
            eventText = miTag + " " + distance + " (" + name + ")";

        } else {
            eventText = String.format(ctx.getString(AppResources.StringResources.off_mile_x_of_the_trailname), miTag, distance, name);
        }

        return eventText;
    }

    // Like buildRouteSummary after looking the waypoint up in the caller's waypointRealm; realm
    // goes to buildRouteStatusString for the selection's trail ids. The on-route decision uses the
    // waypoint's values from before any fill-in below.
    public String getWaypointDistanceText(Realm realm, Realm waypointRealm, String waypointId) {
        Waypoint waypoint = findWaypoint(waypointRealm, waypointId);
        if (waypoint == null) return null;

        Context ctx = context;
        UnitPreferences unitPrefs = new UnitPreferences(ctx);

        String miTag = unitPrefs.getDistanceSingularLabel();

        boolean isOnRoute = true;

        if (!isRouteSelected() && waypoint.getIdValue() == -1) {
            TrailPoint point = findClosestPoint(waypoint.getLatitudeValue(), waypoint.getLongitudeValue());
            if (point != null) {
                List<String> selectionIds = getRouteIds(AppDefaults.Constants.mapKey);
                if (selectionIds != null) {
                    if (!selectionIds.contains(point.getTrailId())) {
                        isOnRoute = false;
                    }
                }
            }
        }

        if ((!isRouteSelected() && (waypoint.getIdValue() == 1 || waypoint.getIdValue() == 0))
                || (waypoint.getIdValue() == -1 && isRouteSelected() && isPrimaryAvailable())
                || (isRouteSelected() && !isPrimaryAvailable())) {
            isOnRoute = false;
        }

        String name = waypoint.getTrailNameValue();
        // Fill in a missing trail name, distance and status from the route data
        if (name == null || name.equals("")) {
            String routeStatus = buildRouteStatusString(realm, waypoint);
            if (routeStatus != null) {
                // Only a status string with exactly three ';' parts is applied; the trail name
                // always comes from the first part, and the literal "null" in the second or third
                // part leaves that value as it was.
                String[] parts = routeStatus.split(";");
                if (parts.length == 3) {
                    waypointRealm.t();
                    waypoint.setTrailName(parts[0]);
                    name = waypoint.getTrailNameValue();
                    if (!parts[1].equals("null")) {
                        // The text shown below uses the updated name, distance and status.
                        waypoint.setTrailDistanceIfValid(Double.parseDouble(parts[1]));
                    }
                    if (!parts[2].equals("null")) {
                        waypoint.setIdChecked(Integer.parseInt(parts[2]));
                    }
                    waypointRealm.A();
                }
            }
        }

        double distance = unitPrefs.getDistanceInUnits(waypoint.getTrailDistanceValue(), isOnRoute);

        String eventText;
        if (waypoint.getIdValue() != 0) {
            eventText = miTag + " " + distance + " (" + name + ")";
        } else {
            eventText = String.format(ctx.getString(AppResources.StringResources.off_mile_x_of_the_trailname), miTag, distance, name);
        }

        return eventText;
    }

    /**
     * Returns a copy of the waypoint for the given route with its trail name, distance and status recalculated.
     */
    public Waypoint recalculateWaypoint(Realm realm, String routeName, Waypoint waypoint) {
        System.currentTimeMillis();
        // The route is the main route when routeName equals the map key. The input waypoint is not
        // changed: a clone receives routeName and the map key as selection id, then its status,
        // trail name and distance are set. Defaults are status 0, trail name "" and distance -1.
        boolean isMainRoute = routeName.equals(AppDefaults.Constants.mapKey);
        boolean primaryAvailable = isPrimaryAvailable();
        String mapKey = AppDefaults.Constants.mapKey;
        Waypoint copy = (Waypoint) waypoint.clone();
        copy.setRouteName(routeName);
        copy.setSelectionId(mapKey);
        int status = 0;
        String trailName = "";
        double distance = -1.0;

        if (primaryAvailable) {
            if (isMainRoute) {
                // A main-route waypoint that already has a distance (not -1) keeps it; only the
                // trail name is refreshed from the selection's trails, and status becomes 1
                // whether or not a point was found.
                if (copy.getTrailDistanceValue() != -1.0) {
                    TrailPoint found = findNearestInRoute(realm, copy.getLatitudeValue(), copy.getLongitudeValue());
                    if (found != null) {
                        try {
                            trailName = found.getTrailName();
                        } catch (IllegalStateException ignored) {
                        }
                    }
                    copy.setIdChecked(1);
                    copy.setTrailName(trailName);
                    return copy;
                }

                // Without a distance: a selection point within 100 m gives status 1 and its
                // distance; farther away, the nearest point of the whole primary tree supplies the
                // distance and status stays -1. IllegalStateException from the point getters is
                // swallowed, keeping the defaults.
                TrailPoint found = findNearestInSelection(copy.getLatitudeValue(), copy.getLongitudeValue());
                int pointStatus = -1;
                double pointDistance = -1.0;
                if (found != null) {
                    try {
                        if (haversineMeters(copy.getLatitudeValue(), found.getLatitude(), copy.getLongitudeValue(), found.getLongitude()) > 100.0) {
                            found = findNearestPrimaryPoint(copy.getLatitudeValue(), copy.getLongitudeValue());
                        } else {
                            pointStatus = 1;
                        }
                        try {
                            pointDistance = found.getDistance();
                        } catch (IllegalStateException ignored) {
                        }
                    } catch (IllegalStateException ignored) {
                    }
                }

                // Still off route with a LatLng: the search is repeated from the LatLng and status
                // becomes 0, with distance -1 if that search finds nothing. Example: a waypoint
                // 150 m from the selection's trails that has a LatLng ends with status 0 and the
                // LatLng point's distance and trail name.
                if (pointStatus == -1 && copy.getLatLng() != null) {
                    found = findNearestInSelection(copy.getLatLng().latitude, copy.getLatLng().longitude);
                    if (found != null) {
                        try {
                            distance = found.getDistance();
                        } catch (IllegalStateException ignored) {
                        }
                    }
                    pointDistance = distance;
                    pointStatus = 0;
                }

                if (found != null) {
                    try {
                        trailName = found.getTrailName();
                    } catch (IllegalStateException ignored) {
                    }
                }
                copy.setIdChecked(pointStatus);
                copy.setTrailName(trailName);
                copy.setTrailDistanceIfValid(pointDistance);
                return copy;
            }

            // Another route with primary trails: a point within 100 m gives fallbackStatus 1, a
            // farther one is replaced by findClosestPoint with -1. A LatLng point on routeName is
            // kept with status 0, otherwise the first point and fallback status are used. The tree
            // chosen inside findNearestForRoute follows the stored current route, not routeName.
            int fallbackStatus = -1;
            TrailPoint found = findNearestForRoute(copy.getLatitudeValue(), copy.getLongitudeValue());
            if (found != null) {
                if (haversineMeters(copy.getLatitudeValue(), found.getLatitude(), copy.getLongitudeValue(), found.getLongitude()) > 100.0) {
                    found = findClosestPoint(copy.getLatitudeValue(), copy.getLongitudeValue());
                } else {
                    fallbackStatus = 1;
                }
            }

            TrailPoint alt = null;
            if (copy.getLatLng() != null) {
                alt = findClosestRoutePoint(copy.getLatLng().latitude, copy.getLatLng().longitude);
            }
            if (alt == null || !alt.getTrailId().equals(routeName)) {
                status = fallbackStatus;
                alt = found;
            }

            double pointDistance;
            String pointTrailName;
            if (alt != null) {
                pointTrailName = alt.getTrailName();
                pointDistance = alt.getDistance();
            } else {
                pointTrailName = "";
                pointDistance = -1.0;
            }
            copy.setIdChecked(status);
            copy.setTrailName(pointTrailName);
            copy.setTrailDistanceIfValid(pointDistance);
            // This branch returns a new Waypoint assembled from the original's fields plus the
            // computed status, trail name and distance, rather than the clone updated just above.
            return new Waypoint(status, mapKey, routeName, pointTrailName, waypoint.getWaypointNameValue(),
                    waypoint.getWaypointIdValue(), waypoint.getAlternateIdValue(), waypoint.getIconsRawValue(),
                    waypoint.getLatitudeValue(), waypoint.getLongitudeValue(), waypoint.getElevationValue(),
                    pointDistance, waypoint.getDescriptionValue(), waypoint.getSearchColumnValue(), waypoint.getExtraSpaceValue(),
                    waypoint.getRouteNameValue(), waypoint.getRawDescriptionValue());
        }

        // No primary trails, main route: the whole primary tree is searched, and within 100 m
        // gives fallbackStatus 1. The point's trail id serves as trail name until a LatLng point
        // replaces it with that point's trail name and distance. Status takes the fallback unless
        // the LatLng point sits on a different trail than the first point, which leaves 0.
        int fallbackStatus = -1;
        if (isMainRoute) {
            TrailPoint found = findNearestPrimaryPoint(copy.getLatitudeValue(), copy.getLongitudeValue());
            if (found != null) {
                if (!(haversineMeters(copy.getLatitudeValue(), found.getLatitude(), copy.getLongitudeValue(), found.getLongitude()) > 100.0)) {
                    fallbackStatus = 1;
                }
                distance = found.getDistance();
                trailName = found.getTrailId();
            }
            if (copy.getLatLng() != null) {
                TrailPoint alt = findNearestPrimaryPoint(copy.getLatLng().latitude, copy.getLatLng().longitude);
                if (alt != null) {
                    distance = alt.getDistance();
                    String altTrailId = alt.getTrailId();
                    trailName = alt.getTrailName();
                    if (found == null || altTrailId.equals(found.getTrailId())) {
                        status = fallbackStatus;
                    }
                } else {
                    status = fallbackStatus;
                }
            } else {
                status = fallbackStatus;
            }
            copy.setIdChecked(status);
            copy.setTrailName(trailName);
            copy.setTrailDistanceIfValid(distance);
            return copy;
        }

        // No primary trails, another route: same 100 m test and findClosestPoint fallback as
        // above; a LatLng point on routeName replaces the first point with status 0, otherwise the
        // first point keeps the fallback status.
        TrailPoint found = findNearestForRoute(copy.getLatitudeValue(), copy.getLongitudeValue());
        if (found != null) {
            if (haversineMeters(copy.getLatitudeValue(), found.getLatitude(), copy.getLongitudeValue(), found.getLongitude()) > 100.0) {
                found = findClosestPoint(copy.getLatitudeValue(), copy.getLongitudeValue());
            } else {
                fallbackStatus = 1;
            }
        }

        TrailPoint alt = null;
        if (copy.getLatLng() != null) {
            alt = findClosestRoutePoint(copy.getLatLng().latitude, copy.getLatLng().longitude);
        }
        if (alt != null && alt.getTrailId().equals(routeName)) {
            found = alt;
        } else {
            status = fallbackStatus;
        }

        if (found != null) {
            trailName = found.getTrailName();
            distance = found.getDistance();
        }
        copy.setIdChecked(status);
        copy.setTrailName(trailName);
        copy.setTrailDistanceIfValid(distance);
        return copy;
    }

    /**
     * Rebuilds the waypoints of the current route from the main route's waypoints.
     */
    public void syncWaypoints(Realm realm) {
        // Rebuilds the current route's waypoints by recalculating every waypoint stored for the
        // main route (route_name equal to the map key). realm is the trail-line Realm that
        // recalculateWaypoint reads the selection's trail ids from; the waypoints Realm is opened
        // here and closed at the end.
        Realm waypointsRealm = new RealmInstances().openWaypointsRealm(context);
        String routeTag = getCurrentRouteTag();
        // Existing rows of a non-main current route are handled before the rebuild; when the main
        // route is current, its rows are the source list below and this step is skipped.
        if (!isRouteSelected() && !routeTag.equals(AppDefaults.Constants.mapKey)) {
            RealmResults existing = waypointsRealm.f(Waypoint.class)
                .d("selection_id", AppDefaults.Constants.mapKey)
                .d("route_name", routeTag)
                .g();
            if (existing.size() > 0) {
                waypointsRealm.t();
                existing.g();
                waypointsRealm.A();
            }
        }

        List waypoints = waypointsRealm.a((Iterable) waypointsRealm.f(Waypoint.class)
            .d("selection_id", AppDefaults.Constants.mapKey)
            .d("route_name", AppDefaults.Constants.mapKey)
            .g());
        List<Waypoint> updatedWaypoints = new ArrayList<>();
        // Every waypoint is recalculated against routeTag before the Realm is touched again, and
        // the collected list is passed on in a single call after the loop.
        for (int i = 0; i < waypoints.size(); i++) {
            Waypoint updated = recalculateWaypoint(realm, routeTag, (Waypoint) waypoints.get(i));
            if (updated != null) {
                updatedWaypoints.add(updated);
            }
        }

        waypointsRealm.t();
        waypointsRealm.a(updatedWaypoints);
        waypointsRealm.A();
        waypointsRealm.close();
    }

    // Same check as the private isNetworkConnected, exposed publicly.
    public boolean isOnline() {
        Context ctx = context;

        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    // Trails not found fall back to AppDefaults.Constants.defaultLineWidth.
    public float getTrailWidth(Realm realm, String selectionId, String trailId) {
        RealmResults trailResults = realm.f(TrailLine.class).d("selectionId", selectionId).d("trailId", trailId).g();
        TrailLine trail = null;
        if (trailResults.size() > 0) {
            trail = (TrailLine) trailResults.get(0);
        }

        // The returned width is whatever ensureZoomLevel gives for the first matching trail.
        float sortOrder = AppDefaults.Constants.defaultLineWidth;
        if (trail != null) {
            sortOrder = trail.ensureZoomLevel();
        }

        return sortOrder;
    }

    // Unrestricted nearest point in the primary tree held by Globals; null until that tree is
    // loaded.
    public TrailPoint findNearestPrimaryPoint(double latitude, double longitude) {
        Globals globals = Globals.getInstance();

        SpatialTreeNode tree = globals.getPrimaryRoute();
        if (tree == null) return null;
        TrailPoint point = tree.findNearestPoint(latitude, longitude);

        return point;
    }

    // Nearest point in the secondary tree, the tree findNearestForRoute uses while a route other
    // than the main one is current; null until it is loaded.
    public TrailPoint findNearestSecondary(double latitude, double longitude) {
        Globals globals = Globals.getInstance();

        SpatialTreeNode tree = globals.getSecondaryRoute();
        if (tree == null) return null;
        TrailPoint point = tree.findNearestPoint(latitude, longitude);

        return point;
    }

    // Within-range search of the secondary tree; null when that tree is not loaded.
    public TrailPoint findNearestSecondaryAlt(double latitude, double longitude) {
        Globals globals = Globals.getInstance();

        SpatialTreeNode tree = globals.getSecondaryRoute();
        if (tree == null) return null;
        TrailPoint point = tree.findNearestWithinRange(latitude, longitude);

        return point;
    }

    // Within-range search of the whole primary tree; findNearestPrimaryPoint is the unlimited
    // search of the same tree.
    public TrailPoint findNearestPrimary(double latitude, double longitude) {
        Globals globals = Globals.getInstance();

        SpatialTreeNode tree = globals.getPrimaryRoute();
        if (tree == null) return null;
        TrailPoint point = tree.findNearestWithinRange(latitude, longitude);

        return point;
    }

    // Reads the trail ids of the first FilterSelection for selectionId from the caller's realm,
    // opening and closing nothing.
    public String[] getSelectionRouteIds(Realm realm, String selectionId) {
        RealmResults filterSelections = realm.f(FilterSelection.class).d("selection_id", selectionId).g();
        FilterSelection filterSelection = null;
        if (filterSelections.size() > 0) {
            filterSelection = (FilterSelection) filterSelections.get(0);
        }

        if (filterSelection != null) {
            return filterSelection.getTextArray();

        } else {
            return null;
        }
    }

    // Returns getSelectionArray, not the text array the search methods use, from the first
    // FilterSelection for the id; null when there is none.
    public String[] getSelectionRoute(String selectionId) {
        RealmInstances realmInstances = new RealmInstances();
        Realm routesRealm = realmInstances.openTrailLineRealm(context);
        RealmResults routes = routesRealm.f(FilterSelection.class)
            .d("selection_id", selectionId).g();
        if (routes.size() > 0) {
            FilterSelection filterSelection = (FilterSelection) routesRealm.b((RealmModel) routes.get(0));

            routesRealm.close();
            return filterSelection.getSelectionArray();
        } else {
            routesRealm.close();
            return null;
        }
    }

    // List form of the selection's trail ids (getTextList), used by the on-route checks to test
    // whether a nearby point's trail id belongs to the map key's routes.
    public List<String> getRouteIds(String selectionId) {
        RealmInstances realmInstances = new RealmInstances();
        Realm routesRealm = realmInstances.openTrailLineRealm(context);
        RealmResults routes = routesRealm.f(FilterSelection.class)
            .d("selection_id", selectionId).g();
        FilterSelection detailRoute = null;
        if (routes.size() > 0) {
            detailRoute = (FilterSelection) routesRealm.b((RealmModel) routes.get(0));
        }

        routesRealm.close();

        if (detailRoute != null) {
            return detailRoute.getTextList();
        } else {
            return null;
        }
    }

    // Reads purchases_set_<productId>, which updateBundlePurchases and syncCoupons treat as a
    // bundle's child ids. Returns an unordered copy, or null when nothing is stored.
    public List<String> getPurchasedProducts(String productId) {
        String prefs = context.getString(AppResources.StringResources.prefs);
        Set<String> purchasesSet = context.getSharedPreferences(prefs, Context.MODE_PRIVATE)
            .getStringSet("purchases_set_" + productId, null);

        if (purchasesSet != null) {
            List<String> purchases = new ArrayList<>(purchasesSet);
            return purchases;
        }
        return null;
    }

    // Open to the user: bought, redeemed with a coupon, or free.
    public boolean isUnlocked(String productId) {
        return isPurchased(productId) || redeemCoupon(productId) || getDefaultPrice(productId) == 0.0;
    }

    // Checks the purchase record for "<package>.<lower-cased id>": in-app ownership or
    // acknowledgement counts as purchased. Failing that, a bought bundle containing the product or
    // the <id>_purchased preference flag also counts.
    public boolean isPurchased(String productId) {
        RealmInstances realmInstances = new RealmInstances();
        Realm purchasesRealm = realmInstances.openPurchasesRealm(context);

        String fullProductId = this.context.getPackageName() + "." + productId.toLowerCase();
        RealmResults realmResults =
            purchasesRealm.f(InAppPurchase.class)
                .d("productId",
                    fullProductId)
                .g();

        InAppPurchase purchase = null;
        if (realmResults.size() > 0) {
            purchase = (InAppPurchase) realmResults.get(0);
        }

        boolean purchased = purchase != null && (purchase.isInapp() || purchase.isAcknowledged());

        purchasesRealm.close();

        if (!purchased) {
            String prefsName = this.context.getString(AppResources.StringResources.prefs);
            SharedPreferences prefs = this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

            boolean purchasedBundle = hasBundlePurchase(productId);
            boolean purchasedSelection = prefs.getBoolean(productId.toLowerCase() + "_purchased", false);

            if (purchasedBundle || purchasedSelection) {
                purchased = true;
            }
        }

        return purchased;
    }

    // First collects every stored selection id that has a non-empty purchases_set, i.e. every
    // bundle, then looks for a <product>_purchased_bundle_<bundle> flag for any of them, with both
    // ids lower-cased.
    private boolean hasBundlePurchase(String productId) {
        String prefsName = this.context.getString(AppResources.StringResources.prefs);
        SharedPreferences prefs = this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        boolean isPurchased = false;

        Set<String> selectionIdSet = prefs.getStringSet("selection_ids_set", null);
        if (selectionIdSet == null) return false;

        String[] ids = selectionIdSet.toArray(new String[selectionIdSet.size()]);
        List<String> purchasedIds = new ArrayList<>();

        for (int i = 0; i < ids.length; i++) {
            List<String> purchased = getPurchasedProducts(ids[i]);
            if (purchased == null) continue;
            if (purchased.size() > 0) {
                purchasedIds.add(ids[i]);
            }
        }

        for (int i = 0; i < purchasedIds.size(); i++) {
            if (prefs.getBoolean(productId.toLowerCase() + "_purchased_bundle_" + purchasedIds.get(i).toLowerCase(), false)) {
                isPurchased = true;
            }
        }

        return isPurchased;
    }

    // Scans every purchase record and collects the selectionId of each whose product id list
    // contains productId, matching case exactly; null instead of an empty list.
    public List<String> getContainingBundles(String productId) {
        RealmInstances realmInstances = new RealmInstances();
        Realm purchasesRealm = realmInstances.openPurchasesRealm(context);
        List<String> bundleIds = new ArrayList<>();
        RealmResults results = purchasesRealm.f(InAppPurchase.class).g();
        if (results.size() > 0) {
            for (int i = 0; i < results.size(); i++) {
                InAppPurchase purchase = (InAppPurchase) results.get(i);
                List<String> productIdList = purchase.getProductIdList();
                if (productIdList != null && productIdList.size() > 0 && productIdList.contains(productId)) {
                    bundleIds.add(purchase.getSelectionId());
                }
            }
        }

        purchasesRealm.close();

        if (bundleIds.size() == 0) return null;
        return bundleIds;
    }

    // Walks the purchase records found with the package-qualified, lower-cased excludedSelectionId
    // and returns true at the first one that lists productId and is owned in-app; records listing
    // it without ownership leave the result false.
    public boolean isInOtherPurchasedBundle(String excludedSelectionId, String productId) {
        RealmInstances realmInstances = new RealmInstances();
        Realm purchasesRealm = realmInstances.openPurchasesRealm(context);
        String fullProductId = context.getPackageName() + "." + excludedSelectionId.toLowerCase();
        RealmResults results = purchasesRealm.f(InAppPurchase.class).f("productId", fullProductId).g();
        boolean purchased = false;
        for (int i = 0; i < results.size(); i++) {
            InAppPurchase purchase = (InAppPurchase) results.get(i);
            List<String> productIdList = purchase.getProductIdList();
            if (productIdList != null && productIdList.size() > 0 && productIdList.contains(productId)) {
                purchased = purchase.isInapp();
                if (purchased) {
                    purchasesRealm.close();
                    return true;
                }
            }
        }

        purchasesRealm.close();
        return purchased;
    }

    // Reads ios_trailIds_set entries as "name;trailId" and returns the name for the first matching
    // id; entries that do not split into exactly two parts are skipped. Static, so it works with
    // any Context.
    public static String getIosTrailName(Context context, String trailId) {
        String trailName = null;

        String[] iosTrailIds = getIosTrailIds(context);
        if (iosTrailIds == null) return null;
        for (int i = 0; i < iosTrailIds.length; i++) {
            String[] split = iosTrailIds[i].split(";");
            if (split.length == 2 && split[1].equals(trailId)) {
                trailName = split[0];
                break;
            }
        }

        return trailName;
    }

    // Unordered array copy of ios_trailIds_set; null when the set is missing.
    public static String[] getIosTrailIds(Context context) {
        String prefs = context.getString(AppResources.StringResources.prefs);
        Set<String> purchasesSet = context.getSharedPreferences(prefs, Context.MODE_PRIVATE)
            .getStringSet("ios_trailIds_set", null);

        if (purchasesSet == null) return null;

        String[] trailIds = purchasesSet.toArray(new String[purchasesSet.size()]);
        return trailIds;
    }

    // Returns the stored purchase token for the selection, or asks the backend when none is
    // stored. The backend path goes through callProcessTransaction, which blocks, so callers such
    // as handlePurchaseResult can wait on the network here.
    private String lookupPurchaseToken(String productId) {
        RealmInstances realmInstances = new RealmInstances();
        Realm purchasesRealm = realmInstances.openPurchasesRealm(context);
        RealmResults realmResults = purchasesRealm.f(InAppPurchase.class)
            .d("selectionId", productId).g();
        InAppPurchase purchase = null;
        if (realmResults.size() > 0) {
            purchase = (InAppPurchase) realmResults.get(0);
        }

        String purchaseToken = null;
        if (purchase != null) {
            purchaseToken = purchase.getPurchaseToken();
        }

        purchasesRealm.close();

        if (purchaseToken == null) {
            String iosTrailId = getIosTrailName(context, productId);
            purchaseToken = callProcessTransaction(findTrailParams(iosTrailId));
        }

        return purchaseToken;
    }

    // Calls the ProcessPurchaseTransaction cloud function synchronously and returns the
    // android_purchaseToken of the first returned object whose packageName equals this app's
    // package. A ParseException is printed and gives null, the same as no match.
    private String callProcessTransaction(HashMap<String, Object> transaction) {
        String purchaseToken = null;

        try {
            List<ParseObject> purchases = ParseCloud.callFunction("ProcessPurchaseTransaction", transaction);
            if (purchases != null && purchases.size() > 0) {
                for (int i = 0; i < purchases.size(); i++) {
                    ParseObject transPurchase = purchases.get(i);
                    String package_name = transPurchase.getString("packageName");
                    if (package_name != null && package_name.equals(context.getPackageName())) {
                        purchaseToken = transPurchase.getString("android_purchaseToken");
                        break;
                    }
                }
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return purchaseToken;
    }

    // A "find" transaction keyed by this package and the given trail id; lookupPurchaseToken
    // passes the iOS trail name here, which may be null.
    private HashMap<String, Object> findTrailParams(String trailId) {
        HashMap<String, Object> params = baseParams("find");
        params.put("packageName", context.getPackageName());
        params.put("trailID", trailId);

        return params;
    }

    // Fields every transaction carries: its type, Credentials.passPhrase passed through
    // StringScrambler.encode, the fixed device value "android", and this device's id from
    // DeviceId.
    private HashMap<String, Object> baseParams(String transaction) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("transaction", transaction);
        params.put("passPhrase", StringScrambler.encode(Credentials.passPhrase));
        params.put("device", "android");
        params.put("android_deviceId", DeviceId.toCompactString(DeviceId.getDeviceUuid(context)));
        return params;
    }

    // An "insert" transaction for a trail. The user field is present only for a signed-in user
    // with an objectId, and the store fields only when purchase is non-null; handlePurchaseResult
    // passes "PlayStore" as the method.
    public HashMap<String, Object> insertTransactionParams(String trailId, Purchase purchase, String purchaseMethod) {
        HashMap<String, Object> params = baseParams("insert");
        params.put("trailID", trailId);
        ParseUser currentUser = ParseUser.getCurrentUser();
        String objectId = null;
        if (currentUser != null && currentUser.getObjectId() != null) {
            objectId = currentUser.getObjectId();
        }
        if (objectId != null) {
            params.put("user", objectId);
        }
        params.put("purchaseMethod", purchaseMethod);
        if (purchase != null) {
            params.put("packageName", purchase.getPackageName());
            params.put("purchaseDate", purchase.getPurchaseTime());
            params.put("android_orderId", purchase.getOrderId());
            params.put("android_productId", purchase.getItemId());
            params.put("android_purchaseToken", purchase.getToken());
        }
        return params;
    }

    // A "delete" transaction identified by package and purchase token; the package comes from the
    // passed context rather than the field.
    public HashMap<String, Object> deleteTransactionParams(Context context, String purchaseToken) {
        HashMap<String, Object> params = baseParams("delete");
        params.put("packageName", context.getPackageName());
        params.put("android_purchaseToken", purchaseToken);
        return params;
    }

    // The call runs in the background and PurchaseTransactionCallback receives the result, so this
    // returns before the backend answers.
    public void processPurchaseTransaction(HashMap<String, Object> transaction) {
        ParseCloud.callFunctionInBackground("ProcessPurchaseTransaction", transaction, new PurchaseTransactionCallback(this));
    }

    // Reads is_empty_set as "flag;selectionId". A matching entry flagged "true" or "false"
    // decides; a match with any other flag is skipped and the scan goes on. Every entry must
    // contain ';' because split[1] is read directly.
    public boolean isEmptySelection(String selectionId) {
        String prefs = context.getString(AppResources.StringResources.prefs);
        SharedPreferences shared = context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
        Set<String> emptySet = shared.getStringSet("is_empty_set", null);
        if (emptySet == null) return false;

        List<String> emptyList = new ArrayList<>(emptySet);
        for (int a = 0; a < emptyList.size(); a++) {
            String[] split = emptyList.get(a).split(";");
            if (split[1].equals(selectionId)) {
                if (split[0].equals("false")) {
                    return false;
                } else if (split[0].equals("true")) {
                    return true;
                }
            }
        }

        return false;
    }

    // In-app purchases are offered only when the in_app_available bool resource is true and
    // app_group equals one of the two names listed.
    public boolean isInAppAvailable() {
        Context ctx = context;
        boolean available = ctx.getResources().getBoolean(AppResources.BoolResources.in_app_available);

        String appGroup = ctx.getString(AppResources.StringResources.app_group);

        if (available
            && (appGroup.equals("CycleWayz")
            || (appGroup.equals("NewEngland")))) {
            return true;
        } else {
            return false;
        }
    }

    // Decides whether the trail is unlocked without a store purchase, checking in order: the
    // purchase record's selected flag, coupon_<trailId> in coupon_prefs, <trailId>_coupon or
    // coupon_<iOS name> in the main preferences, and a default price of exactly 0. The first check
    // that succeeds skips the rest.
    public boolean redeemCoupon(String trailId) {
        String trialProductKey = this.context.getPackageName() + "." + trailId.toLowerCase();

        // purchaseToken here holds the iOS trail name from getIosTrailName and is used only to
        // build the coupon_<name> key below.
        String purchaseToken = getIosTrailName(this.context, trailId);

        boolean couponIsValid = false;

        RealmInstances realmInstances = new RealmInstances();
        Realm purchasesRealm = realmInstances.openPurchasesRealm(this.context);

        RealmResults realmResults =
            purchasesRealm.f(InAppPurchase.class)
                .d("productId",
                    trialProductKey)
                .g();

        InAppPurchase purchase = null;
        if (realmResults.size() > 0) {
            purchase = (InAppPurchase) realmResults.get(0);
        }

        if (purchase != null && purchase.isSelected()) {
            couponIsValid = true;
        }

        if (!couponIsValid) {
            String couponsPrefName = "coupon_prefs";
            couponIsValid = this.context.getSharedPreferences(couponsPrefName, Context.MODE_PRIVATE)
                .getBoolean("coupon_" + trailId, false);
        }

        if (!couponIsValid) {
            String prefsName = this.context.getString(AppResources.StringResources.prefs);
            SharedPreferences prefs = this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            // A free-access role's grant is stored under the trail's iOS id (DataSyncManager.isUserInRole).
            couponIsValid = prefs.getBoolean(trailId + "_coupon", false) || prefs.getBoolean("coupon_" + purchaseToken, false);
        }

        if (!couponIsValid) {
            double price = getDefaultPrice(trailId);
            if (price == 0.0) {
                couponIsValid = true;
            }
        }

        // When the coupon is valid and a record exists, the record's selected flag is set, which
        // is the flag the first check reads.
        if (couponIsValid) {
            if (purchase != null) {
                purchasesRealm.t();

                purchase.setSelected(true);

                purchasesRealm.A();
            }
        }

        // The result is always stored under coupon_<trailId> in coupon_prefs; since that key is
        // the second check, a true result stays true on later calls, and false is written only
        // when every check failed.
        String couponsPrefName = "coupon_prefs";
        SharedPreferences couponsPref = this.context.getSharedPreferences(couponsPrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = couponsPref.edit();
        editor.putBoolean("coupon_" + trailId, couponIsValid);
        editor.apply();

        purchasesRealm.close();

        return couponIsValid;
    }

    // Last viewed position per map, stored as floats; 0,0 when nothing is stored, the same pair
    // the location checks in this class treat as unknown.
    public LatLng getLastLocation(String mapId) {
        String prefs = this.context.getString(AppResources.StringResources.prefs);
        SharedPreferences shared = this.context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
        float latitude = shared.getFloat("where_was_i_latitude_" + mapId, 0.0f);
        float longitude = shared.getFloat("where_was_i_longitude_" + mapId, 0.0f);
        LatLng centerLoc = new LatLng(latitude, longitude);

        return centerLoc;
    }

    /**
     * Stores the bundle's contents and passes the bundle's purchase or coupon state on to its trails.
     */
    public void updateBundlePurchases(Context context, String selectionId) {
        // context here is the parameter, while isPurchased, redeemCoupon and
        // isInOtherPurchasedBundle use the field. The bundle record is keyed by
        // "<package>.<lower-cased selectionId>"; nothing happens when the bundle has no stored
        // contents.
        String iosTrailId = getIosTrailName(context, selectionId);
        Realm purchasesRealm = new RealmInstances().openPurchasesRealm(context);
        List<String> bundleContents = getPurchasedProducts(selectionId);
        String productId = context.getPackageName() + "." + selectionId.toLowerCase();
        // An existing bundle record gets the current contents list; otherwise a new record with
        // selectionId, productId, the iOS name and the list is built and passed to
        // purchasesRealm.e.
        if (bundleContents != null && bundleContents.size() > 0) {
            InAppPurchase bundle = null;
            RealmResults results = purchasesRealm.f(InAppPurchase.class).d("productId", productId).g();
            if (results.size() > 0) {
                bundle = (InAppPurchase) results.get(0);
            }
            if (bundle != null) {
                purchasesRealm.t();
                bundle.setProductIdList(bundleContents);
                purchasesRealm.A();
            } else {
                bundle = new InAppPurchase(selectionId, null, productId, null, null, 0, iosTrailId, null, null);
                bundle.setProductIdList(bundleContents);
                purchasesRealm.t();
                purchasesRealm.e(bundle);
                purchasesRealm.A();
            }

            // redeemCoupon runs even when the bundle is purchased, and it writes coupon_prefs as a
            // side effect.
            boolean bundlePurchased = isPurchased(bundle.getSelectionId());
            boolean bundleRedeemed = redeemCoupon(bundle.getSelectionId());
            for (int i = 0; i < bundleContents.size(); i++) {
                String childSelectionId = bundleContents.get(i);
                String childProductId = context.getPackageName() + "." + childSelectionId.toLowerCase();
                RealmResults childResults = purchasesRealm.f(InAppPurchase.class).d("productId", childProductId).g();
                // For an existing child: a purchased bundle acknowledges it; a redeemed bundle
                // marks it selected and stores coupon_<child> in coupon_prefs; otherwise its
                // acknowledgement is set to whether isInOtherPurchasedBundle finds it, which can
                // clear an earlier true value.
                if (childResults.size() != 0) {
                    InAppPurchase child = (InAppPurchase) childResults.get(0);
                    purchasesRealm.t();
                    if (bundlePurchased) {
                        child.setAcknowledged(bundlePurchased);
                    } else if (bundleRedeemed) {
                        child.setSelected(bundleRedeemed);
                        SharedPreferences.Editor editor = context.getSharedPreferences("coupon_prefs", Context.MODE_PRIVATE).edit();
                        editor.putBoolean("coupon_" + child.getSelectionId(), true);
                        editor.apply();
                    } else {
                        boolean inOtherBundle = isInOtherPurchasedBundle(selectionId, childSelectionId);
                        if (inOtherBundle) {
                            child.setAcknowledged(inOtherBundle);
                        } else {
                            child.setAcknowledged(bundlePurchased);
                        }
                    }
                    purchasesRealm.A();
                } else {
                    // A missing child record is created; unlike the existing-child path, a
                    // redeemed bundle does not mark the new child selected.
                    String childIosTrailId = getIosTrailName(context, childSelectionId);
                    InAppPurchase child = new InAppPurchase(childSelectionId, null, childProductId,
                            null, null, 0, childIosTrailId, null, null);
                    if (bundlePurchased) {
                        child.setAcknowledged(bundlePurchased);
                    } else {
                        boolean inOtherBundle = isInOtherPurchasedBundle(selectionId, childSelectionId);
                        if (inOtherBundle) {
                            child.setAcknowledged(inOtherBundle);
                        } else {
                            child.setAcknowledged(bundlePurchased);
                        }
                    }
                    purchasesRealm.t();
                    purchasesRealm.e(child);
                    purchasesRealm.A();
                }
            }
        }
        purchasesRealm.close();
    }

    /**
     * Applies the store's product details and purchases to the stored purchases and reports them to the backend.
     */
    public void handlePurchaseResult(Context context, PurchaseRegistry inventory) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(AppResources.StringResources.prefs), Context.MODE_PRIVATE);
        // first_play_store_read is set whenever an inventory arrives, before any product is
        // processed.
        if (inventory != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("first_play_store_read", true);
            editor.apply();
        }
        // productIds are package-prefixed, lower-cased store ids; matchTrailId turns each back
        // into the stored selection id used for token lookup, iOS names and bundle updates.
        // Products the inventory has no details for are skipped.
        List<String> productIds = getLowerCaseSelectionIds();
        if (inventory != null) {
            Realm purchasesRealm = new RealmInstances().openPurchasesRealm(context);
            for (int i = 0; i < productIds.size(); i++) {
                String productId = productIds.get(i);
                String selectionId = matchTrailId(productId);
                if (inventory.hasProductDetails(productId)) {
                    RealmResults results = purchasesRealm.f(InAppPurchase.class).d("productId", productId).g();
                    ProductDetails details = inventory.getProductDetails(productId);
                    boolean owned = inventory.hasItem(productId);
                    // A stored or backend token is looked up first, possibly with a blocking cloud
                    // call; for an owned item the store's token replaces it.
                    String purchaseToken = lookupPurchaseToken(selectionId);
                    if (owned) {
                        purchaseToken = inventory.getItem(productId).getToken();
                    }
                    boolean revoked;
                    if (results.size() > 0) {
                        InAppPurchase purchase = (InAppPurchase) results.get(0);
                        purchasesRealm.t();
                        purchase.setPrice(details.getPrice());
                        purchase.setPriceAmountMicros(details.getPriceAmountMicros());
                        purchase.setPriceCurrencyCode(details.getPriceCurrencyCode());
                        purchase.setTitle(details.getTitle());
                        purchase.setDescription(details.getDescription());
                        if (purchaseToken != null) {
                            purchase.setPurchaseToken(purchaseToken);
                        }
                        // Revoked means not owned now while either the record was owned before or
                        // a token is known. Example: a record with inapp true whose item is
                        // missing from the inventory is revoked, and its token goes into a delete
                        // transaction below. Newly created records are never revoked.
                        revoked = purchase.isInapp() && !owned || purchaseToken != null && !owned;
                        purchase.setInapp(owned);
                        if (purchase.getIosTrailId() == null) {
                            purchase.setIosTrailId(getIosTrailName(context, purchase.getSelectionId()));
                        }
                        purchasesRealm.A();
                    } else {
                        String iosTrailId = getIosTrailName(context, selectionId);
                        InAppPurchase purchase = new InAppPurchase(selectionId, details.getType(), productId,
                                details.getPrice(), details.getType(), details.getPriceAmountMicros(),
                                iosTrailId, null, null);
                        purchase.setInapp(owned);
                        purchase.setPurchaseToken(purchaseToken);
                        purchasesRealm.t();
                        purchasesRealm.e(purchase);
                        purchasesRealm.A();
                        revoked = false;
                    }
                    // Bundle propagation runs after this record is updated, so isPurchased inside
                    // it sees the new ownership.
                    updateBundlePurchases(context, selectionId);
                    // Owned items are reported as inserts under the iOS trail name and revoked
                    // ones as deletes, each through processPurchaseTransaction in the background,
                    // once per product on every inventory result.
                    if (owned) {
                        Purchase storePurchase = inventory.getItem(productId);
                        processPurchaseTransaction(insertTransactionParams(getIosTrailName(context, selectionId), storePurchase, "PlayStore"));
                    } else if (revoked) {
                        processPurchaseTransaction(deleteTransactionParams(context, purchaseToken));
                    }
                }
            }
            // Coupon sync runs once after all products, so bundle credit sees every updated
            // record.
            syncCoupons();
            purchasesRealm.close();
        }
    }

    // Unlocks bundles whose contents are already owned; bundles are the purchase records whose
    // selection id has a non-empty purchases_set.
    public void syncCoupons() {
        RealmInstances realmInstances = new RealmInstances();

        Realm purchasesRealm = realmInstances.openPurchasesRealm(this.context);

        RealmResults results =
            purchasesRealm.f(InAppPurchase.class).g();
        if (results.size() == 0) {
            purchasesRealm.close();
            return;
        }

        List<InAppPurchase> unpackedList = new ArrayList<>();
        for (int i = 0; i < results.size(); i++) {
            InAppPurchase pkg = (InAppPurchase) results.get(i);
            List<String> packagePurchases = getPurchasedProducts(pkg.getSelectionId());
            if (packagePurchases == null || packagePurchases.size() <= 0) continue;
            unpackedList.add(pkg);
        }

        // The full pass repeats once per bundle, so a bundle unlocked in one pass (inapp set to
        // true) counts as an owned child of an enclosing bundle in the next; chains of nested
        // bundles up to the number of bundles resolve.
        for (int a = 0; a < unpackedList.size(); a++) {
            for (int pkgIndex = 0; pkgIndex < unpackedList.size(); pkgIndex++) {
                InAppPurchase pkg = unpackedList.get(pkgIndex);
                // Bundles already owned in-app are skipped, so each bundle unlocks at most once.
                if (pkg.isInapp()) continue;

                String trailId = pkg.getSelectionId();
                List<String> purchases = getPurchasedProducts(trailId);

                double priceAmount = pkg.getPriceAmountMicros();
                double availCredit = 0.0;

                int purchaseCount = 0;

                // Credit sums the price micros of children owned in-app; the count includes any
                // child isPurchased accepts. Children with no purchase record add to neither, so a
                // bundle holding such a child can unlock only through credit.
                for (int i = 0; i < purchases.size(); i++) {
                    String productId = purchases.get(i);
                    String purchaseKey = this.context.getPackageName() + "." + productId.toLowerCase();
                    RealmResults purchaseResults =
                        purchasesRealm.f(InAppPurchase.class)
                            .d("productId",
                                purchaseKey)
                            .g();

                    InAppPurchase productPurchase = null;
                    if (purchaseResults.size() > 0) {
                        productPurchase = (InAppPurchase) purchaseResults.get(0);
                    }
                    if (productPurchase == null) continue;

                    if (productPurchase.isInapp()) {
                        availCredit += productPurchase.getPriceAmountMicros();
                    }

                    if (isPurchased(productPurchase.getSelectionId())) {
                        purchaseCount++;
                    }
                }

                // A bundle unlocks when owned children are worth at least 90 % of its price, or
                // when every child is already purchased. Example: price 10,000,000 micros and
                // owned children 4,000,000 + 5,000,000 gives 9,000,000 ≥ 9,000,000, so it unlocks.
                // A bundle the store has not priced (0 micros) gives no credit rule to meet.
                if (priceAmount > 0 && availCredit >= 0.9 * priceAmount || purchaseCount == purchases.size()) {
                    // Unlocking stores coupon_<bundle> in coupon_prefs and marks the bundle record
                    // owned in-app and selected, which is what lets a later pass treat it as
                    // owned.
                    String couponPrefs = "coupon_prefs";
                    SharedPreferences currentPrefs = this.context.getSharedPreferences(couponPrefs, Context.MODE_PRIVATE);
                    SharedPreferences.Editor e = currentPrefs.edit();
                    e.putBoolean("coupon_" + trailId, true);
                    e.apply();

                    purchasesRealm.t();

                    pkg.setInapp(true);
                    pkg.setSelected(true);

                    purchasesRealm.A();

                    currentPrefs = this.context.getSharedPreferences(couponPrefs, Context.MODE_PRIVATE);
                    e = currentPrefs.edit();

                    // Each child that has a record and is neither owned in-app nor acknowledged is
                    // marked selected and acknowledged and gets coupon_<child> in coupon_prefs,
                    // with the child id as listed, not lower-cased.
                    for (int i = 0; i < purchases.size(); i++) {
                        InAppPurchase packageChild = null;
                        String purchaseKey = this.context.getPackageName() + "." + purchases.get(i).toLowerCase();
                        RealmResults purchaseResults =
                            purchasesRealm.f(InAppPurchase.class)
                                .d("productId",
                                    purchaseKey)
                                .g();

                        if (purchaseResults.size() > 0) {
                            packageChild = (InAppPurchase) purchaseResults.get(0);
                        }
                        if (packageChild == null) continue;
                        if (packageChild.isInapp()) continue;
                        if (packageChild.isAcknowledged()) continue;

                        purchasesRealm.t();
                        packageChild.setSelected(true);
                        packageChild.setAcknowledged(true);

                        e.putBoolean("coupon_" + purchases.get(i), true);
                        e.apply();

                        purchasesRealm.A();
                    }
                }
            }
        }

        purchasesRealm.close();
    }

    // Copies five stored sizes for the map into static AppDefaults.Constants fields, each
    // defaulting to 0: map_size_-1 to feetMapSize, -2 to metersMapSize, -3 to satelliteMapSize, -4
    // to openStreetMapSize, and photo_size to photoSize.
    public void loadMapSizes(String mapId) {
        String prefs = context.getString(AppResources.StringResources.prefs);
        SharedPreferences shared = context.getSharedPreferences(prefs, Context.MODE_PRIVATE);

        long lastWriteTime = shared.getLong("map_size_-1_" + mapId, 0);
        long lastSyncTime = shared.getLong("map_size_-2_" + mapId, 0);
        long timerStart = shared.getLong("map_size_-3_" + mapId, 0);
        long timerEnd = shared.getLong("map_size_-4_" + mapId, 0);
        long photoSize = shared.getLong("photo_size_" + mapId, 0);

        AppDefaults.Constants.feetMapSize = lastWriteTime;
        AppDefaults.Constants.metersMapSize = lastSyncTime;
        AppDefaults.Constants.satelliteMapSize = timerStart;
        AppDefaults.Constants.openStreetMapSize = timerEnd;
        AppDefaults.Constants.photoSize = photoSize;
    }

    // True only for a known, non-zero price below 0.50: -1 (unknown) and 0 (free) are excluded, so
    // 0.49 is cheap and 0.50 is not.
    public boolean isCheap(String trailId) {
        double price = getDefaultPrice(trailId);

        if (price != -1 && price != 0 && price < 0.50) {
            return true;

        } else {
            return false;
        }
    }

    // Checks only the active network's type, not whether it reports connected.
    public boolean isWifiConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
    }

    // Runs initParse but swallows IllegalStateException and NullPointerException, so callers carry
    // on when initParse throws either one.
    public void initParseQuietly() {
        try {
            initParse();
        } catch (IllegalStateException ignored) {
        } catch (NullPointerException ignored) {
        }
    }

    // Single-method callback that loadConfig runs once the config is available, either at once or
    // after the backend read finishes.
    public interface Callback {
        void run();
    }
}
