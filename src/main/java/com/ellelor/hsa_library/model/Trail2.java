/*
 * Holds one trail as a Realm object: stored fields for names, descriptions, map bounds, pin
 * position, price and update dates, each usually paired with an ignored static constant giving its
 * external field name. Setters check their input as they store it: a null name or an out-of-range
 * coordinate is still saved, but it writes a message to errorMessage and, for coordinates, sets
 * the dirty flag. Lists and points are flattened into strings so Realm can store them, with
 * categories joined by ';' and the pin as "lat,lng", and the getters split them again on each
 * call. Fields marked Ignore, such as the files, ACL, geo point, dirty flag and error message,
 * live only in memory.
 */
package com.ellelor.hsa_library.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ellelor.hsa_library.AppResources;
import com.parse.ParseACL;
import com.parse.ParseGeoPoint;

import io.realm.RealmObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Trail2 extends RealmObject {
    /**
     * The Ignore marks keep Realm from treating these key constants as columns; each one names the
     * external field for the stored field below it.
     */
    @io.realm.annotations.Ignore public static final String OBJECT_ID_KEY = "objectId";
    private String objectId;
    @io.realm.annotations.Ignore public static final String ANDROID_TRAIL_ID_KEY = "androidTrailId";
    private String androidTrailId;
    @io.realm.annotations.Ignore public static final String APP_GROUP_KEY = "appGroup";
    private String appGroup;
    // Stored as a single ';'-separated string.
    private String categories;
    @io.realm.annotations.Ignore public static final String CREATED_AT_KEY = "createdAt";
    private Date createdAt;
    @io.realm.annotations.Ignore public static final String DISPLAY_NAME_TR_KEY = "displayName_tr";
    private String displayNameTr;
    @io.realm.annotations.Ignore public static final String DISPLAY_NAME_KEY = "displayName";
    private String displayName;
    /**
     * File handles are kept out of Realm and are lost once the object is read back from the
     * database.
     */
    @io.realm.annotations.Ignore private File mapFile;
    @io.realm.annotations.Ignore public static final String NE_LATITUDE_KEY = "neLatitude";
    private double neLatitude;
    @io.realm.annotations.Ignore public static final String NE_LONGITUDE_KEY = "neLongitude";
    private double neLongitude;
    @io.realm.annotations.Ignore private File photoFile;
    @io.realm.annotations.Ignore public static final String PIN_LOCATION_KEY = "pinLocation";
    private String pinLocation;
    @io.realm.annotations.Ignore public static final String PRICE_KEY = "price";
    /**
     * Boxed Long, so a trail can have no price (null) as distinct from a price of zero.
     */
    private Long price;
    @io.realm.annotations.Ignore public static final String SHARE_NAME_KEY = "shareName";
    private String shareName;
    @io.realm.annotations.Ignore public static final String S3_BUCKET_NAME_KEY = "s3BucketName";
    private String s3BucketName;
    @io.realm.annotations.Ignore public static final String SHARE_NAME_TR_KEY = "shareName_tr";
    private String shareNameTr;
    @io.realm.annotations.Ignore public static final String SW_LATITUDE_KEY = "swLatitude";
    private double swLatitude;
    @io.realm.annotations.Ignore public static final String SW_LONGITUDE_KEY = "swLongitude";
    private double swLongitude;
    @io.realm.annotations.Ignore public static final String TRACKS_GHON_KEY = "tracksGHON";
    @io.realm.annotations.Ignore public static final String TRAIL_DESCRIPTION_KEY = "trailDescription";
    private String trailDescription;
    @io.realm.annotations.Ignore public static final String TRAIL_DESCRIPTION_TR_KEY = "trailDescription_tr";
    private String trailDescriptionTr;
    @io.realm.annotations.Ignore private File trailFile;
    @io.realm.annotations.Ignore public static final String TRAIL_ID_KEY = "trailID";
    private String trailId;
    @io.realm.annotations.Ignore public static final String UPDATED_AT_KEY = "updatedAt";
    private Date updatedAt;
    @io.realm.annotations.Ignore public static final String MAP_SIZES_KEY = "map_sizes";
    private String mapSizes;
    @io.realm.annotations.Ignore public static final String PHOTO_SIZE_KEY = "photo_size";
    /**
     * setPhotoSize narrows a long into this int, which keeps only the low 32 bits: 4294967396
     * (2^32 + 100) is stored as 100.
     */
    private int photoSize;

    private String filters;

    private boolean hidden;
    @io.realm.annotations.Ignore public static final String WAYPOINT_LISTS_KEY = "waypointLists";
    /**
     * Ignored by Realm, so this list is not persisted; setWaypointLists writes into categories,
     * not here.
     */
    @io.realm.annotations.Ignore private List<String> waypointLists;
    @io.realm.annotations.Ignore public static final String WAYPOINT_LISTS_TR_KEY = "waypointLists_tr";
    private String waypointListsTr;
    @io.realm.annotations.Ignore public static final String BUNDLED_TRAILS_KEY = "bundledTrails";
    private String bundledTrails;
    /**
     * In-memory list used by the bundled-trail getter and setter; the stored bundledTrails string
     * is a separate field.
     */
    @io.realm.annotations.Ignore private List<String> bundledTrailList;
    @io.realm.annotations.Ignore public static final String ACL_KEY = "ACL";
    private String aclString;
    @io.realm.annotations.Ignore public static final String DEFAULT_METRIC_KEY = "defaultMetric";
    private boolean defaultMetric;
    @io.realm.annotations.Ignore public static final String GROUP_ORDER_KEY = "group_order";
    @io.realm.annotations.Ignore public static final String ADMIN_ONLY_KEY = "adminOnly";
    private boolean adminOnly;
    @io.realm.annotations.Ignore public static final String OWNER_KEY = "owner";
    @io.realm.annotations.Ignore public static final String IS_EMPTY_KEY = "isEmpty";
    private boolean isEmpty;
    @io.realm.annotations.Ignore public static final String PHOTO_LIST_UPDATE_KEY = "photoListUpdate";
    private Date photoListUpdatedAt;
    @io.realm.annotations.Ignore public static final String PHOTO_LIST_KEY = "photoList";
    @io.realm.annotations.Ignore public static final String WAYPOINTS_KEY = "waypoints";
    @io.realm.annotations.Ignore public static final String WAYPOINTS_UPDATE_KEY = "waypointsUpdate";
    private Date waypointsUpdatedAt;
    @io.realm.annotations.Ignore public static final String TRACKS_UPDATE_KEY = "tracksUpdate";
    private Date tracksUpdatedAt;
    @io.realm.annotations.Ignore public static final String FILTERS_KEY = "filters";
    private String pinName;
    private String ownerName;
    @io.realm.annotations.Ignore private ParseGeoPoint pinGeoPoint;
    private double mapZoom;
    @io.realm.annotations.Ignore private ParseACL acl;
    /**
     * Validation state for this object only. It starts clean in the constructor and is changed
     * only by the setters below.
     */
    @io.realm.annotations.Ignore private boolean dirty;
    @io.realm.annotations.Ignore private String errorMessage;


    /**
     * Checks Wi-Fi first, then mobile data, then whatever network is active, and returns true as
     * soon as one of them reports connected. Each lookup can return null, which counts as not
     * connected.
     */
    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo;

        // Check wifi connectivity.
        activeNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            return true;
        }

        // Check mobile connectivity.
        activeNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            return true;
        }

        // All other attempts at connectivity have failed.
        activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        // Reached only when neither the Wi-Fi nor the mobile lookup reported a connection.
        return (activeNetworkInfo != null && activeNetworkInfo.isConnected());

    }

    /**
     * Starts with the dirty flag off and an empty error message, before any setter can record a
     * problem.
     */
    public Trail2() {
        super();

        dirty = false;
        errorMessage = "";
    }

    private void ignoreUpdate(String errorLog, String functionName) {
    }

    public String getTrailId() {
        return trailId;
    }

    /**
     * A null id is still stored. It only replaces errorMessage and does not set dirty, so callers
     * must read getErrorMessage to notice it.
     */
    public void setTrailId(String trailId) {
        if (trailId == null)
            setErrorMessage("trailID error");
        this.trailId = trailId;
    }

    public String getAndroidTrailId() {
        return androidTrailId;
    }

    public void setAndroidTrailId(String androidTrailId) {
        if (androidTrailId == null)
            setErrorMessage("androidTrailID error");
        this.androidTrailId = androidTrailId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        if (displayName == null)
            setErrorMessage("displayName error");
        this.displayName = displayName;
    }

    public String getAppGroup() {
        return appGroup;
    }

    public void setAppGroup(String appGroup) {
        if (appGroup == null) {
            setErrorMessage("appGroup error");
        }
        // An empty string is stored as null, but only a real null writes the error message;
        // setting "" clears the group without an error.
        this.appGroup = appGroup != null && appGroup.equals("") ? null : appGroup;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    /**
     * Joins the list into the ';'-separated categories string, so ["A","B","C"] becomes "A;B;C". A
     * null or empty list stores the default category string resource instead, which is the only
     * use of the context.
     */
    public void setWaypointLists(Context context, List<String> categories) {
        if (categories != null && categories.size() > 0) {
            this.categories = categories.get(0);
            if (categories.size() > 1)
                for (int i = 1; i < categories.size(); i++) {
                    this.categories = this.categories + ";" + categories.get(i);
                }
        } else {
            this.categories = context.getString(AppResources.StringRes.default_category_list);
        }

    }

    public Date getWaypointsUpdatedAt() {
        return waypointsUpdatedAt;
    }

    public void setWaypointsUpdatedAt(Date waypointsUpdatedAt) {
        this.waypointsUpdatedAt = waypointsUpdatedAt;
    }

    public Date getTracksUpdatedAt() {
        return tracksUpdatedAt;
    }

    public void setTracksUpdatedAt(Date tracksUpdatedAt) {
        this.tracksUpdatedAt = tracksUpdatedAt;
    }

    public Date getPhotoListUpdatedAt() {
        return photoListUpdatedAt;
    }

    public void setPhotoListUpdatedAt(Date photoListUpdatedAt) {
        this.photoListUpdatedAt = photoListUpdatedAt;
    }

    public Long getPrice() {
        return price;
    }

    public void setPrice(Long price) {
        this.price = price;
    }

    public String getShareName() {
        return shareName;
    }

    public void setShareName(String shareName) {
        if (shareName == null)
            setErrorMessage("shareName error");
        this.shareName = shareName;
    }

    public String getTrailDescription() {
        return trailDescription;
    }

    public void setTrailDescription(String trailDescription) {
        if (trailDescription == null)
            setErrorMessage("trailDescription error");
        this.trailDescription = trailDescription;
    }

    public String getPinLocation() {
        return pinLocation;
    }

    /**
     * Parses pinLocation, which has the form "lat,lng" as written by setPinLocation. It returns null
     * when the location is null, has more or fewer than two comma-separated parts, or has a part
     * that is not a number. It is rebuilt on each call and does not read the cached pinGeoPoint.
     */
    public ParseGeoPoint getPinGeoPoint() {
        if (pinLocation != null) {
            // "47.5,-122.25" splits into two parts and parses. "47.5" or "1,2,3" gives a different
            // count and falls through to null.
            String[] pieces = pinLocation.split(",");
            if (pieces.length == 2) {
                try {
                    double lat = Double.valueOf(pieces[0]);
                    double lng = Double.valueOf(pieces[1]);
                    return new ParseGeoPoint(lat, lng);
                } catch (NumberFormatException e) {
                }
            }
        }

        return null;
    }

    /**
     * pinPoint must not be null because its coordinates are read at once. Both doubles are written
     * with String.valueOf, so (47.5, -122.25) becomes "47.5,-122.25", and a small value such as
     * 1.0E-4 keeps its exponent form, which Double.valueOf reads back.
     */
    public void setPinLocation(ParseGeoPoint pinPoint) {
        double lat = pinPoint.getLatitude();
        double lng = pinPoint.getLongitude();
        pinLocation = String.valueOf(lat) + "," + String.valueOf(lng);
        pinGeoPoint = pinPoint;
    }

    public String getPinName() {
        return pinName;
    }

    public void setPinName(String pinName) {
        // Empty names are normalized to null, so getPinName never returns "".
        this.pinName = pinName != null && pinName.equals("") ? null : pinName;
    }

    public String getOwner() {
        return ownerName;
    }

    public void setOwner(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getS3BucketName() {
        return s3BucketName;
    }

    public void setS3BucketName(String s3BucketName) {
        if (s3BucketName == null)
            setErrorMessage("s3BucketName error");
        this.s3BucketName = s3BucketName;
    }

    /**
     * Returns null, not an empty list, when categories was never set. String.split drops trailing
     * empty parts, so "A;B;" gives [A, B], while "" gives a single empty entry.
     */
    public List<String> getCategoryList() {
        List<String> categoryListArray = new ArrayList<String>();

        if (categories != null) {
            String[] pieces = categories.split(";"); //Class specific
            for (int i = 0; i < pieces.length; i++) {
                categoryListArray.add(pieces[i]);
            }
        } else {
            return null;
        }

        return categoryListArray;
    }

    public List<String> getWaypointLists() {
        return waypointLists;
    }

    public List<String> getBundledTrails() {
        return bundledTrailList;
    }

    public void setBundledTrails(List<String> bundledTrailList) {
        this.bundledTrailList = bundledTrailList;
    }

    public double getNeLatitude() {
        return neLatitude;
    }

    // Out-of-range values are still stored, but the trail is flagged as dirty.
    public void setNeLatitude(double neLatitude) {
        // Only the upper limit is checked here. A value below -90 is stored without a flag, since
        // the lower limit is checked for the south-west corner.
        if (neLatitude > 90.0) {
            setDirty(true);
            setErrorMessage("neLatitude out of bounds");
        }
        this.neLatitude = neLatitude;
    }

    public double getNeLongitude() {
        return neLongitude;
    }

    public void setNeLongitude(double neLongitude) {
        if (neLongitude > 180.0) {
            setDirty(true);
            setErrorMessage("neLongitude out of bounds");
        }
        this.neLongitude = neLongitude;
    }

    public double getSwLatitude() {
        return swLatitude;
    }

    /**
     * Mirrors the north-east setters: only the lower limit is checked, so 95.0 passes while -95.0
     * sets dirty.
     */
    public void setSwLatitude(double swLatitude) {
        if (swLatitude < -90.0) {
            setDirty(true);
            setErrorMessage("swLatitude out of bounds");
        }
        this.swLatitude = swLatitude;
    }

    public double getSwLongitude() {
        return swLongitude;
    }

    public void setSwLongitude(double swLongitude) {
        if (swLongitude < -180.0) {
            setDirty(true);
            setErrorMessage("swLongitude out of bounds");
        }
        this.swLongitude = swLongitude;
    }

    public boolean isEmpty() {
        return isEmpty;
    }

    public void setEmpty(boolean isEmpty) {
        this.isEmpty = isEmpty;
    }

    public boolean isAdminOnly() {
        return adminOnly;
    }

    public void setAdminOnly(boolean adminOnly) {
        this.adminOnly = adminOnly;
    }

    public boolean isDefaultMetric() {
        return defaultMetric;
    }

    public void setDefaultMetric(boolean defaultMetric) {
        this.defaultMetric = defaultMetric;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * A single slot: each setter that finds a problem overwrites the message, so only the last
     * problem recorded is kept.
     */
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setPhotoSize(long photoSize) {
        this.photoSize = (int) photoSize;
    }

    /**
     * Stored as the raw string given, with no splitting or checking.
     */
    public void setFilters(String filters) {
        this.filters = filters;
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * Reports the same hidden flag as isHidden.
     */
    public boolean isExcludedFromSelection() {
        return hidden;
    }
}
