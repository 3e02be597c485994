/*
 * Hosts a three-page pager of route map, waypoint list and chart fragments tied to action-bar
 * tabs, and coordinates trail selection, Play licensing or in-app purchase checks, and location
 * updates around it. onCreate resolves the current trail key into AppDefaults.Constants.mapKey,
 * builds the pager and tabs, and ends by calling loadTrailData. onStart connects the Google API
 * client, whose connected callback starts location updates; onPause removes them and onStop
 * disconnects. Each location fix is saved in the shared GeoHelper and compared with the previous
 * one to decide whether the fragments refresh. A trail chosen in SelectorActivity comes back
 * through onActivityResult, which stores the key and reloads the map through handleTrailChange and
 * refreshTrail.
 */
package com.ellelor.hsa_library;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.google.android.gms.location.LocationRequest;
import com.ellelor.hsa_library.floatingbutton.FloatingActionButton;
import com.ellelor.hsa_library.model.SpatialTreeNode;
import com.ellelor.hsa_library.model.TrailPoint;
import com.ellelor.hsa_library.purchase.BillingClient;
import com.ellelor.hsa_library.utils.Executable;
import com.ellelor.hsa_library.utils.FileStorage;
import com.ellelor.hsa_library.utils.StringScrambler;
import com.ellelor.hsa_library.utils.TrailPurchaseHelper;
import com.ellelor.hsa_library.utils.UnitPreferences;

import java.util.List;
import java.util.Locale;

/**
 * Besides its own pager, this class serves as the callback target for the fragments, the tab bar,
 * the close dialog, the Play services client and location API, and EasyPermissions; the one-letter
 * overrides a, b, e and o implement methods of those library interfaces.
 */
