/*
 * Turns distances, elevations and grades measured in meters into display values and labelled
 * strings, choosing imperial or metric from the PREF_UNITS key in the default shared preferences
 * on every call. Label text comes from app string resources, and rounding goes through the
 * GeoHelper held in numberFormatter. Selection title, subtitle and length are read from
 * trailline.realm, with each call opening and closing its own instance, and the length is written
 * back to the selection row the first time it is computed. Other methods map topo type names to
 * codes and back, read the direction and color preferences, and check a per-user preference for
 * the current Parse user.
 */
package com.ellelor.hsa_library.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.ellelor.hsa_library.AppResources;
import com.ellelor.hsa_library.GeoHelper;
import com.ellelor.hsa_library.Globals;
import com.ellelor.hsa_library.model.FilterSelection;
import com.ellelor.hsa_library.model.TrailLine;
import com.ellelor.hsa_library.model.TrailPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;

import io.realm.RealmList;

public class UnitPreferences {
    private GeoHelper numberFormatter;
    private Context context;
    private com.ellelor.hsa_library.AppDefaults helper;

    public UnitPreferences(Context context) {
        numberFormatter = new GeoHelper();
        helper = new com.ellelor.hsa_library.AppDefaults();
        this.context = context;
    }

    /**
     * Returns false when there is no current Parse user, the user has no object id, or a
     * NullPointerException occurs while checking. Otherwise it reads a per-user flag from the
     * prefs file named by the prefs string resource, under a key such as owner_abc_X for object id
     * abc and default_trail string X, defaulting to false. That flag is stored in Globals as a
     * side effect, and the result is true only when the flag is set and PREF_CONSUME is "1"
     * (default "0").
     */
    public boolean refreshOwnerAndCheckConsume() {
        Globals globals = Globals.getInstance();
        ParseObject owner;
        try {
            owner = ParseUser.getCurrentUser();
            if (owner == null)
                return false;

            if (owner != null && owner.getObjectId() == null)
                return false;
        } catch (NullPointerException e) {
            return false;
        }

        String prefsName = context.getString(AppResources.StringResources.prefs);
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        String selectionType = context.getString(AppResources.StringResources.default_trail);

        boolean offTrailAlerts = prefs.getBoolean("owner_" + owner.getObjectId() + "_" + selectionType, false);
        globals.setOffTrailAlerts(offTrailAlerts);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String consumeValue = sharedPreferences.getString("PREF_CONSUME", "0");

        return globals.isOffTrailAlerts() && consumeValue.equals("1");
    }

    /**
     * Imperial divides meters by 0.3048 to get feet before rounding to 0 places and truncating to
     * int; for example, 100 m gives about 328.08 before roundTo.
     */
    public int toDisplayElevation(double elevation) {
        double elevationDisplay;
        if (isImperial()) {
            elevationDisplay = numberFormatter.roundTo(elevation / 0.3048, 0);
        } else {
            elevationDisplay = numberFormatter.roundTo(elevation, 0);
        }
        return (int) elevationDisplay;
    }

