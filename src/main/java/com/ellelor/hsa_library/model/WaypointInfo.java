/*
 * A plain record of one waypoint: location, elevation, trail distance, name, alternate ID, icons,
 * description and translation text, plus column-name constants. Setters for the name, alternate
 * ID, description and search column trim surrounding whitespace and keep null as null. The
 * numeric, icon, extra-space and translation setters store values unchanged. The full constructor
 * routes each argument through its setter, so trimming applies there too.
 */
package com.ellelor.hsa_library.model;

public class WaypointInfo {
    // Column keys.
    public static final String ELEVATION_KEY = "elevation";
    public static final String LATITUDE_KEY = "latitude";
    public static final String LONGITUDE_KEY = "longitude";
    public static final String WAYPOINT_NAME_KEY = "waypoint_name";
    public static final String ALTERNATE_ID_KEY = "alternate_id";
    public static final String TRAIL_DISTANCE_KEY = "trail_distance";
    public static final String ICON_SET_KEY = "icon_set";
    public static final String DESCRIPTION_KEY = "description";
    public static final String SEARCH_COLUMN_KEY = "search_column";
    public static final String EXTRA_SPACE_KEY = "extra_space";
    public static final String WAYPOINT_NAME_TRANSLATIONS_KEY = "waypoint_name_translations";
    public static final String DESCRIPTION_TRANSLATIONS_KEY = "description_translations";

    private double elevation;
    private double latitude;
    private double longitude;
    private String waypointName;
    private String alternateId;
    private double trailDistance;
    /**
     * The array reference is kept as given, not copied.
     */
    private String[] iconSet;
    private String description;
    private String searchColumn;
    private String extraSpace;
    /**
     * Held as one string; this class does no parsing of it.
     */
    private String nameTranslations;
    private String descriptionTranslations;

    public double getElevation() {
        return elevation;
    }

    public String getWaypointName() {
        return waypointName;
    }

    public double getTrailDistance() {
        return trailDistance;
    }

    public String[] getIconSet() {
        return iconSet;
    }

    public String getSearchColumn() {
        return searchColumn;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAlternateId() {
        return alternateId;
    }

    public String getDescription() {
        return description;
    }

    public String getExtraSpace() {
        return extraSpace;
    }

    /**
     * For example, " A1 " is stored as "A1"; null stays null rather than being trimmed.
     */
    public boolean setAlternateId(String alternateId) {
        if (alternateId != null) {
            this.alternateId = alternateId.trim();
        } else
            this.alternateId = null;
        // Always true: no value is rejected, unlike Coordinate's setters.
        return true;
    }

    public boolean setIconSet(String[] iconSet) {
        this.iconSet = iconSet;
        return true;
    }

    public boolean setTrailDistance(double trailDistance) {
        this.trailDistance = trailDistance;
        return true;
    }

    public boolean setElevation(double elevation) {
        this.elevation = elevation;
        return true;
    }

    public boolean setDescription(String description) {
        if (description != null) {
            this.description = description.trim();
        } else
            this.description = null;
        return true;
    }

    public boolean setExtraSpace(String extraSpace) {
        this.extraSpace = extraSpace;
        return true;
    }

    public boolean setSearchColumn(String searchColumn) {
        if (searchColumn != null) {
            this.searchColumn = searchColumn.trim();
        } else
            this.searchColumn = null;
        return true;
    }

    public boolean setWaypointName(String waypointName) {
        if (waypointName != null) {
            this.waypointName = waypointName.trim();
        } else
            this.waypointName = null;
        return true;
    }

    /**
     * No range check here, unlike Coordinate, so any double is kept as given.
     */
    public boolean setLatitude(double latitude) {
        this.latitude = latitude;
        return true;
    }

    public boolean setLongitude(double longitude) {
        this.longitude = longitude;
        return true;
    }

    public String getNameTranslations() {
        return nameTranslations;
    }

    public void setNameTranslations(String nameTranslations) {
        this.nameTranslations = nameTranslations;
    }

    public String getDescriptionTranslations() {
        return descriptionTranslations;
    }

    public void setDescriptionTranslations(String descriptionTranslations) {
        this.descriptionTranslations = descriptionTranslations;
    }

    @Override
    public String toString() {
        // Pairs run together with no separator, as in "elevation: 100.0latitude: 45.0". iconSet
        // prints as the array's identity string rather than its elements, and the two translation
        // fields are not included.
        return ELEVATION_KEY + ": " + elevation +
                LATITUDE_KEY + ": " + latitude +
                LONGITUDE_KEY + ": " + longitude +
                WAYPOINT_NAME_KEY + ": " + waypointName +
                ALTERNATE_ID_KEY + ": " + alternateId +
                TRAIL_DISTANCE_KEY + ": " + trailDistance +
                ICON_SET_KEY + ": " + iconSet +
                DESCRIPTION_KEY + ": " + description +
                SEARCH_COLUMN_KEY + ": " + searchColumn +
                EXTRA_SPACE_KEY + ": " + extraSpace;
    }

    public WaypointInfo(double elevation, double latitude, double longitude, String waypointName,
                        String alternateId, double trailDistance, String[] iconSet,
                        String description, String searchColumn, String extraSpace, String nameTranslations, String descriptionTranslations) {
        // Going through the setters means the constructor trims the same string fields that later
        // updates would.
        this.setElevation(elevation);
        this.setLatitude(latitude);
        this.setLongitude(longitude);
        this.setWaypointName(waypointName);
        this.setAlternateId(alternateId);
        this.setTrailDistance(trailDistance);
        this.setIconSet(iconSet);
        this.setDescription(description);
        this.setSearchColumn(searchColumn);
        this.setExtraSpace(extraSpace);
        this.setNameTranslations(nameTranslations);
        this.setDescriptionTranslations(descriptionTranslations);
    }

    /**
     * Leaves every number at 0 and every reference null.
     */
    public WaypointInfo() {
    }
}
