/*
 * Lets the user pick a trail from a two-page pager, a map selector at position 0 and a list at
 * position 1, whose pages are linked to action bar tabs. onCreate runs a one-time migration, then
 * either shows the legal notice or goes straight to onRequestBundle, which starts a
 * DataSyncManager load. TrailSyncTask queries Parse for trail records and, for each trail the user
 * can access, downloads stale waypoints and tracks files while it reports progress, then tells
 * refreshListener whether to redraw. Results from the filter screen become an intersection of
 * trail id sets, stored as "current_trails" and pushed to both pages. Choosing a trail whose files
 * are both present returns it to the caller with RESULT_TRAIL_SELECTED and finishes the activity.
 */
package com.ellelor.hsa_library;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.ellelor.hsa_library.floatingbutton.FloatingActionButton;
import com.ellelor.hsa_library.model.FilterItem;
import com.ellelor.hsa_library.model.FilterKey;
import com.ellelor.hsa_library.model.SchemaVersion;
import com.ellelor.hsa_library.model.Trail2;
import com.ellelor.hsa_library.purchase.MainPurchaseActivity;
import com.ellelor.hsa_library.purchase.PurchaseOption;
import com.ellelor.hsa_library.utils.BoolListener;
import com.ellelor.hsa_library.utils.FileStorage;
import com.ellelor.hsa_library.utils.RealmInstances;
import com.ellelor.hsa_library.utils.DataSyncManager;
import com.ellelor.hsa_library.utils.TrailPurchaseHelper;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import io.realm.Realm;
import io.realm.RealmResults;

/**
 * Receives callbacks from both pager fragments, the route events and EasyPermissions, so every
 * selection, filter and bundle action is handled here and not in the fragments.
 */