    /**
     * Only the stored value "default", or no value at all, counts as standard colors; any other
     * PREF_COLORBLIND value returns false.
     */
    public boolean isStandardColors() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String value = sharedPreferences.getString("PREF_COLORBLIND", "default");
        return value.equals("default");
    }

    /**
     * Imperial switches from feet to miles at 161 m, which is about 0.1 mile (161 × 0.000621371 ≈
     * 0.1000), and metric switches from meters to kilometers at 100 m. For example, 150 m gives
     * 150 / 0.3048 ≈ 492.1 before rounding to whole feet, and 1500 m in metric gives 1.5 with the
     * kilometers abbreviation. Miles and kilometers keep one decimal and print as a double, so a
     * whole value shows as, for example, 2.0.
     */
    public String formatDistance(double distance) {
        String str;
        if (isImperial()) {
            if (distance < 161.0) {
                int feet = (int) numberFormatter.roundTo(distance / 0.3048, 0);
                str = feet + " " + context.getString(AppResources.StringResources.feet);
            } else {
                double miles = numberFormatter.roundTo(distance * 0.000621371, 1);
                str = miles + " " + context.getString(AppResources.StringResources.miles);
            }
        } else {
            if (distance < 100.0) {
                int meters = (int) numberFormatter.roundTo(distance, 0);
                str = meters + " " + context.getString(com.ellelor.hsa_library.AppResources.StringResources.meters_abbreviation);
            } else {
                double meters = numberFormatter.roundTo(distance / 1000.0, 1);
                str = meters + " " + context.getString(AppResources.StringResources.kilometers_abbreviated);
            }
        }

        return str;
    }

    public boolean usesMiles() {
        return isImperial();
    }

    /**
     * The miles label goes through DataStore.formatLabel, but the kilometers abbreviation is
     * returned as the raw resource string.
     */
    public String getDistanceUnitPlural() {
        String unit;
        DataStore dataStore = new DataStore();

        if (usesMiles()) {
            unit = context.getResources().getString(AppResources.StringResources.miles);
            unit = dataStore.formatLabel(unit);
        } else {
            unit = context.getString(com.ellelor.hsa_library.AppResources.StringResources.kilometers_abbreviated);
        }
        return unit;
    }

    /**
     * Same split as getDistanceUnitPlural but with the singular mile string; metric returns the
     * same kilometers abbreviation as the plural form.
     */
    public String getMileLabel() {
        String unit;
        DataStore dataStore = new DataStore();


        if (usesMiles()) {
            unit = context.getResources().getString(AppResources.StringResources.mile);
            unit = dataStore.formatLabel(unit);
        } else {
            unit = context.getString(com.ellelor.hsa_library.AppResources.StringResources.kilometers_abbreviated);
        }

        return unit;
    }

    public boolean usesFeet() {
        return isImperial();
    }

    public String getElevationUnit() {
        String unit;
        if (usesFeet()) {
            unit = context.getResources().getString(AppResources.StringResources.feet);
        } else {
            unit = context.getResources().getString(AppResources.StringResources.meters);
        }
        return unit;
    }

    /**
     * Unlike getDistanceLabel, this and getMilePrefix return the raw resource strings without
     * calling formatLabel.
     */
    public String getDistanceUnitWordPlural() {
        String unit;
        if (usesMiles()) {
            unit = context.getResources().getString(AppResources.StringResources.miles);
        } else {
            unit = context.getResources().getString(AppResources.StringResources.kilometers);
        }
        return unit;
    }

    public String getMilePrefix() {
        String unit;
        if (usesMiles()) {
            unit = context.getResources().getString(AppResources.StringResources.mile);
        } else {
            unit = context.getResources().getString(AppResources.StringResources.kilometer);
        }
        return unit;
    }

    /**
     * Looks up the FilterSelection in trailline.realm whose selection_id equals
     * AppDefaults.Constants.mapKey; with no such row, the defaultHeader constant is returned. The
     * header is read into a local before the realm is closed.
     */
    public String getSelectionTitle() {
        String elementQuery = com.ellelor.hsa_library.AppDefaults.Constants.mapKey;

        RealmInstances dbHelper = new RealmInstances();
        io.realm.Realm db = dbHelper.openTrailLineRealm(context);
        FilterSelection selection = db.where(FilterSelection.class).d("selection_id", elementQuery).i();

        String result = com.ellelor.hsa_library.AppDefaults.Constants.defaultHeader;
        if (selection != null) {
            result = selection.getHeader();
        }

        db.close();

        return result;
    }

    /**
     * Mirrors getSelectionTitle but returns the subheader; its fallback is also defaultHeader, not
     * a separate subheader constant.
     */
    public String getSelectionSubtitle() {
        String elementQuery = com.ellelor.hsa_library.AppDefaults.Constants.mapKey;

        RealmInstances dbHelper = new RealmInstances();
        io.realm.Realm db = dbHelper.openTrailLineRealm(context);
        FilterSelection selection = db.where(FilterSelection.class).d("selection_id", elementQuery).i();

        String result = com.ellelor.hsa_library.AppDefaults.Constants.defaultHeader;
        if (selection != null) {
            result = selection.getSubheader();
        }

        db.close();
        return result;
    }

    /**
     * An unset PREF_UNITS key means imperial, while any other stored value, expected or not,
     * selects metric; every unit method below branches on this.
     */
    public boolean isImperial() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String choice = sharedPreferences.getString("PREF_UNITS", "imperial");
        boolean imperial = choice.equals("imperial");
        return imperial;
    }

    /**
     * Both branches pass through formatLabel, unlike getDistanceUnitPlural, and metric uses the
     * full kilometers word rather than its abbreviation.
     */
    public String getDistanceLabel() {
        DataStore dataStore = new DataStore();
        String distanceLabel = "";

        if (usesMiles()) {
            distanceLabel = context.getResources().getString(AppResources.StringResources.miles);
            distanceLabel = dataStore.formatLabel(distanceLabel);
        } else {
            distanceLabel = context.getResources().getString(AppResources.StringResources.kilometers);
            distanceLabel = dataStore.formatLabel(distanceLabel);
        }
        return distanceLabel;
    }

    public String getDistanceSingularLabel() {
        DataStore dataStore = new DataStore();
        String distanceLabel = "";

        if (usesMiles()) {
            distanceLabel = context.getResources().getString(AppResources.StringResources.mile);
            distanceLabel = dataStore.formatLabel(distanceLabel);
        } else {
            distanceLabel = context.getResources().getString(AppResources.StringResources.kilometer);
            distanceLabel = dataStore.formatLabel(distanceLabel);
        }
        return distanceLabel;
    }

    /**
     * For example, 480 dpi gives 2.0 and 160 dpi gives 0.0, because 160 / 207 is 0 before the
     * float conversion.
     */
    public float getDisplayDensityScale() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

        int density = metrics.densityDpi;

        // integer division, the result is a whole number
        float scale = density / 207;

        return scale;
    }

    /**
     * Treats grade as rise over run in meters per meter. Imperial divides by 0.000621371 and then
     * by 0.3048, which multiplies by about 5280 feet per mile, so 0.01 gives 52.8; metric divides
     * by 0.001, so 0.01 gives 10.0 meters per kilometer.
     */
    public String formatGrade(double grade) {
        String perKM = " " + context.getString(AppResources.StringResources.meters_per_kilometer_abbreviated);
        if (isImperial()) {
            String perMile = " " + context.getString(AppResources.StringResources.feet_per_mile_abbreviated);
            double slope = numberFormatter.roundTo((grade / 0.000621371) / 0.3048, 1);
            return slope + perMile;
        } else {
            double slope = numberFormatter.roundTo((grade / 0.001), 1);
            return slope + perKM;
        }
    }

    /**
     * The default PREF_DIRECTION shows the selection header; any other direction shows the
     * subheader, and each call opens trailline.realm once.
     */
    public String getCurrentSelectionLabel() {
        String selection;
        if (isDirectionDefault()) {
            selection = getSelectionTitle();
        } else {
            selection = getSelectionSubtitle();
        }
        return selection;
    }

    /**
     * Imperial appends an apostrophe for feet, so 1000 m gives about 3280.84 before rounding to 0
     * places; metric appends a space and the meters abbreviation.
     */
    public String formatElevation(double elevation) {
        String elevationString = "";
        if (isImperial()) {
            double roundedElevation = numberFormatter.roundTo(elevation / 0.3048, 0);
            elevationString = (int) roundedElevation + "'";

        } else {
            double roundedElevation = numberFormatter.roundTo(elevation, 0);
            elevationString = (int) roundedElevation + " " + context.getString(AppResources.StringResources.meters_abbreviation);
        }
        return elevationString;
    }

    /**
     * A null value is replaced by the default_topo_type string and then matched. Codes "-1" to
     * "-4" map to feet, meters, satellite and openstreetmap, and any other value, including a
     * default outside that set, returns null; topoTypeToValue is the inverse.
     */
    public String topoValueToType(String topoValue) {
        if (topoValue == null) {
            topoValue = context.getString(AppResources.StringResources.default_topo_type);
        }

        if (topoValue.equals("-1")) {
            return "feet";
        }
        if (topoValue.equals("-2")) {
            return "meters";
        }
        if (topoValue.equals("-3")) {
            return "satellite";
        }
        if (topoValue.equals("-4")) {
            return "openstreetmap";
        }

        return null;
    }

    /**
     * An unset PREF_DIRECTION counts as default; getDistanceInUnits and getCurrentSelectionLabel
     * both branch on this.
     */
    public boolean isDirectionDefault() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String task = sharedPreferences.getString("PREF_DIRECTION", "default");
        return (task.equals("default"));
    }

    /**
     * Converts meters to miles or kilometers at one decimal. The offset is applied only when
     * TrailPurchaseHelper.isPrimaryAvailable() returns true and the direction is not default; the
     * distance is then counted from the far end, so with a selection length of 10.0, a distance of
     * 2.5 becomes 7.5. Both values are rounded before the subtraction, and the result is rounded
     * again.
     */
    public double getDistanceInUnits(double meters, boolean offsetPositions) {
        TrailPurchaseHelper trailPurchaseHelper = new TrailPurchaseHelper(context);
        if (!trailPurchaseHelper.isPrimaryAvailable()) {
            offsetPositions = false;
        }

        double distance;
        if (usesMiles()) {
            distance  = numberFormatter.roundTo(meters * 0.000621371, 1);
        } else {
            distance  = numberFormatter.roundTo(meters * 0.001, 1);
        }

        if (offsetPositions && !isDirectionDefault()) {
            double selectionLength = getSelectionLength(context);
            // An unknown (0) length leaves the distance as measured from the start.
            if (selectionLength > 0) {
                distance = numberFormatter.roundTo(selectionLength - distance, 1);
            }
        }
        return distance;
    }

    /**
     * Same conversion as getDistanceInUnits without any offset; for example, 5000 m gives about
     * 3.107 miles before rounding to one decimal, or 5.0 km.
     */
    public double convertToDisplayDistance(double meters) {
        if (usesMiles()) {
            return numberFormatter.roundTo(meters * 0.000621371, 1);
        } else {
            return numberFormatter.roundTo(meters * 0.001, 1);
        }
    }

    /**
     * Returns the length of the current selection in display units. If no order value is stored
     * yet, it takes the distance of the last point on the last route listed and stores it. With
     * no selection row (e.g. while its lines reload) the length is unknown and 0 is returned.
     */
    public double getSelectionLength(Context context) {
        String elementQuery = com.ellelor.hsa_library.AppDefaults.Constants.mapKey;

        RealmInstances dbHelper = new RealmInstances();
        io.realm.Realm db = dbHelper.openTrailLineRealm(context);
        FilterSelection selection = db.where(FilterSelection.class).d("selection_id", elementQuery).i();
        if (selection == null) {
            db.close();
            return 0;
        }

        // get the distance for the selection route
        Double distance = selection.getOrder();
        // The first computation needs a non-empty text array whose last entry names a trail that
        // findTrail returns, and that trail must have at least one point. The order is stored in
        // meters, and conversion is applied only to the returned value, so later calls reuse the
        // stored meters.
        if (distance == null) {
            String[] routes = selection.getTextArray();

            TrailLine trail = TrailLine.findTrail(context, routes[routes.length - 1]);
            RealmList<TrailPoint> trailPoints = trail.getPointList();
            distance = trailPoints.get(trailPoints.size() - 1).getDistance();
            // The selection is a managed object, so the value is written in a transaction.
            db.t();
            selection.setOrder(distance);
            db.A();
        }

        // distance is a local Double read before this point, so it stays usable after the realm is
        // closed.
        db.close();

        // For example, a stored 16093 m gives 16093 × 0.000621371 ≈ 10.0 miles, or 16.093 km
        // before rounding to one decimal.
        if (isImperial()) {
            return numberFormatter.roundTo(distance * 0.000621371, 1);
        } else {
            return numberFormatter.roundTo(distance * 0.001, 1);
        }
    }

    /**
     * Null or an unknown name returns the default_topo_type string, and the four known names give
     * "-1" to "-4", matching topoValueToType.
     */
    public String topoTypeToValue(String topoType) {
        String topoValue = context.getString(AppResources.StringResources.default_topo_type);

        if (topoType == null) {
            return topoValue;
        }

        if (topoType.equals("feet")) {
            topoValue = "-1";
        }
        if (topoType.equals("meters")) {
            topoValue = "-2";
        }
        if (topoType.equals("satellite")) {
            topoValue = "-3";
        }
        if (topoType.equals("openstreetmap")) {
            topoValue = "-4";
        }

        return topoValue;
    }

}
