/*
 * Application subclass that holds app-wide state as plain fields with getters and setters. That
 * state covers map and screen flags, the selected waypoint id, the primary and secondary route
 * trees, the waypoint list and the zoom level. attachBaseContext installs MultiDex before the base
 * context is attached. onCreate calls the storage, Crashlytics and Answers startup once
 * super.onCreate() has run. Starting values: waypointCentered, trailReloadNeeded and appJustOpened
 * are true, zoomLevel is 15, the other flags are false and the references are null.
 */
package com.ellelor.hsa_library;

import android.app.Application;
import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.ellelor.hsa_library.model.SpatialTreeNode;
import com.ellelor.hsa_library.model.Waypoint;

import java.util.List;

public class Globals extends Application {

    /**
     * Null until a waypoint id is set. Getters hand back null in that case as well.
     */
    private String selectedWaypointId = null;

    /**
     * Filled lazily by getInstance, not by the framework creating this Application.
     */
    private static Globals instance;

    private boolean waypointCentered = true;
    private boolean showMapPage = false;
    /**
     * Starting zoom of 15, kept until setZoomLevel replaces it.
     */
    private int zoomLevel = 15;

    private boolean showHints = false;
    private boolean nightMode = false;

    /**
     * Both route trees stay null until a setter stores one, so callers must handle null.
     */
    private SpatialTreeNode primaryRoute = null;
    private SpatialTreeNode secondaryRoute = null;

    private boolean gpsTracking = false;
    private boolean downloadingMaps = false;
    /**
     * Starts true so that the first check after process start asks for a trail load.
     */
    private boolean trailReloadNeeded = true;

    private boolean autoAdvance = false;
    private boolean nearbyAlerts = false;
    private boolean offTrailAlerts = false;
    private boolean elevationProfile = false;
    private boolean weatherAlerts = false;
    private boolean fetchingComments = false;
    private boolean admin = false;
    private boolean routeLoading = false;
    private boolean appJustOpened = true;

    /**
     * Holds whatever list was last passed to setPoints; it is null before that.
     */
    private List<Waypoint> points;

    public Globals() {
    }

    /**
     * Returns the statically held Globals, building one with new on the first call. The method is
     * synchronized, so two threads making the first call together still create just one.
     */
    public static synchronized Globals getInstance() {
        if (null == instance) {
            instance = new Globals();
        }
        return instance;
    }

    public boolean isShowMapPage() {
        return showMapPage;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex is installed on the incoming context before super.attachBaseContext, ahead of
        // onCreate, so classes kept outside the main dex file can be loaded during startup.
        android.support.multidex.MultiDex.install(base);
        super.attachBaseContext(base);
    }

    public void setShowMapPage(boolean showMapPage) {
        this.showMapPage = showMapPage;
    }

    public boolean isNightMode() {
        return nightMode;
    }

    public boolean isWaypointCentered() {
        return waypointCentered;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    public void setWaypointCentered(boolean waypointCentered) {
        this.waypointCentered = waypointCentered;
    }

    public void setDownloadingMaps(boolean downloadingMaps) {
        this.downloadingMaps = downloadingMaps;
    }

    public boolean isShowHints() {
        return showHints;
    }

    public SpatialTreeNode getPrimaryRoute() {
        return primaryRoute;
    }

    public void setShowHints(boolean showHints) {
        this.showHints = showHints;
    }

    public String getSelectedWaypointId() {
        return selectedWaypointId;
    }

    public List<Waypoint> getPoints() {
        return points;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public boolean isOffTrailAlerts() {
        return offTrailAlerts;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Called with this Application before the two Fabric.with calls.
        io.realm.Realm.a(this);
        // Crashlytics and Answers are registered through two separate Fabric.with calls on the
        // same Application.
        io.fabric.sdk.android.Fabric.with(this, new Crashlytics());
        io.fabric.sdk.android.Fabric.with(this, new Answers());
    }

    public boolean isFetchingComments() {
        return fetchingComments;
    }

    public boolean isNearbyAlerts() {
        return nearbyAlerts;
    }

    public boolean isElevationProfile() {
        return elevationProfile;
    }

    public boolean isWeatherAlerts() {
        return weatherAlerts;
    }

    public void setSelectedWaypointId(String selectedWaypointId) {
        this.selectedWaypointId = selectedWaypointId;
    }

    public void setSecondaryRoute(SpatialTreeNode secondaryRoute) {
        this.secondaryRoute = secondaryRoute;
    }

    public void setAutoAdvance(boolean autoAdvance) {
        this.autoAdvance = autoAdvance;
    }

    public void setFetchingComments(boolean fetchingComments) {
        this.fetchingComments = fetchingComments;
    }

    public boolean isDownloadingMaps() {
        return downloadingMaps;
    }

    public boolean isGpsTracking() {
        return gpsTracking;
    }

    public boolean isTrailReloadNeeded() {
        return trailReloadNeeded;
    }

    public void setGpsTracking(boolean gpsTracking) {
        this.gpsTracking = gpsTracking;
    }

    public void setTrailReloadNeeded(boolean trailReloadNeeded) {
        this.trailReloadNeeded = trailReloadNeeded;
    }

    public SpatialTreeNode getSecondaryRoute() {
        return secondaryRoute;
    }

    public void setElevationProfile(boolean elevationProfile) {
        this.elevationProfile = elevationProfile;
    }

    public void setWeatherAlerts(boolean weatherAlerts) {
        this.weatherAlerts = weatherAlerts;
    }

    public boolean isAutoAdvance() {
        return autoAdvance;
    }

    public void setZoomLevel(int zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    public void setPrimaryRoute(SpatialTreeNode primaryRoute) {
        this.primaryRoute = primaryRoute;
    }

    public void setNearbyAlerts(boolean nearbyAlerts) {
        this.nearbyAlerts = nearbyAlerts;
    }

    public void setPoints(List<Waypoint> points) {
        // The list is stored as given, with no copy, so later changes made through the caller's
        // reference show up in getPoints.
        this.points = points;
    }

    public void setOffTrailAlerts(boolean offTrailAlerts) {
        this.offTrailAlerts = offTrailAlerts;
    }

    /** Whether the signed-in user holds the app's admin role. */
    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    /** A route draw is under way; the map does not start another meanwhile. */
    public void setRouteLoading(boolean routeLoading) {
        this.routeLoading = routeLoading;
    }

    public boolean isRouteLoading() {
        return routeLoading;
    }

    /** True from process start until the trail selector's map has first placed its camera. */
    public boolean isAppJustOpened() {
        return appJustOpened;
    }

    public void setAppJustOpened(boolean appJustOpened) {
        this.appJustOpened = appJustOpened;
    }
}