public class SelectorActivity extends android.support.v7.app.AppCompatActivity implements RouteEvents.RouteChangeListener,
        TrailSelectorFragment.OnTrailFilterListener,
        TrailSelectorFragment.OnTrailSelectedListener,
        TrailSelectorFragment.OnBundleSelectedListener,
        TrailSelectorFragment.OnFilterResetListener,
        TrailListFragment.ResetFilterListener,
        RouteEvents.RouteSelectionListener,
        TrailSelectorFragment.OnBundleRequestListener,
        pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks {

    /**
     * When false, startTrailSync does nothing at all, not even the offline report to
     * refreshListener.
     */
    private static final boolean ENABLE_SYNC = true;
    private static final String TAB_LIST = "list";
    private static final String TAB_MAP = "map";
    /**
     * Result code that onTrailFiltered passes to setResult when it returns the chosen trail ids to
     * the calling activity.
     */
    private static final int RESULT_TRAIL_SELECTED = 1000;
    /**
     * Parse class queried by TrailSyncTask for trail records.
     */
    private static final String TRAIL_CLASS = "TrailObject";

    /**
     * Set in onCreate through setRefreshListener; TrailSyncTask.onPostExecute and offline
     * startTrailSync calls dereference it, so it must be set before any sync can run.
     */
    private BoolListener refreshListener;

    private TrailSelectorFragment selectorFragment;
    private TrailListFragment trailListFragment;

    /**
     * onActivityResult compares these against the result code, not the request code, so the
     * purchase and filter screens must return them as their result codes to be handled.
     */
    private final static int REQUEST_PURCHASE = 2000;
    private final static int REQUEST_SELECTION = 3000;
    private final static int REQUEST_FILTER = 4000;
    private final static int REQUEST_EXTRA = 6000;

    private SelectorPagerAdapter pagerAdapter;
    FloatingActionButton helpButton;
    private TabChangeListener tabListener;
    CustomViewPager viewPager;

    ProgressDialog loadingDialog;
    private ProgressDialog downloadDialog;
    TrailSyncTask syncTask;
    PurchaseOption purchaseOption;
    PurchaseOption billingClient;
    /**
     * Set to true just before onRequestBundle starts either DataSyncManager load.
     */
    boolean dataLoadStarted = false;

    /**
     * Start a trail download.
     */
    public void startTrailSync(Context context) {
        // Only one sync runs at a time: a new task starts only when none exists or the previous
        // one is no longer RUNNING, and offline calls report false at once without starting a
        // task.
        if (ENABLE_SYNC) {
            TrailPurchaseHelper trailPurchaseHelper = new TrailPurchaseHelper(context);
            boolean online = trailPurchaseHelper.isOnline();
            if (!online) {
                refreshListener.onResult(false);
            } else if (syncTask == null || (syncTask != null && syncTask.getStatus() != AsyncTask.Status.RUNNING)) {
                syncTask = new TrailSyncTask(context, false);
                syncTask.execute();
            }
        }
    }

    /**
     * Moves the pager when a tab is picked; the reverse direction, pager to tab, is handled by the
     * SelectorPageChangeListener set in onCreate.
     */
    private class TabChangeListener implements android.support.v7.app.ActionBar.TabListener {

        @Override
        public void onTabSelected(android.support.v7.app.ActionBar.Tab tab, android.support.v4.app.FragmentTransaction ft) {
            viewPager.setCurrentItem(tab.getPosition());
        }

        @Override
        public void onTabUnselected(android.support.v7.app.ActionBar.Tab tab, android.support.v4.app.FragmentTransaction q) {

        }

        @Override
        public void onTabReselected(android.support.v7.app.ActionBar.Tab tab, android.support.v4.app.FragmentTransaction q) {

        }
    }

    /**
     * Number of accessible trails counted by the latest TrailSyncTask.onPreExecute.
     */
    int trailCount = 0;

    /**
     * onPreExecute collects the accessible trail ids and builds the download dialog.
     * doInBackground fetches each trail's files and publishes pairs of (step, downloaded flag).
     * onProgressUpdate shows the dialog only once a real download happens, and onPostExecute
     * closes the dialogs and notifies refreshListener.
     */
    private class TrailSyncTask extends AsyncTask<Void, Integer, String> {
        /**
         * Two steps per trail, waypoints then tracks; 3 trails give a maximum of 6.
         */
        private int maxProgress;
        /**
         * Becomes true the first time a download is reported, which makes onPostExecute ask for a
         * redraw.
         */
        private boolean downloadShown = false;
        private Context context;
        /**
         * Filled in onPreExecute on the UI thread before doInBackground reads it.
         */
        private final List<String> trailIds = new ArrayList<>();
        private boolean queryDone = false;
        /**
         * When true, onPostExecute asks for a redraw even if nothing was downloaded; purchase
         * returns and checkForUpdates use true, startTrailSync uses false.
         */
        private boolean forceRefresh;

        public TrailSyncTask(Context context, boolean forceRefresh) {
            this.context = context;
            this.forceRefresh = forceRefresh;
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                // Wait one second before querying
                Thread.sleep(1000);

                // Query the ParseObjects for the routes
                ParseQuery<ParseObject> query = ParseQuery.getQuery(TRAIL_CLASS);
                // Without in-app purchases only the single default trail is fetched; otherwise
                // every record of the app group is fetched, up to 1000 records.
                if (!context.getResources().getBoolean(R.bool.in_app_available)) {
                    query.whereEqualTo("androidTrailId", context.getString(R.string.default_trail));
                } else {
                    query.whereEqualTo("appGroup", context.getString(R.string.app_group));
                }
                query.setLimit(1000);

                List<ParseObject> objects = query.find();
                queryDone = true;

                // An empty result skips every trail, so no progress is published and the dialog
                // closes in onPostExecute.
                if (objects.size() > 0) {
                    // Walks the accessible ids rather than the query results, matching each id to
                    // a record by androidTrailId; an id with no matching record publishes no
                    // progress for its two steps.
                    for (int i = 0; i < trailIds.size(); i++) {
                        ParseObject object = null;
                        for (int j = 0; j < objects.size(); j++) {
                            String androidTrailId = objects.get(j).getString("androidTrailId");
                            if (androidTrailId != null && androidTrailId.equals(trailIds.get(i))) {
                                object = objects.get(j);
                                break;
                            }
                        }
                        if (object != null) {
                            boolean isHidden = object.getBoolean("isEmpty");

                            // A record flagged isEmpty downloads nothing, but both of its steps
                            // are still published with flag 0 so the bar keeps advancing.
                            if (!isHidden) {
                                String trailId = object.getString("androidTrailId");
                                String prefName = context.getString(R.string.prefs);
                                SharedPreferences sharedPreferences = context.getSharedPreferences(prefName, MODE_PRIVATE);
                                // The stored flags and the on-disk check are both required, so a
                                // flag left behind after the file was removed still triggers a new
                                // download.
                                boolean haveWaypointsFile = sharedPreferences.getBoolean("waypoints_exist_" + trailId, false);
                                boolean haveTracksFile = sharedPreferences.getBoolean("tracks_exist_" + trailId, false);
                                FileStorage fileStorage = new FileStorage();
                                boolean waypointsFileExists = fileStorage.fileExists(context, trailId, "waypoints.json");
                                boolean tracksFileExists = fileStorage.fileExists(context, trailId, "tracks.ghon");
                                // The date is also kept in AppDefaults.Constants.waypointsUpdate; getTime
                                // throws if "waypointsUpdate" is absent, and that exception is not
                                // caught here.
                                AppDefaults.Constants.waypointsUpdate = object.getDate("waypointsUpdate");
                                long waypointDate = AppDefaults.Constants.waypointsUpdate.getTime();
                                long loadedDate = sharedPreferences.getLong("waypoints_updated_" + trailId, 0);

                                int updateStatus = 0;
                                // Downloads when any flag or file is missing, no date is stored
                                // yet (0), or the server date is newer; for example, a stored date
                                // of 100 and a server date of 200 fetch again, while equal dates
                                // skip the download.
                                if (!haveWaypointsFile || !waypointsFileExists || loadedDate == 0 || waypointDate > loadedDate ) {
                                    ParseFile waypointFile = (ParseFile) object.get("waypoints");
                                    try {
                                        byte[] bytes = waypointFile.getData();
                                        fileStorage = new FileStorage();
                                        fileStorage.saveWaypoints(context, bytes, waypointDate, trailId);
                                    } catch (ParseException e) {
                                        // Ignored, the progress is still reported
                                    }
                                    // The flag is 1 even if getData failed, so the download dialog
                                    // still appears for this step.
                                    updateStatus = 1;
                                    // Trail index i uses steps 2i+1 and 2i+2; for i = 1 waypoints
                                    // report step 3 and tracks step 4.
                                    publishProgress((i * 2) + 1, updateStatus);
                                } else {
                                    publishProgress((i * 2) + 1, updateStatus);
                                }

                                AppDefaults.Constants.tracksUpdate = object.getDate("tracksUpdate");
                                long tracksDate = AppDefaults.Constants.tracksUpdate.getTime();
                                loadedDate = sharedPreferences.getLong("tracks_updated_" + trailId, 0);
                                // Same staleness rule as for waypoints, with its own stored date
                                // read into loadedDate again.
                                if (!haveTracksFile || !tracksFileExists || loadedDate == 0 || tracksDate > loadedDate) {
                                    ParseFile tracksFile = (ParseFile) object.get("tracksGHON");
                                    try {
                                        byte[] bytes = tracksFile.getData();
                                        fileStorage = new FileStorage();
                                        fileStorage.saveTracks(context, bytes, tracksDate, trailId);
                                    } catch (ParseException e1) {
                                        // Ignored, the progress is still reported
                                    }
                                    updateStatus = 1;
                                    publishProgress((i * 2) + 2, updateStatus);
                                } else {
                                    publishProgress((i * 2) + 2, updateStatus);
                                }

                            } else {
                                publishProgress((i * 2) + 1, 0);
                                publishProgress((i * 2) + 2, 0);
                            }
                            // Returns right after the last accessible trail is handled; when that
                            // trail has no matching record, control reaches the final return
                            // instead.
                            if (i == trailIds.size() - 1) {
                                return "dummy";
                            }
                        }
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return "dummy";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            DataSyncManager loader = new DataSyncManager(context);
            HashMap<String, Boolean> trailAccessMap = loader.getTrailAccessMap();
            Set<String> entries = trailAccessMap.keySet();
            // Keeps only ids whose access value is true, so locked trails never count toward
            // progress or downloads.
            for (String trailId: entries) {
                boolean access = trailAccessMap.get(trailId);
                if (access) {
                    trailIds.add(trailId);
                }
            }

            trailCount = trailIds.size();
            maxProgress = trailCount * 2;

            // Built here but not shown; onProgressUpdate shows it only when a download actually
            // happens, so syncs that find everything up to date stay silent apart from the loading
            // spinner.
            downloadDialog = new ProgressDialog(context);

            downloadDialog.setMessage(context.getString(R.string.downloading_file_please_wait));
            downloadDialog.setIndeterminate(false);
            downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            downloadDialog.setMax(maxProgress);
            downloadDialog.setCanceledOnTouchOutside(false);
            downloadDialog.setCancelable(false);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Updates are dropped while the activity is finishing, so no dialog is shown on a
            // closing window.
            if (!isFinishing()) {
                // A download flag of 1 swaps the indeterminate loading spinner for the horizontal
                // download dialog.
                if (values[1] == 1) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    if (downloadDialog != null && !downloadDialog.isShowing() && !isFinishing()) {
                        downloadDialog.show();
                        downloadShown = true;
                    }
                    if (loadingDialog != null) {
                        loadingDialog.setMessage(context.getString(R.string.downloading_file_please_wait));
                    }
                }
                super.onProgressUpdate(values);
                if (downloadDialog != null) {
                    downloadDialog.setProgress(values[0]);
                    // Secondary progress counts the same steps against the dialog's max of
                    // maxProgress, e.g. step 3 of 6 fills half the bar.
                    downloadDialog.setSecondaryProgress(values[0]);
                }
            }
        }

        @Override
        protected void onPostExecute(String s) {
            // Dismiss the dialogs
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (downloadDialog != null && downloadDialog.isShowing()) {
                downloadDialog.dismiss();
            }
            // Mark the fresh start as done
            String prefName = context.getString(R.string.prefs);
            SharedPreferences preferences = context.getSharedPreferences(prefName, MODE_PRIVATE);
            // The listener receives true if the download dialog was shown at any point or the sync
            // was forced, and false otherwise.
            boolean redraw = downloadShown || forceRefresh;
            SharedPreferences.Editor editor = preferences.edit();
            // Clears "fresh_start" after every completed sync, whether or not any file changed.
            editor.putBoolean("fresh_start", false);
            editor.apply();
            refreshListener.onResult(redraw);
            cancelSyncTask();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored; the purchase branch then starts a forced sync unless one
        // is already running, so newly bought trails are fetched and redrawn.
        if (resultCode != RESULT_CANCELED) {
            if (resultCode == REQUEST_PURCHASE) {
                // User has returned from purchase
                if (syncTask == null || (syncTask != null && syncTask.getStatus() != AsyncTask.Status.RUNNING)) {
                    syncTask = new TrailSyncTask(this, true);
                    syncTask.execute();
                }
            } else if (resultCode == REQUEST_FILTER) {
                // Rebuilds the trail filter from the selected filter items. Each subheader group
                // and each top-level parent group gives a union of known trail ids, and the groups
                // are then intersected.
                Globals.getInstance().setAutoAdvance(true);
                RealmInstances realmInstances = new RealmInstances();
                Realm foundRealm = realmInstances.openTrailObjectRealmFresh(SelectorActivity.this);
                RealmResults<Trail2> found = foundRealm.f(Trail2.class).g();
                // When no trails are stored locally, the method returns before touching the saved
                // filter or the fragments.
                if (found.size() == 0) {
                    foundRealm.close();
                    return;
                }
                // Ids of locally stored trails; trails named by a filter key but missing here are
                // left out of every group.
                List<String> foundTrailIds = new ArrayList<>();
                for (int i = 0; i < found.size(); i++) {
                    Trail2 trail = found.get(i);
                    foundTrailIds.add(trail.getAndroidTrailId());
                }
                foundRealm.close();

                HashMap<String, List<String>> subheaderMap = new HashMap<>();
                List<List<String>> orList = new ArrayList<>();

                final Realm realm = realmInstances.getFilterRealm(SelectorActivity.this);
                // Get a list of all of the inQuery filters
                RealmResults<FilterItem> allSelectedItems = realm.f(FilterItem.class)
                        .a("inQuery", true)
                        .g();
                List<FilterItem> anyItems = new ArrayList<>();
                for (int i = 0; i < allSelectedItems.size(); i++) {
                    FilterItem item = allSelectedItems.get(i);
                    anyItems.add(item);
                }

                // Add all of the selected filters to get unique subheaders
                List<String> filterSubheaders = new ArrayList<>();
                for (int i = 0; i < anyItems.size(); i++) {
                    FilterItem item = anyItems.get(i);
                    String subheader = item.getSubheader();
                    if (subheader != null && !filterSubheaders.contains(subheader)) {
                        filterSubheaders.add(subheader);
                    }
                }

                if (filterSubheaders.size() > 0) {
                    for (int i = 0; i < filterSubheaders.size(); i++) {
                        List<String> keys = new ArrayList<>();
                        for (int j = 0; j < anyItems.size(); j++) {
                            String filterSubheader = filterSubheaders.get(i);
                            FilterItem item = anyItems.get(j);
                            RealmResults<FilterItem> found2 = realm.f(FilterItem.class)
                                    .a("level", 3)
                                    .d("subheader", filterSubheader)
                                    .d("text", item.getText())
                                    .g();
                            if (found2.size() > 0) {
                                for (int k = 0; k < found2.size(); k++) {
                                    FilterItem item2 = found2.get(k);
                                    // Keys take the form parent/subheader:text, which must match
                                    // the filterName stored on the FilterKey records looked up
                                    // below.
                                    keys.add(item2.getParent() + "/" + item2.getSubheader() + ":" + item2.getText());
                                }
                            }
                            // Stores the same growing list for the subheader on each pass, so the
                            // map ends up holding every key found for that subheader.
                            subheaderMap.put(filterSubheader, keys);
                        }
                    }

                    // Build the ArrayList
                    Set<Map.Entry<String, List<String>>> set = subheaderMap.entrySet();
                    for (Map.Entry<String, List<String>> entry : set) {
                        List<String> keys = entry.getValue();
                        List<String> foundTrails = new ArrayList<>();
                        // Union inside one group: each matching key adds its known trail ids once,
                        // in the order first seen.
                        for (int j = 0; j < keys.size(); j++) {
                            FilterKey filterKey = null;
                            String filterName = keys.get(j);
                            RealmResults<FilterKey> found2 = realm.f(FilterKey.class)
                                    .d("filterName", filterName)
                                    .g();
                            if (found2.size() > 0) {
                                filterKey = found2.get(0);
                            }
                            if (filterKey != null) {
                                List<String> trails = filterKey.getNames();
                                if (trails != null) {
                                    for (int k = 0; k < trails.size(); k++) {
                                        String trailId = trails.get(k);
                                        boolean knownTrail = foundTrailIds.contains(trailId);
                                        if (!foundTrails.contains(trailId) && knownTrail) {
                                            foundTrails.add(trailId);
                                        }
                                    }
                                }
                            }
                        }
                        // Add this list to the OR list
                        orList.add(foundTrails);
                    }
                }

                // Loop through the selected items & find all of the top-level filters & add them to a list
                HashMap<String, List<FilterItem>> levelMap = new HashMap<>();
                // Items without a subheader are grouped by parent, and their keys take the simpler
                // form parent:text.
                for (int j = 0; j < anyItems.size(); j++) {
                    FilterItem item = anyItems.get(j);
                    if (item.getSubheader() == null) {
                        String findLevel = item.getParent();
                        List<FilterItem> items = levelMap.get(findLevel);
                        if (items == null) {
                            items = new ArrayList<>();
                        }
                        items.add(item);
                        levelMap.put(item.getParent(), items);
                    }
                }
                // Loop through list to build the 'or' lists
                Set<Map.Entry<String, List<FilterItem>>> levelSet = levelMap.entrySet();
                for (Map.Entry<String, List<FilterItem>> entry: levelSet) {
                    List<FilterItem> items = entry.getValue();
                    List<String> foundTrails = new ArrayList<>();
                    for (int k = 0; k < items.size(); k++) {
                        FilterItem filterItem = items.get(k);
                        String filterName = filterItem.getParent() + ":" + filterItem.getText();
                        RealmResults<FilterKey> found2 = realm.f(FilterKey.class)
                                .d("filterName", filterName)
                                .g();
                        FilterKey filterKey = null;
                        if (found2.size() > 0) {
                            filterKey = found2.get(0);
                        }
                        if (filterKey != null) {
                            List<String> trails = filterKey.getNames();
                            if (trails != null) {
                                for (int l = 0; l < trails.size(); l++) {
                                    String trailId = trails.get(l);
                                    boolean knownTrail = foundTrailIds.contains(trailId);
                                    if (!foundTrails.contains(trailId) && knownTrail) {
                                        foundTrails.add(trailId);
                                    }
                                }
                            }
                        }
                    }
                    // Add this list to the OR list
                    orList.add(foundTrails);
                }

                // Intersects the groups by filtering the first list in place. For example, groups
                // [A, B] and [B, C] give [B], and a group with no known trails empties the result.
                // When no group was built, filtered stays null.
                List<String> filtered = null;
                if (orList.size() > 0) {
                    filtered = orList.get(0);
                    if (orList.size() > 1) {
                        for (int i = 1; i < orList.size(); i++) {
                            List<String> nextList = orList.get(i);
                            filtered.retainAll(nextList);
                        }
                    }
                }

                // Replace the saved filtered list
                RealmResults<FilterKey> keyList = realm.f(FilterKey.class)
                        .d("filterName", "current_trails")
                        .g();

                if (keyList.size() > 0) {
                    realm.t();
                    keyList.g();
                    realm.A();
                }

                // The stored list is null when no filter groups were built; getCurrentTrails
                // returns it as it is.
                FilterKey key = new FilterKey("current_trails", filtered);

                realm.t();
                realm.e(key);
                realm.A();

                realm.close();

                // Tags follow the android:switcher:<pager id>:<position> form that
                // FragmentPagerAdapter uses, so the pages are found only if they have already been
                // created; position 0 gets map markers, position 1 the list.
                String tag = "android:switcher:" + R.id.pager + ":0";
                TrailSelectorFragment fragment = (TrailSelectorFragment) getSupportFragmentManager().findFragmentByTag(tag);
                tag = "android:switcher:" + R.id.pager + ":1";
                TrailListFragment fragment2 = (TrailListFragment) getSupportFragmentManager().findFragmentByTag(tag);

                if (fragment != null) {
                    fragment.loadTrailMarkers(filtered);
                }
                if (fragment2 != null) {
                    fragment2.refreshList(filtered, "SelectorActivity onActivityResult()");
                }
            }
        }
    }

    /**
     * Returns the names of the first current_trails key saved by the filter branch of
     * onActivityResult, or null when no such key exists.
     */
    final List<String> getCurrentTrails() {
        Realm realm = openRealm();
        RealmResults<FilterKey> keyList = realm.f(FilterKey.class)
                .d("filterName", "current_trails")
                .g();
        List<String> trails = null;
        if (keyList.size() > 0) {
            FilterKey key = keyList.get(0);
            trails = key.getNames();
        }
        realm.close();
        return trails;
    }

    private Realm openRealm() {
        return new RealmInstances().getFilterRealm(this);
    }

    /**
     * Does nothing when no task exists or the task has already FINISHED.
     */
    private void cancelSyncTask() {
        if (syncTask != null && syncTask.getStatus() != AsyncTask.Status.FINISHED) {
            syncTask.cancel(true);
        }
    }

    private class SelectorPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

        private SelectorPagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Fixed at two pages; onCreate adds one action bar tab for each page.
            return 2;
        }

        /**
         * Creating a fragment also stores it in selectorFragment or trailListFragment; any position above 1
         * returns null.
         */
        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            switch (position) {
                case 0:
                    selectorFragment = new TrailSelectorFragment();
                    return selectorFragment;
                case 1:
                    trailListFragment = new TrailListFragment();
                    return trailListFragment;
            }
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab titles are upper-cased in the device's default locale.
            Locale locale = Locale.getDefault();
            if (position == 0) {
                return getString(R.string.selector_title_tab1).toUpperCase(locale);
            } else if (position == 1) {
                return getString(R.string.selector_title_tab2).toUpperCase(locale);
            } else {
                return null;
            }
        }


    }

    /**
     * Clears the trail filter of the list or the map tab.
     */
    @Override
    public void onBundleSelected(String keyName) {
        // The TAB_LIST key reloads the markers of the position 0 page with no filter, and the
        // TAB_MAP key refreshes the position 1 list with no filter; keys are compared by
        // reference, so only the constants themselves match.
        if (keyName == TAB_LIST) {
            String tag = "android:switcher:" + R.id.pager + ":0";
            TrailSelectorFragment fragment = (TrailSelectorFragment) getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment != null) {
                fragment.loadTrailMarkers((List<String>) null);
            }
        }
        if (keyName == TAB_MAP) {
            String tag = "android:switcher:" + R.id.pager + ":1";
            TrailListFragment fragment2 = (TrailListFragment) getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment2 != null) {
                fragment2.refreshList((List<String>) null, "SelectorActivity onFilterReset()");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so the selector closes only through onTrailFiltered; it stays
        // open when there are no selection ids or no previous trail.
        cancelSyncTask();

        // See if we have ever selected a trail, only return if we have
        String lastTrail = AppDefaults.Constants.mapKey;
        TrailPurchaseHelper trailPurchaseHelper = new TrailPurchaseHelper(getApplicationContext());
        List<String> trailObjects = trailPurchaseHelper.getSelectionIds();
        if (trailObjects == null || lastTrail == null) {
            return;
        }
        // A previous trail that is still among the selections is returned unchanged; otherwise
        // mapKey falls back to the default trail and the previous one is reported as oldTrailId.
        if (trailObjects.contains(lastTrail)) {
            // We have a selection, so return it
            onTrailFiltered(lastTrail, lastTrail);
        } else {
            // Fall back to the default trail, set before the onTrailFiltered call
            AppDefaults.Constants.mapKey = getString(R.string.default_trail);
            onTrailFiltered(AppDefaults.Constants.mapKey, lastTrail);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_selector);

        String prefsName = getString(R.string.prefs);
        SharedPreferences settings = getSharedPreferences(prefsName, MODE_PRIVATE);
        // The flag is cleared before the migration runs, so the migration runs at most once even
        // if it fails partway.
        boolean runMigration = settings.getBoolean("run_migration", true);

        if (runMigration) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("run_migration", false);
            editor.apply();

            RealmInstances realmInstances = new RealmInstances();
            Realm realm = realmInstances.getMigrationRealm(SelectorActivity.this);
            realm.close();
            SchemaVersion.createMissingSchemas(SelectorActivity.this);
            SchemaVersion.upgradeSchemas(getApplicationContext());
        }

        TrailPurchaseHelper trailPurchaseHelper = new TrailPurchaseHelper(getApplicationContext());
        boolean supportsPurchases = trailPurchaseHelper.isInAppAvailable();

        android.support.v7.app.ActionBar bar = getSupportActionBar();
        bar.setIcon(R.drawable.ic_title);
        // Tab navigation mode
        bar.setNavigationMode(2);
        bar.setDisplayHomeAsUpEnabled(true);

        // The custom action bar view with the search icon, which opens the filter screen, appears
        // only when in-app purchases are available.
        if (supportsPurchases) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setDisplayShowTitleEnabled(true);
            bar.setDisplayShowCustomEnabled(true);
            ViewGroup view = (ViewGroup) getLayoutInflater().inflate(R.layout.selector_actionbar, null);
            bar.setCustomView(view);
            // Set the listener for the custom view (search icon)
            ImageView search = (ImageView) view.findViewById(R.id.search);
            search.setVisibility(View.VISIBLE);
            search.setOnClickListener(new FilterOpenClickListener(SelectorActivity.this));
        }

        helpButton = (FloatingActionButton) findViewById(R.id.help_button);
        helpButton.setVisibility(View.GONE);
        // 46dp in pixels; on a display of density 2.0 this becomes 92 pixels of top margin for the
        // help button.
        int marginTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46, getResources().getDisplayMetrics());

        final RelativeLayout.LayoutParams bottomLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bottomLayoutParams.setMargins(0, marginTop, 0, 0);

        helpButton.setLayoutParams(bottomLayoutParams);
        helpButton.setOnClickListener(new SelectorDialogClickListener(SelectorActivity.this));

        viewPager = (CustomViewPager) findViewById(R.id.pager);
        pagerAdapter = new SelectorPagerAdapter(getSupportFragmentManager());

        tabListener = new TabChangeListener();
        // Tabs are added before the adapter is attached, and both use getPageTitle, so tab and
        // page titles always match.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            bar.addTab(bar.newTab().setText(pagerAdapter.getPageTitle(i)).setTabListener(tabListener));
        }

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new SelectorPageChangeListener(SelectorActivity.this, bar, bottomLayoutParams));

        // Reopens the page stored under "selector_view_position", with the map page at 0 as the
        // default.
        int position = settings.getInt("selector_view_position", 0);
        viewPager.setCurrentItem(position);

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        // Start the loading dialog
        loadingDialog = new ProgressDialog(SelectorActivity.this);
        String loadingMessage = getString(R.string.loading_routes_ellipses);
        loadingDialog.setMessage(loadingMessage);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);

        // The spinner is shown only while "first_open" is still true; otherwise it stays hidden
        // until a sync hides or replaces it.
        boolean freshStart = settings.getBoolean("first_open", true);
        if (freshStart) {
            loadingDialog.show();
        }

        // Must be set before onRequestBundle below, whose loads can lead to a sync that reports to
        // this listener.
        setRefreshListener(new PlayStoreCheckListener(SelectorActivity.this, trailPurchaseHelper));

        SharedPreferences last_settings = getSharedPreferences(prefsName, MODE_PRIVATE);
        boolean legalNotice = last_settings.getBoolean("new_legal_notice", false);
        int version = last_settings.getInt("tou_version", 1);
        // Startup continues directly only when the stored terms version is 2 and the new notice
        // was accepted; otherwise the legal dialog must be answered first.
        if (version != 2 || !legalNotice) {
            showLegalDialog(SelectorActivity.this);
        } else {
            onRequestBundle(SelectorActivity.this);
        }

        String perms[] = { Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION };
        boolean askForPerms = settings.getBoolean("ask_for_location_permissions", true);
        // Location permissions are requested only on Android 6.0 and later, while the ask flag is
        // still set and a permission is missing, using request code 100.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && askForPerms && !pub.devrel.easypermissions.EasyPermissions.hasPermissions(this,perms)) {
            String prompt = getString(R.string.allow_this_app_to_access_your_location_question);
            pub.devrel.easypermissions.EasyPermissions.requestPermissions(this, prompt, 100, perms);
        }

        // After recreation, tab navigation is restored and the tab saved under "tab" is
        // reselected, with 0 as the default.
        if (savedInstanceState != null) {
            int navigationMode = bar.getNavigationMode();
            if (navigationMode != 2) {
                bar.setNavigationMode(2);
            }
            // Set tab to 0 if not present
            int i = savedInstanceState.getInt("tab", 0);
            bar.setSelectedNavigationItem(i);
        }

        // The help button was hidden while the layout was being set up and is only shown again at
        // the end of onCreate.
        helpButton.setVisibility(View.VISIBLE);
    }

    /**
     * Set the listener notified when a refresh has finished.
     */
    public void setRefreshListener(BoolListener listener) {
        refreshListener = listener;
    }

    /**
     * Continues the startup that onCreate held back while the legal notice was pending.
     */
    void onLegalAccepted(Context context) {
        onRequestBundle(context);
    }

    /**
     * Runs a forced trail sync, so the listener redraws even when nothing was downloaded.
     */
    @Override
    public void checkForUpdates(Context context) {
        // Same single-task rule as startTrailSync but with no online check, and forceRefresh is
        // true.
        if (syncTask == null || syncTask.getStatus() != AsyncTask.Status.RUNNING) {
            syncTask = new TrailSyncTask(context, true);
            syncTask.execute();
        }
    }

    /**
     * A filter reset on the map tab; the list tab shows every trail again.
     */
    @Override
    public void onFilterReset() {
        onBundleSelected(TAB_MAP);
    }

    @Override
    protected void onDestroy() {
        // Cancels the sync and closes both dialogs before super, so no dialog stays attached to
        // the destroyed window.
        cancelSyncTask();

        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // This ID represents the Home or Up button
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions is given this activity as the receiver of its permission callbacks.
        pub.devrel.easypermissions.EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Opens the filter screen.
     */
    @Override
    public void onFilterRequested() {
        Globals.getInstance().setTrailReloadNeeded(true);
        // The result is handled by the REQUEST_FILTER branch of onActivityResult, which rebuilds
        // and stores the filtered trails.
        startActivityForResult(new Intent(this, SelectorFilter.class), REQUEST_FILTER);
    }

    private void recordTrailView(String trailId) {
        boolean firstInstall = false;

        String prefName = getString(R.string.prefs);
        SharedPreferences preferences = getSharedPreferences(prefName, MODE_PRIVATE);
        // An analytics view is logged only while "first_install_<id>" is unset or true and
        // off-trail alerts are off; this method only reads that flag.
        firstInstall = preferences.getBoolean("first_install_" + trailId, true);
        boolean showingOffTrailAlert = Globals.getInstance().isOffTrailAlerts();
        if (firstInstall && !showingOffTrailAlert) {
            TrailPurchaseHelper trailPurchaseHelper = new TrailPurchaseHelper(getApplicationContext());
            ContentViewEvent viewEvent = new ContentViewEvent();
            viewEvent.putContentName(trailPurchaseHelper.getNameForSelection(trailId));
            viewEvent.putContentId(trailId);
            Answers.getInstance().logContentView(viewEvent);
        }

        TrailPurchaseHelper trailPurchaseHelper = new TrailPurchaseHelper(this);
        double price = trailPurchaseHelper.getDefaultPrice(trailId);
        // Trails with a default price of 0 get a transaction tagged "FreeAndroid" each time they
        // are chosen.
        if (price == 0) {
            trailPurchaseHelper.processPurchaseTransaction(trailPurchaseHelper.insertTransactionParams(TrailPurchaseHelper.getIosTrailName(this, trailId), null, "FreeAndroid"));
        }
    }

    /**
     * Opens the purchase screen for the given trail.
     */
    @Override
    public void onTrailSelected(String newTrailId, String cameFrom) {
        Globals.getInstance().setTrailReloadNeeded(true);

        Intent intent = new Intent(SelectorActivity.this, MainPurchaseActivity.class);
        intent.putExtra("PURCHASE_SELECTION", newTrailId);
        intent.putExtra("CAME_FROM", cameFrom);
        // The purchase screen's result comes back to onActivityResult as REQUEST_PURCHASE, which
        // starts a forced sync.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, REQUEST_PURCHASE);
    }

    /**
     * Finishes the selector and sends the new trail id to the calling activity,
     * or shows an alert when a file of the trail is missing.
     */
    @Override
    public void onTrailFiltered(String newTrailId, String oldTrailId) {
        String prefName = getString(R.string.prefs);
        SharedPreferences preferences = getSharedPreferences(prefName, MODE_PRIVATE);
        boolean waypointsReady = preferences.getBoolean("waypoints_exist_" + newTrailId, false);
        boolean tracksReady = preferences.getBoolean("tracks_exist_" + newTrailId, false);
        // Both file flags must have been stored by the sync; a trail missing either file shows the
        // missing-file alert and the selector stays open.
        if (waypointsReady && tracksReady) {
            cancelSyncTask();

            recordTrailView(newTrailId);
            SharedPreferences.Editor editor = preferences.edit();
            // The chosen trail becomes the current mapKey and "trail_identity", and the selector
            // is marked as not to be shown again.
            AppDefaults.Constants.mapKey = newTrailId;
            editor.putString("trail_identity", newTrailId);
            editor.putBoolean("pref_show_selector", false);
            editor.putBoolean("switch_trails", true);
            editor.apply();
            // Return result to calling activity
            Intent intent = new Intent();
            intent.putExtra("newTrailId", newTrailId);
            intent.putExtra("oldTrailId", oldTrailId);
            Globals.getInstance().setShowHints(false);
            setResult(RESULT_TRAIL_SELECTED, intent);
            finish();
        } else {
            TrailPurchaseHelper trailPurchaseHelper = new TrailPurchaseHelper(getApplicationContext());
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            String forPart = "";
            // The trail name is added to the message only when one can be resolved; otherwise only
            // the connection hint is shown.
            if (trailPurchaseHelper.getNameForSelection(newTrailId) != null) {
                forPart = getString(R.string.there_is_a_missing_file_for) + " " +  trailPurchaseHelper.getNameForSelection(newTrailId) + ".\n\n";
            }
            forPart += getString(R.string.please_check_your_connection_and_press_refresh);
            alertDialog.setTitle(R.string.missing_file)
                    .setMessage(forPart)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new NoOpSelectorDialogListener(SelectorActivity.this))
                    .show();
        }
    }

    /**
     * Starts loading the trail data, or asks for a connection on the first open.
     */
    @Override
    public void onRequestBundle(Context context) {
        TrailPurchaseHelper trailPurchaseHelper = new TrailPurchaseHelper(context);
        boolean online = trailPurchaseHelper.isOnline();
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.prefs), MODE_PRIVATE);
        DataSyncManager loader = new DataSyncManager(context);
        boolean freshStart = prefs.getBoolean("first_open", true);
        boolean hasCompletedFirstRead = prefs.getBoolean("first_play_store_read", false);
        AlertDialog.Builder alertDialog;
        // On the first open before any store read, an offline device gets a blocking alert and no
        // load; when online, loadInitial runs with the first-read callback. Every later start
        // calls load, passing the online state.
        if (freshStart && !hasCompletedFirstRead) {
            if (!online) {
                alertDialog = new AlertDialog.Builder(context);
                    alertDialog.setTitle(R.string.internet_connection_alert)
                    .setMessage(context.getString(R.string.you_must_have_an_internet_connection_please_check))
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new SelectorDismissListener(SelectorActivity.this))
                    .show();
            } else {
                loader.setLoadListener(new FirstPlayStoreCheckCallback(SelectorActivity.this, trailPurchaseHelper, context));
                dataLoadStarted = true;
                loader.loadInitial();
            }
        } else {
            loader.setLoadListener(new StartupCheckCallback(SelectorActivity.this, context, trailPurchaseHelper));
            dataLoadStarted = true;
            loader.load(online);
        }
    }

    public void showLegalNoticeIfNeeded(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.prefs), MODE_PRIVATE);
        boolean legalNotice = prefs.getBoolean("legal_notice", false);
        boolean newLegalNotice = prefs.getBoolean("new_legal_notice", false);
        // Shows the dialog unless both "legal_notice" and "new_legal_notice" are true.
        if (!(legalNotice && newLegalNotice)) {
            showLegalDialog(context);
        }
    }

    @Override
    public void a(int requestCode, List<String> perms) {
        String prefName = getString(R.string.prefs);
        SharedPreferences preferences = getSharedPreferences(prefName, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("ask_for_location_permissions", false);
        editor.apply();
    }

    @Override
    public void b(int requestCode, List<String> perms) {
    }

    // HELPERS

    /*
     * Build and show the legal notice dialog
     */
    private void showLegalDialog(final Context context) {
        // Agree, privacy policy and disagree are each handled by their own listener; both agree
        // and disagree also receive the in-app availability flag.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
        boolean inAppAvailable = context.getResources().getBoolean(R.bool.in_app_available);
        TermsLinkView view = new TermsLinkView(context, 1);
        alertDialog.setView(view);
        alertDialog.setPositiveButton(R.string.agree, new LegalNoticeAcceptListener(SelectorActivity.this, context, inAppAvailable));
        alertDialog.setNeutralButton(R.string.privacy_policy_button, new HelpDialogListener(SelectorActivity.this, context));
        alertDialog.setNegativeButton(R.string.disagree, new ExitDialogListener(SelectorActivity.this, inAppAvailable));
        alertDialog.show();
    }
}