public class MainActivity extends android.support.v7.app.AppCompatActivity
        implements android.support.v7.app.ActionBar.TabListener,
                   ConfirmCloseDialogFragment.NoticeDialogListener,
                   WaypointListFragment.OnWaypointSelectedListener,
                   RouteMapFragment.OnWaypointSelectedListener,
                   RouteMapFragment.OnRouteUpdatedListener,
                   RouteMapFragment.OnMenuRefreshListener,
                   WaypointListFragment.OnRefreshListener,
                   RouteMapFragment.OnRouteLoadedListener,
                   ChartFragment.WaypointSelectedListener,
                   RouteMapFragment.OnRouteChangedListener,
                   com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks,
                   com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener,
                   com.google.android.gms.location.LocationListener, pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks {

    static {
        // Runs once when the class loads: loads the native library and publishes this class
        // through AppDefaults.Constants.MAIN_ACTIVITY_CLASS, which onDialogNegativeClick reads
        // when it builds its exit intent.
        System.loadLibrary("native-lib");
        AppDefaults.Constants.MAIN_ACTIVITY_CLASS = MainActivity.class;
    }

    /**
     * Tag of the close-confirmation dialog: onBackPressed shows the dialog under the tag "1", and
     * onDialogNegativeClick parses the tag back and compares it with this value.
     */
    private static final int DIALOG_ID = 1;

    private static final String UNUSED_TAG = "2";

    /**
     * Passed as the request code when onRefresh opens SelectorActivity, but onActivityResult
     * compares the result code with it, so the selector must finish with result 1000 to deliver a
     * trail choice.
     */
    private static final int SELECTOR_REQUEST = 1000;

    private static final int SPECIAL_REQUEST = 2000;

    /**
     * Result code on which onActivityResult finishes this activity and then ends the process.
     */
    private static final int EXIT_CODE = 3000;

    /**
     * Result code on which onActivityResult only finishes this activity.
     */
    private static final int FINISH_CODE = 6000;

    /**
     * Request code used when onWaypointSelected opens the Details activity.
     */
    private static final int DETAILS_REQUEST = 5000;

    /**
     * Case labels for refreshTab; as final ints with constant initializers they count as
     * compile-time constants, which a switch requires. They choose refresh modes, not pages: the
     * pager has only three pages, but there are five modes.
     */
    private final int zeroTab  = 0;
    private final int oneTab   = 1;
    private final int twoTab   = 2;
    private final int threeTab = 3;
    private final int fourTab  = 4;

    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly, so a
     * listener nothing else references could be garbage-collected and stop receiving changes.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefChangeListener;

    private static AppDefaults appConfig;

    /**
     * Pager whose current page follows the selected tab; onCreate assigns it before any tab, back
     * or route callback reads it.
     */
    CustomViewPager viewPager;

    private TabPagerAdapter pagerAdapter;

    /**
     * These three are assigned only when the adapter's getItem creates a fragment. After
     * recreation the FragmentManager reuses the fragments it restored, so the code looks fragments
     * up by tag instead of reading these fields.
     */
    private RouteMapFragment mapFragment;

    private WaypointListFragment listFragment;

    private ChartFragment infoFragment;

    private TrailSelectorFragment helperFragment;

    /**
     * Both are created in checkPurchaseStatus right before checkLicense, which dereferences them.
     */
    private com.google.android.vending.licensing.LicenseCheckerCallback licenseCallback;

    private com.google.android.vending.licensing.LicenseChecker licenseChecker;

    /**
     * Built lazily by connectApiClient only when checkPlayServices passes, so it can stay null for
     * the activity's whole life; callers check for null or a connection before use.
     */
    private com.google.android.gms.common.api.GoogleApiClient apiClient;

    FloatingActionButton helpButton;

    /**
     * Created in onCreate; startPurchaseFlow calls it, so it depends on onCreate having run first.
     */
    private UnitPreferences networkChecker;

    private Executable selectedTrail;

    /**
     * Process-wide Globals singleton carrying flags shared with other screens (map page, hints,
     * elevation profile, selected waypoint).
     */
    static Globals globals = Globals.getInstance();

    /**
     * Replaced by a new instance on each startPurchaseFlow call.
     */
    BillingClient purchaseManager;

    /**
     * Static store of the last saved location; requestLocationUpdates seeds it and
     * onLocationChanged reads it and then overwrites it.
     */
    static GeoHelper locationStore = new GeoHelper();

    // Connect to Google API client
    private void connectApiClient() {
        // Builds the client only once; onStop disconnects it and the next onStart reconnects the
        // same instance.
        if (apiClient == null) {
            if (checkPlayServices()) {
                apiClient = new com.google.android.gms.common.api.GoogleApiClient.Builder(this)
                        .addConnectionCallbacks((com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks) this)
                        .addOnConnectionFailedListener((com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener) this)
                        .addApi(com.google.android.gms.location.LocationServices.c)
                        .build();
            }
        }
        // Connects only if not already connected or connecting, so repeated onStart calls do not
        // start overlapping connection attempts.
        if (apiClient != null && !apiClient.isConnected() && !apiClient.isConnecting()) {
            apiClient.connect();
        }
    }

    // Checks the purchase or license status
    final void checkPurchaseStatus() {
        TrailPurchaseHelper purchaseHelper = new TrailPurchaseHelper(this);
        boolean isXMLConfigured = purchaseHelper.refreshUserSession();
        boolean isInAppAvailable = getResources().getBoolean(R.bool.in_app_available);
        // The result of refreshUserSession chooses the route. When it is true and in-app billing
        // is on, known products start the purchase flow, and otherwise the selector opens. When it
        // is true and billing is off, Play licensing is used. When it is false, only the selector
        // can open, and only when billing is on.
        if (isXMLConfigured) {
            if (isInAppAvailable) {
                List<String> productIds = purchaseHelper.getProductIds();
                // At least one product ID is needed; a null list counts the same as an empty one.
                final boolean productsFound = productIds != null && productIds.size() >= 1;
                if (productsFound) {
                    startPurchaseFlow();
                } else {
                    SharedPreferences prefs = getSharedPreferences(getString(R.string.prefs), MODE_PRIVATE);
                    // This defaults to true, so the selector opens until onActivityResult stores
                    // false after a trail is chosen.
                    boolean isShowSelector = prefs.getBoolean("pref_show_selector", true);
                    if (isShowSelector) {
                        onRefresh();
                    }
                }
            } else { // Google Play, but is this licensed?
                SharedPreferences prefs = getSharedPreferences(getString(R.string.prefs), MODE_PRIVATE);
                // LicenseCallback.a sets this flag after a granted check, so later runs skip the
                // server check and record the PlayStore transaction for the current mapKey
                // straight away.
                boolean licensed = prefs.getBoolean("licensed", false);
                if (licensed) {
                    purchaseHelper.processPurchaseTransaction(purchaseHelper.insertTransactionParams(AppDefaults.Constants.mapKey, null, "PlayStore"));
                    // A SelectorActivity object is used here only to call its legal-notice and
                    // trail-sync methods, with an ActivityBooleanCallback on this activity as the
                    // refresh listener.
                    SelectorActivity selectorActivity = new SelectorActivity();
                    selectorActivity.showLegalNoticeIfNeeded(this);
                    selectorActivity.setRefreshListener(new ActivityBooleanCallback(this));
                    selectorActivity.startTrailSync(this);
                } else {
                    // Fetch a license from the Google servers
                    String ANDROID_ID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                    // startPurchaseFlow passes the same encoded key to BillingClient.
                    String licenseKey = StringScrambler.encode(Credentials.k);
                    // Must be assigned before checkLicense, which hands it to the checker.
                    licenseCallback = new LicenseCallback();
                    licenseChecker = new com.google.android.vending.licensing.LicenseChecker(this,
                            new com.google.android.vending.licensing.ServerManagedPolicy(this,
                                    new com.google.android.vending.licensing.AESObfuscator(AppDefaults.Constants.keyBytes,
                                            getPackageName(), ANDROID_ID)),
                            licenseKey);

                    checkLicense();
                }
            }
        } else {
            // When the check is false and in-app billing is off, nothing happens here at all.
            if (isInAppAvailable) {

                SharedPreferences prefs = getSharedPreferences(getString(R.string.prefs), MODE_PRIVATE);
                boolean isShowSelector = prefs.getBoolean("pref_show_selector", true);
                if (isShowSelector) {
                    onRefresh();
                }
            }
        }
    }

    // Current application LVL callback class to handle license responses
    // from Google servers
    class LicenseCallback implements com.google.android.vending.licensing.LicenseCheckerCallback {

        /**
         * Uses its own helper and the enclosing activity, so the responses below act on
         * MainActivity state and preferences.
         */
        TrailPurchaseHelper trailHelper = new TrailPurchaseHelper(MainActivity.this);
        final MainActivity activity = MainActivity.this;

        private LicenseCallback() {
        }

        // The license was granted
        @Override
        public void a(int reason) {
            // License responses arrive asynchronously, so the activity may already be finishing
            // when they do.
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
            trailHelper.processPurchaseTransaction(trailHelper.insertTransactionParams(AppDefaults.Constants.mapKey, null, "PlayStore"));

            String PREFS = MainActivity.this.getString(R.string.prefs);
            SharedPreferences prefs = MainActivity.this.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("licensed", true);
            // commit writes synchronously, so the flag is on disk before the trail sync starts.
            editor.commit();

            SelectorActivity selectorActivity = new SelectorActivity();
            selectorActivity.showLegalNoticeIfNeeded(MainActivity.this);
            selectorActivity.setRefreshListener(new ReloadCallback(this));
            selectorActivity.startTrailSync(MainActivity.this);
        }

        /**
         * Apart from the finishing check this response takes no action, so licensed stays false
         * and the next checkPurchaseStatus asks the server again.
         */
        @Override
        public void b(int reasonCode) {
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
        }

        @Override
        public void c(int errorCode) {
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }

            // For any code other than 291, the stored PlayStore transaction for mapKey is deleted
            // and an error dialog is shown. For 291, trail sync runs as it does after a grant,
            // with ReloadAfterLoginCallback, but licensed is not saved.
            if (errorCode != 291) {
                trailHelper.processPurchaseTransaction(trailHelper.deleteTransactionParams(MainActivity.this, AppDefaults.Constants.mapKey));
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(R.string.app_license_error);
                builder.setMessage(R.string.your_app_purchase_cannot_be_verified);
                // The dialog cannot be cancelled, so the user has to press OK, which is handled by
                // LicenseErrorOkListener.
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.ok, new LicenseErrorOkListener(this));
                builder.show();
            } else {
                SelectorActivity selectorActivity = new SelectorActivity();
                selectorActivity.showLegalNoticeIfNeeded(MainActivity.this);
                selectorActivity.setRefreshListener(new ReloadAfterLoginCallback(this));
                selectorActivity.startTrailSync(MainActivity.this);
            }
        }

    }

    private void checkLicense() {
        // Called only from checkPurchaseStatus, after licenseChecker and licenseCallback have been
        // assigned there; the response reaches one of LicenseCallback's three overrides.
        licenseChecker.a(licenseCallback);
    }

    private void loadTrailData() {
        TrailPurchaseHelper purchaseHelper = new TrailPurchaseHelper(this);
        // The last step of onCreate; the config load reports back through a
        // MainActivityRefreshCallback on this activity.
        purchaseHelper.loadConfig(new MainActivityRefreshCallback(this));
    }

    private void requestLocationUpdates() {
        // On Android 6.0 (API 23) and later, both fine and coarse location must be granted or
        // nothing happens. Before 6.0 the permissions are granted at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                    android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            return;
        }

        // Seeds locationStore with the last known fix, if there is one, so onLocationChanged has a
        // previous location to compare the first update against.
        Location myLoc = com.google.android.gms.location.LocationServices.d.getLastLocation(apiClient);
        if (myLoc != null) {
            locationStore.saveStoredLocation(this, myLoc.getLatitude(), myLoc.getLongitude());
        }
        LocationRequest locationRequest = new LocationRequest();
        // Updates come about every 15 000 ms, but never faster than every 7 500 ms (5 × 1 500).
        locationRequest.setInterval(15 * 1000);
        locationRequest.setFastestInterval(5 * 1500);
        locationRequest.setPriority(100);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
            android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
            android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Fixes go to this activity's onLocationChanged until removeLocationUpdates runs in
            // onPause.
            com.google.android.gms.location.LocationServices.d.requestLocationUpdates(apiClient, locationRequest, this);
        }
    }

    private void removeLocationUpdates() {
        // Updates are removed only while connected; onStop disconnects after onPause has already
        // removed them.
        if (apiClient != null && apiClient.isConnected()) {
            com.google.android.gms.location.LocationServices.d.removeLocationUpdates(apiClient, this);
        }
    }

    private void countAppOpen() {
        TrailPurchaseHelper helper = new TrailPurchaseHelper(this);
        boolean onlineRating = helper.isOnline();

        SharedPreferences prefs = getSharedPreferences(
                getString(R.string.prefs), MODE_PRIVATE);
        // The counter stops at 11. For example, launches 1 to 11 read 0 to 10 and store 1 to 11;
        // launch 12 reads 11, shows the rating dialog if request_rating is true and the device is
        // online, and resets the counter to 0. Offline launches keep 11 until a later launch is
        // online.
        int appOpenCount = prefs.getInt("app_opened", 0);
        if (appOpenCount < 11) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("app_opened", appOpenCount + 1);
            editor.commit();
        }
        boolean doRatingRequest = prefs.getBoolean("request_rating", true);
        if (appOpenCount >= 11 && doRatingRequest && onlineRating) {
            showRatingDialog();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("app_opened", 0);
            editor.commit();
        }
    }

    private void showRatingDialog() {
        // A custom checkbox view goes into the dialog and reports changes to
        // RatingCheckedListener. The dialog cannot be cancelled, so the user must choose one of
        // the two buttons.
        View v = View.inflate(this, R.layout.checkbox, null);
        CheckBox cb = v.findViewById(R.id.checkbox);
        cb.setOnCheckedChangeListener(new RatingCheckedListener(this));
        cb.setBackgroundColor(Color.WHITE);
        cb.setText(R.string.do_not_show_this_again);

        AlertDialog.Builder dlg = new AlertDialog.Builder(MainActivity.this)
                .setMessage(R.string.request_rating)
                .setCancelable(false)
                .setView(v)
                .setPositiveButton(R.string.sure_exclamation, new RatingDialogListener(this))
                .setNegativeButton(R.string.later, new NoOpDialogListener2(this));
        dlg.show();
    }

    private void startPurchaseFlow() {

        TrailPurchaseHelper purchaseHelper = new TrailPurchaseHelper(this);

        // The lower-cased product IDs, the selector preference and the helper are all passed to
        // PurchaseQueryListener, which handles the result of the billing setup.
        List<String> productIds = purchaseHelper.getLowerCaseProductIds();

        SharedPreferences prefs = getSharedPreferences(getString(R.string.prefs), MODE_PRIVATE);
        boolean isShowSelector = prefs.getBoolean("pref_show_selector", true);

        // This needs networkChecker, which onCreate creates; its result becomes the first argument
        // of startSetup.
        boolean isLocal = networkChecker.refreshOwnerAndCheckConsume();

        String licenseKey = StringScrambler.encode(Credentials.k);
        purchaseManager = new BillingClient(this, licenseKey);

        purchaseManager.startSetup(isLocal, new PurchaseQueryListener(this, isShowSelector, productIds, purchaseHelper));

    }

    final void refreshTab(int tabId) {
        android.support.v4.app.FragmentManager fragmentManager = MainActivity.this.getSupportFragmentManager();
        // FragmentPagerAdapter adds each page under the tag "android:switcher:<pager
        // id>:<position>", so positions 0, 1 and 2 find the map, list and chart. A lookup returns
        // null until that page has been created, which is why every call below is guarded.
        RouteMapFragment routeMapFragment = (RouteMapFragment) fragmentManager.findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        WaypointListFragment waypointListFragment = (WaypointListFragment) fragmentManager.findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        ChartFragment chartFragment = (ChartFragment) fragmentManager.findFragmentByTag("android:switcher:" + R.id.pager + ":2");
        // Mode 0 reloads the list and chart and adds the map scale overlay. Mode 1 reloads the
        // list and chart. Mode 2 reloads the list and refreshes the chart's location. Mode 3
        // recolours the map trails for mapKey. Mode 4 reloads only the list. Any other value does
        // nothing.
        switch (tabId) {
            case zeroTab:
                if (waypointListFragment != null) {
                    waypointListFragment.reloadData(this);
                }
                if (chartFragment != null) {
                    chartFragment.loadChartData(this);
                }
                if (routeMapFragment != null) {
                    routeMapFragment.addScaleOverlay();
                }
                break;
            case oneTab:
                if (waypointListFragment != null) {
                    waypointListFragment.reloadData(this);
                }
                if (chartFragment != null) {
                    chartFragment.loadChartData(this);
                }
                break;
            case twoTab:
                if (waypointListFragment != null) {
                    waypointListFragment.reloadData(this);
                }
                if (chartFragment != null) {
                    chartFragment.refreshMyLocation();
                }
                break;
            case threeTab:
                if (routeMapFragment != null) {
                    routeMapFragment.updateTrailColors(AppDefaults.Constants.mapKey);
                }
                break;
            case fourTab:
                if (waypointListFragment != null) {
                    waypointListFragment.reloadData(this);
                }
                break;
        }

    }

    /*
     *  Check the device to make sure it has the Google Play Services APK. If
     *  it doesn't and the user can resolve it, display a dialog that allows users
     *  to download the APK from the Google Play Store or enable it in the device's
     *  system settings.
     */
    private boolean checkPlayServices() {
        com.google.android.gms.common.GoogleApiAvailability googleAPI = com.google.android.gms.common.GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        // Only a problem the user can resolve returns false, after showing the Play services
        // dialog with request code 9000; an unresolvable error still returns true, so
        // connectApiClient goes on to build the client.
        if (result != 0 && googleAPI.isUserResolvableError(result)) {
            googleAPI.getErrorDialog(this, result, 9000).show();
            return false;
        }
        return true;
    }

    /**
     * Refreshes the waypoint list and chart fragments.
     */
    @Override
    public void onRouteChanged() {
        android.support.v4.app.FragmentManager fragmentManager = MainActivity.this.getSupportFragmentManager();
        // Does the same work as refreshTab(oneTab), using the same tag lookup.
        WaypointListFragment waypointListFragment = (WaypointListFragment) fragmentManager.findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        ChartFragment chartFragment = (ChartFragment)  fragmentManager.findFragmentByTag("android:switcher:" + R.id.pager + ":2");

        if (waypointListFragment != null) {
            waypointListFragment.reloadData(this);
        }
        if (chartFragment != null) {
            chartFragment.loadChartData(this);
        }
    }

    /**
     * Briefly pages to the location list, then back to the map.
     */
    @Override
    public void onRouteUpdated() {
        viewPager.setCurrentItem(1); // Temporarily show the location list
        // Keep the location list view for half a second, then page back to the map view
        viewPager.postDelayed(new FirstPageRunnable(viewPager), 500);
    }

    /**
     * Checks the location settings of the device.
     */
    @Override
    public void onRouteLoaded() {

        // Returns when Play services were unavailable and no client was built.
        if (apiClient == null) {
            return;
        }
        com.google.android.gms.location.LocationSettingsRequest.Builder settingsBuilder = new com.google.android.gms.location.LocationSettingsRequest.Builder();

        // The settings request carries no location requests; LocationSettingsCallback handles the
        // result on this activity.
        com.google.android.gms.location.LocationServices.f.checkLocationSettings(apiClient, settingsBuilder.build()).setResultCallback(new LocationSettingsCallback(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code decides the branch; the request code is ignored, so any activity
        // that returns 1000, 3000 or 6000 triggers the matching action.
        if (resultCode == Activity.RESULT_CANCELED) {
            // NO-OP:
        } else if (resultCode == FINISH_CODE) {
            finish();
        } else if (resultCode == SELECTOR_REQUEST) {
            SharedPreferences prefs = getSharedPreferences(getString(R.string.prefs), MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            // newTrailId must be present, because handleTrailChange calls equals on it; a missing
            // extras bundle would throw here.
            Bundle newTrailExtra = data.getExtras();
            String newTrailId = newTrailExtra.getString("newTrailId");
            String oldTrailId = newTrailExtra.getString("oldTrailId");
            // mapKey changes before the reload, so that refreshTrail loads the new trail.
            AppDefaults.Constants.mapKey = newTrailId;
            editor.putString("trail_identity", newTrailId);
            editor.putBoolean("pref_show_selector", false); // Do not show Selector on every refresh
            editor.apply();
            // Allow trail data to refresh if it was already downloaded
            handleTrailChange(newTrailId, oldTrailId);
        }
        // A separate if, but EXIT_CODE cannot equal the codes above, so at most one branch acts on
        // a result.
        if (resultCode == EXIT_CODE) {
            finish();
            System.exit(0);
        }
    }

    @Override
    public void onBackPressed() {
        // From the map page, Back asks for confirmation with a dialog tagged "1"; from the list or
        // chart it moves one page toward the map.
        switch (viewPager.getCurrentItem()) {
            case 0:
                ConfirmCloseDialogFragment confirmCloseDialogFragment = new ConfirmCloseDialogFragment();
                confirmCloseDialogFragment.show(MainActivity.this.getSupportFragmentManager(), "1");
                break;
            case 1:
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                break;
            case 2:
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                break;
        }
    }

    @Override
    public void onWaypointSelected(String itemId) {
        Intent intent = new Intent();
        intent.setClass(this, Details.class);
        intent.putExtra("waypoint_id", itemId);
        // The ID goes both into the intent extra and into Globals, so Details can read it either
        // way.
        globals.setSelectedWaypointId(itemId);
        startActivityForResult(intent, DETAILS_REQUEST);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launch intent carrying EXIT set to true ends the process before any layout or state is
        // set up.
        boolean exit = getIntent().getBooleanExtra("EXIT", false);

        if (exit) {
            System.exit(0);
        }

        setContentView(R.layout.main);

        SharedPreferences prefs = getSharedPreferences(getString(R.string.prefs), MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("fresh_start", true);

        boolean isInAppAvailable = getResources().getBoolean(R.bool.in_app_available);
        // Without in-app billing, the selector is switched off before anything reads this
        // preference.
        if (!isInAppAvailable) {
            editor.putBoolean("pref_show_selector", false);
        }
        editor.apply();

        try {
            PackageInfo pInfo = null;
            pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            int packageVersion = pInfo.versionCode;
            int storedVersion = prefs.getInt("version_code", 0);
            // The stored version code is only raised, never lowered.
            if (storedVersion < packageVersion) {
                editor.putInt("version_code", packageVersion);
                editor.commit();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        editor.putBoolean("run_migration", true);
        editor.apply();

        TrailPurchaseHelper purchaseHelper = new TrailPurchaseHelper(this);
        String defaultTrail = getString(R.string.default_trail);
        // The stored trail key falls back to the default trail when it is missing or no longer
        // among the selection IDs; a null ID list skips the membership check.
        AppDefaults.Constants.mapKey = prefs.getString("trail_identity", defaultTrail);
        List<String> allIds = purchaseHelper.getSelectionIds();
        if (allIds != null && !allIds.contains(AppDefaults.Constants.mapKey)) {
            // If mapKey is no longer among the available trails, then use the default instead.
            AppDefaults.Constants.mapKey = defaultTrail;
        }

        helpButton = findViewById(R.id.help_button);
        // The button stays hidden while the screen is set up and is shown again further down.
        helpButton.setVisibility(View.GONE);
        // 56 dp converted to pixels for the top margin; at a density of 2.0 that is 112 px. The
        // same params object is handed to PagerChangeListener.
        int fabHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
        RelativeLayout.LayoutParams fabParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        fabParams.setMargins(0, fabHeight, 0, 0);
        helpButton.setLayoutParams(fabParams);
        helpButton.setOnClickListener(new MapPageDialogListener(this));

        FileStorage fileStorage = new FileStorage();
        // Storage is migrated before loadTrailData and the fragments read trail files.
        fileStorage.migrateStorage(this);

        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION,
                          Manifest.permission.ACCESS_COARSE_LOCATION};

        boolean askForPermissions = prefs.getBoolean("ask_for_location_permissions", true);

        // Permissions are requested only without in-app billing, on API 23 or later, while the ask
        // flag is still true (a clears it after a refusal), and only if they are not already held.
        // Results are routed through onRequestPermissionsResult.
        if (!isInAppAvailable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && askForPermissions && !pub.devrel.easypermissions.EasyPermissions.hasPermissions((Context) MainActivity.this, perms)) {

            pub.devrel.easypermissions.EasyPermissions.requestPermissions(MainActivity.this, getString(R.string.allow_this_app_to_access_your_location_question),
                    100, perms);
        }

        final android.support.v7.app.ActionBar actionBar = this.getSupportActionBar();
        actionBar.setNavigationMode(2); // tab navigation
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);

        viewPager = findViewById(R.id.pager);
        // With three pages, a limit of 3 keeps every page alive once it is created, so the tag
        // lookups in refreshTab keep finding all three fragments.
        viewPager.setOffscreenPageLimit(3);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new PagerChangeListener(this, actionBar, fabParams));

        // One tab per adapter page, titled by getPageTitle; this activity is the tab listener, so
        // selecting a tab moves the pager.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            actionBar.addTab(actionBar.newTab().setText(pagerAdapter.getPageTitle(i)).setTabListener(this));
        }
        networkChecker = new UnitPreferences(this);
        appConfig = new AppDefaults();

        // Restores the tab index saved under "tab" (0 when absent); selecting it calls
        // onTabSelected, which moves the pager.
        if (savedInstanceState != null) {
            if (actionBar.getNavigationMode() != 2) {
                actionBar.setNavigationMode(2);
            }
            int tab = savedInstanceState.getInt("tab", 0);
            actionBar.setSelectedNavigationItem(tab);
        }

        checkPlayServices();

        setTitle(R.string.app_name_long);

        // With readAgain set to false, the XML defaults are applied only if they have never been
        // applied before.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        prefChangeListener = new SettingsChangeListener(this);

        helpButton.setVisibility(View.VISIBLE);

        // The listener is registered on the default shared preferences, not on the named
        // R.string.prefs file, so it reacts only to changes in the default file.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).registerOnSharedPreferenceChangeListener(prefChangeListener);

        countAppOpen();

        loadTrailData();
    }

    /**
     * Fixed set of three pages; getItem runs only when the FragmentManager holds no fragment under
     * that page's tag.
     */
    private class TabPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
        private TabPagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        // Number of pages
        @Override
        public int getCount() {
            // Must match the positions that getPageTitle and getItem handle; positions outside 0
            // to 2 return null from both.
            return 3;
        }

        // Title of the page at the given position
        @Override
        public CharSequence getPageTitle(int position) {
            Locale loc = Locale.getDefault();
            if (position == 0) {
                // Titles are upper-cased using the device's default locale.
                return MainActivity.this.getString(R.string.title_tab1).toUpperCase(loc);
            } else if (position == 1) {
                return MainActivity.this.getString(R.string.title_tab2).toUpperCase(loc);
            } else if (position == 2) {
                return MainActivity.this.getString(R.string.title_tab3).toUpperCase(loc);
            }
            return null;
        }

        // Fragment of the page at the given position
        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            if (position == 0) {
                mapFragment = new RouteMapFragment();
                return mapFragment;
            } else if (position == 1) {
                listFragment = new WaypointListFragment();
                return listFragment;
            } else if (position == 2) {
                infoFragment = new ChartFragment();
                return infoFragment;
            }
            return null;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        Globals glob = Globals.getInstance();
        boolean wasElevationProfile = glob.isElevationProfile();
        Location storedLoc = locationStore.getStoredLocation(this);

        // Skips the fix only when the elevation-profile and nearby-alerts flags are both set and
        // the new Location is the very object already stored.
        if (wasElevationProfile && location == storedLoc && glob.isNearbyAlerts()) {
            // Nothing has changed since the last update, so there is nothing to refresh.
            return;
        }
        TrailPurchaseHelper dbHelper = new TrailPurchaseHelper(this);
        // The new fix is saved after storedLoc was read, so storedPoint is still the trail point
        // nearest the previous fix.
        locationStore.saveStoredLocation(this, location.getLatitude(), location.getLongitude());
        TrailPoint nearestPoint = dbHelper.findClosestPoint(location.getLatitude(), location.getLongitude());
        TrailPoint storedPoint = dbHelper.findClosestPoint(storedLoc.getLatitude(), storedLoc.getLongitude());

        if (storedPoint != null && nearestPoint != null) {
            // Trail points are compared only when the helper reports a primary route available or
            // no route selected.
            if ((dbHelper.isPrimaryAvailable() || !dbHelper.isRouteSelected())) {
                if (!storedPoint.getTrailName().equals(nearestPoint.getTrailName())) {
                    // Trails joined
                    refreshTab(twoTab);
                } else {
                    // For example, previous and new nearest distances of 1250 and 1380 differ by
                    // 130, which is at least 100, so the chart refreshes. With 1250 and 1320 the
                    // difference is 70, and the chart refreshes only if the profile flag was
                    // false.
                    if (Math.abs(storedPoint.getDistance() - nearestPoint.getDistance()) >= 100) {
                        // Elevation profile has changed enough to warrant a graph refresh
                        refreshTab(twoTab);
                    } else if (!wasElevationProfile) {
                        // we were not showing the Elevation Profile,
                        // so graph has to be refreshed
                        refreshTab(twoTab);
                    }
                }
                // Set after any comparison, so later fixes within 100 of the previous point no
                // longer force a refresh.
                glob.setElevationProfile(true);
            }
        }
        // Set after every processed fix, which enables the early return above on later calls.
        glob.setNearbyAlerts(true);
    }

    // Tab selected: show its page
    @Override
    public void onTabSelected(android.support.v7.app.ActionBar.Tab tab,
                  android.support.v4.app.FragmentTransaction ft) {
        // Tab positions and pager pages share the same indexes.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(android.support.v7.app.ActionBar.Tab tab,
                  android.support.v4.app.FragmentTransaction ft) {
        // Do nothing
    }

    @Override
    public void onTabReselected(android.support.v7.app.ActionBar.Tab tab,
                  android.support.v4.app.FragmentTransaction ft) {
        // Do nothing
    }

    /**
     * Nothing to do here, because onRequestPermissionsResult starts the location updates itself.
     */
    @Override
    public void b(int requestCode, List<String> perms) {
        // NO-OP
    }

    // Location permissions were refused: stop asking for them
    @Override
    public void a(int requestCode, List<String> perms) {
        // Clearing this flag stops onCreate from asking for location permissions on later
        // launches.
        SharedPreferences prefs = getSharedPreferences(getString(R.string.prefs), MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("ask_for_location_permissions", false);
        editor.apply();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared here, so onResume forces the map page only if something sets the flag again
        // while this activity is paused.
        globals.setShowMapPage(false);

        removeLocationUpdates();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        pub.devrel.easypermissions.EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        // Called after every permission result; requestLocationUpdates itself returns early if the
        // permissions are still missing. A client that is not connected yet requests them when it
        // connects.
        if (apiClient != null && apiClient.isConnected()) {
            requestLocationUpdates();
        }
    }

    @Override
    public void onResume() {
        super.onResume(); // Always call the superclass method first

        // Restarts the updates that onPause removed; if the client is still connecting, e starts
        // them instead once it connects.
        if (apiClient != null && apiClient.isConnected()) {
            requestLocationUpdates();
        }

        // The map-page flag takes priority over the hints flag, and both jump straight to the page
        // without animating.
        if (globals.isShowMapPage()) {
            viewPager.setCurrentItem(0, false);
        } else if (globals.isShowHints()) {
            viewPager.setCurrentItem(2, false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        connectApiClient();
        SharedPreferences prefs = getSharedPreferences(getString(R.string.prefs), MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // main_active is true from onStart to onStop.
        editor.putBoolean("main_active", true);
        editor.apply();

    }

    @Override
    public void onStop() {
        // Disconnects before calling super.onStop; onPause has already removed the location
        // updates.
        if (apiClient != null) {
            apiClient.disconnect();
        }
        super.onStop();

        SharedPreferences prefs = getSharedPreferences(getString(R.string.prefs), MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("main_active", false);
        editor.apply();
    }

    void refreshTrail(boolean newTrail) {
        android.support.v4.app.FragmentManager fragmentManager = MainActivity.this.getSupportFragmentManager();
        RouteMapFragment routeMapFragment = (RouteMapFragment) fragmentManager.findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        // The cached primary route is dropped only for a different trail. The map then reloads
        // mapKey, but only if the map fragment exists.
        if (globals.getPrimaryRoute() != null && newTrail) {
            globals.setPrimaryRoute((SpatialTreeNode) null);
        }
        if (routeMapFragment != null) {
            routeMapFragment.loadTrailAsync(AppDefaults.Constants.mapKey);
        }
    }

    /** Closes the app when the close confirmation dialog reports back. */
    @Override
    public void onDialogNegativeClick(android.support.v4.app.DialogFragment dialog) {
        // The tag must parse as an integer or parseInt throws. Only the dialog tagged "1" ends the
        // process, with System.exit(0).
        int dialogId = Integer.parseInt(dialog.getTag());
        if (dialogId == DIALOG_ID) {
            Intent exit = new Intent(this, AppDefaults.Constants.MAIN_ACTIVITY_CLASS);
            exit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            exit.putExtra("EXIT", true);
            System.exit(0);
        }
    }

    /** Keeps the app running. */
    @Override
    public void onDialogPositiveClick(android.support.v4.app.DialogFragment dialog) {
        // We do nothing.  The app can continue to run.
    }

    /** The map menu's trail selector item. */
    @Override
    public void onMenuRefresh() {
        // The map menu opens the same selector flow as onRefresh.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        Intent specialsMenu = new Intent(this, SelectorActivity.class);
        specialsMenu.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // CLEAR_TOP with request code SELECTOR_REQUEST; the choice returns through
        // onActivityResult, which sets pref_show_selector back to false.
        startActivityForResult(specialsMenu, SELECTOR_REQUEST);
        SharedPreferences prefs = getSharedPreferences(getString(R.string.prefs), MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("pref_show_selector", true);
        editor.putBoolean("pref_came_from_main", true);
        // commit writes both flags synchronously before this method returns.
        editor.commit();
    }

    private void setSelectedTrail(Executable selectedTrail) {

        this.selectedTrail = selectedTrail;
    }

    // Connected to Google Play services
    @Override
    public void e(@android.support.annotation.Nullable Bundle bundle) {

        // Runs on each connection, including reconnects after onStart. It starts the updates and
        // refreshes the list and the chart's location as mode 2.
        requestLocationUpdates();
        refreshTab(twoTab);
    }

    // Connection to Google Play services suspended
    @Override
    public void o(int i) {

    }

    // Connection to Google Play services failed
    @Override
    public void a(@android.support.annotation.NonNull com.google.android.gms.common.ConnectionResult connectionResult) {

    }

    private void handleTrailChange(String newTrail, String oldTrail) {
        Globals glob = Globals.getInstance();
        SharedPreferences prefs = MainActivity.this.getSharedPreferences(MainActivity.this.getString(R.string.prefs), MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // A null oldTrail counts as a different trail.
        boolean sameTrail = newTrail.equals(oldTrail);

        boolean waypointUpgrade = prefs.getBoolean("waypoints_new_" + newTrail, false);
        boolean trackUpgrade = prefs.getBoolean("tracks_new_" + newTrail, false);
        boolean trailReloadNeeded = glob.isTrailReloadNeeded();

        TrailPurchaseHelper helper = new TrailPurchaseHelper(this);
        if (waypointUpgrade) {
            // Putting null removes the stored waypoint entry for this trail and route tag. The
            // waypoints_new_ and tracks_new_ flags themselves are not cleared here.
            editor.putString("current_waypoints_" + newTrail + helper.getCurrentRouteTag(), null);
            editor.apply();
        }
        // Reloads when the trail changed, its data was upgraded, or a reload was requested;
        // both flags are cleared first.
        if (!sameTrail || waypointUpgrade || trackUpgrade || trailReloadNeeded) {

            // Both flags are cleared before the purchase check, so a paid trail that is not
            // reloaded also does not trigger a reload later through these flags.
            glob.setTrailReloadNeeded(false);
            glob.setElevationProfile(false);

            boolean isInAppAvailable = getResources().getBoolean(R.bool.in_app_available);
            if (isInAppAvailable) {
                // For example, switching to a paid trail that has not been bought and has no
                // coupon leaves mapKey set to it, but the map is not reloaded; with billing off,
                // every change reloads.
                if (helper.getDefaultPrice(newTrail) == 0
                        || helper.isPurchased(newTrail)
                        || helper.redeemCoupon(newTrail)) {
                    // Reload the trail if it is free, already bought, or can be redeemed with a coupon.
                    refreshTrail(!sameTrail);
                    return;
                }
            } else {
                refreshTrail(!sameTrail);
            }
        }
    }
}
