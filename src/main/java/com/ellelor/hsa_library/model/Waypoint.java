package com.ellelor.hsa_library.model;

import com.google.android.gms.maps.model.LatLng;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Waypoint class contains model objects for Realm database object model.
 */

public class Waypoint extends RealmObject implements Cloneable {
    @Ignore
    public static final String EXTRA_SPACE = "extra_space";
    @Ignore
    public static final String ALT_COORDINATE = "alt_coordinate";
    @Ignore
    public static final String KNOWN_ELEVATION = "known_elevation";
    @Ignore
    public static final String TOWN_GUIDE      = "town_guide";
    @Ignore
    public static final String LINKS   = "links";
    @Ignore
    public static final int DEFAULT_ID = 0;
    @Ignore
    private static int validatedId;
    // JSON keys for translations of the waypoint name and description
    @Ignore
    public static final String LANG_EN = "en";
    @Ignore
    public static final String LANG_ES = "es";
    @Ignore
    public static final String LANG_FR = "fr";
    @Ignore
    public static final String LANG_DE = "de";
    @Ignore
    public static final String LANG_KO = "ko";
    @Ignore
    public static final String LANG_ZH = "zh";
    @Ignore
    public static final String LANG_JA = "ja";
    @Ignore
    public static final String LANG_IT = "it";
    @Ignore
    public static final String LANG_PT = "pt";
    // names of database columns
    @Ignore
    public static final String ID_KEY = "_id";
    @Ignore
    public static final String SELECTION_ID     = "selection_id";
    @Ignore
    public static final String ROUTE_NAME       = "route_name";
    @Ignore
    public static final String TRAIL_NAME       = "trail_name";
    @Ignore
    public static final String WAYPOINT_NAME    = "waypoint_name";
    @Ignore
    public static final String WAYPOINT_ID      = "waypoint_id";
    @Ignore
    public static final String ALTERNATE_ID     = "alternate_id";
    @Ignore
    public static final String LATITUDE         = "latitude";
    @Ignore
    public static final String LONGITUDE        = "longitude";
    @Ignore
    public static final String ELEVATION        = "elevation";
    @Ignore
    public static final String TRAIL_DISTANCE   = "trail_distance";
    @Ignore
    public static final String ICON_SET         = "icon_set";
    @Ignore
    public static final String DESCRIPTION      = "description";
    @Ignore
    public static final String SEARCH_COLUMN    = "search_column";
    // Fields of the model object
    private int id;
    private String selectionId;
    private String iconSet;
    private String trailName;
    private double elevation;
    private double latitude, longitude;
    private String waypointName, routeName;
    private String englishName, spanishName, frenchName,
            germanName, koreanName, chineseName, japaneseName, italianName, portugueseName;
    private String waypointId;
    private String alternateId;
    private double trailDistance;
    private String iconsRaw;
    private String description;
    private String rawDescription;
    private String englishDescription, spanishDescription, frenchDescription,
            germanDescription, koreanDescription, chineseDescription, japaneseDescription, italianDescription, portugueseDescription;
    private String searchColumn;
    private String extraSpace;
    private String townGuide;
    // the alt coordinate acts as a null coordinate if set to 200
    private double altLatitude, altLongitude;
    private Double knownElevation;
    private String links;
    private String nameTranslations;

    /**
     * A Waypoint's JSON object is converted to a Waypoint object.
     * This constructor takes a WaypointInfo object, which is the result of the parsing of
     * the JSON text.
     *
     * @param wpId            waypoint id
     * @param iconSetAsString icon set name, also stored as the selection id
     * @param waypointInfo    deserialized waypoint properties
     */
    public Waypoint(String wpId, String iconSetAsString, WaypointInfo waypointInfo) {
        // set the base level values to do nothing (they have to be set to something)
        this.setAltLatitude(200);
        this.setAltLongitude(200);
        // A null known elevation means the extra space JSON supplied none; it is only set in
        // parseExtraJson.
        this.setKnownElevation((Double) null);
        this.setLinks(null);

        // The same icon set string feeds both the selection id and the icon set, so the two always
        // start equal for this constructor.
        this.setSelectionIdIfValid(iconSetAsString);
        this.setIconSetTrimmed(iconSetAsString);
        // This constructor has no trail name, so it passes null, which stores null and leaves the
        // search column untouched. It runs before setSearchColumnIfValid below, which then assigns
        // the search column outright.
        this.setTrailNameAndSearchColumn(null);
        this.setLatitudeIfValid(waypointInfo.getLatitude());
        this.setLongitudeIfValid(waypointInfo.getLongitude());
        this.setElevationIfValid(waypointInfo.getElevation());
        this.setIdChecked(DEFAULT_ID);
        // The waypoint name must be set before setSearchColumnIfValid, because an empty search
        // column falls back to getWaypointName().
        this.setWaypointNameIfValid(waypointInfo.getWaypointName());
        this.setWaypointIdIfValid(wpId);
        // error check the alternate id, and set to null if empty
        this.setAlternateIdIfValid(waypointInfo.getAlternateId());

        this.setIconsFromArray(waypointInfo.getIconSet());
        // Negative distances other than -1 are stored as -1, the marker for a missing distance.
        this.setTrailDistanceIfValid(waypointInfo.getTrailDistance());
        this.setDescriptionIfValid(waypointInfo.getDescription());
        this.setSearchColumnIfValid(waypointInfo.getSearchColumn());
        // this function also calls several other ones
        this.setExtraSpaceFromJson(waypointInfo.getExtraSpace());
        // Invalid translation JSON returns false and leaves the route name and every translated
        // name untouched.
        this.setRouteNameLocalized(waypointInfo.getNameTranslations());
        this.setDescriptionLocalized(waypointInfo.getDescriptionTranslations());

    }

    // empty constructor for realm
    public Waypoint() {
        // set the base level values to do nothing (they have to be set to something)
        this.setAltLatitude(200);
        this.setAltLongitude(200);
        this.setKnownElevation((Double) null);
        this.setLinks(null);
    }

    /**
     * Helper method that checks for an empty string field
     *
     * @param json the string to check
     * @return true if the string is not empty, and false otherwise
     */
    private boolean isNonEmpty(String json) {
        if (json == null) {
            return false;
        }
        return (json.length() > 0);
    }

    /**
     * Helper method for Json parsing that contains try catch clause returning false if the data 
     * provided in the parameter is not in JSON format.
     *
     * @param json user provided json-formatted String to be stored in the db
     * @return true if the string is json, and false otherwise
     */
    private boolean isValidJson(String json) {
        JSONParser parser = new JSONParser();
        JSONObject object;
        try {
            object = (JSONObject) parser.parse(json);
        } catch (ParseException e) {
            return false;
        } catch (ClassCastException e) {
            System.out.println("log tag, class cast exception: " + e.getMessage());
            return false;
        }
        if (object == null) {
            return false;
        }
        return true;
    }

     /**
     *  Special case handling for entries in Waypoint Extra Space with "town_guide", "alt_coordinate",
     *  "known_elevation", or "links" fields. NOTE: items in 'links' array are stored as a string
     *  that can be broken back into an array of strings of the individual links if they are
     *  delineated by ';'.
     * @param a_json 
     *     The user provided json-formatted String to be used in the parsing
     */
    private void parseExtraJson(String a_json) {
        JSONParser parser = new JSONParser();

        try {
            HashMap<String, Object> root = (JSONObject) parser.parse(a_json);
            // if this special key exists in the JSON, then this will set the property
            if (root.containsKey(TOWN_GUIDE)) {
                this.setTownGuide((String) root.get(TOWN_GUIDE));
            }
            // rather than chain of if/else, separate set of independent flow control
            if (root.containsKey(ALT_COORDINATE)) {
                // A value that is present but not an array throws ClassCastException here. That
                // exception is not caught in this method.
                ArrayList<Object> altCoordinate = (JSONArray) root.get(ALT_COORDINATE);
                if (altCoordinate != null) {
                    try {
                        // Only a pair is used; any other length leaves the 200 sentinel. Going
                        // through toString() accepts both integer and decimal numbers: [37,
                        // -119.5] gives 37.0 and -119.5.
                        if (altCoordinate.size() == 2) {
                            // latitude then longitude ordering
                            Double altLatitudeD = Double.valueOf(altCoordinate.get(0).toString());
                            this.setAltLatitude(altLatitudeD); 
                            Double altLongitude = Double.valueOf(altCoordinate.get(1).toString());
                            this.setAltLongitude(altLongitude); 
                        }
                    } catch (ClassCastException cce) {
                        // nothing happens
                    }
                }
            }
                // KNOWN_ELEVATION
            if (root.containsKey(KNOWN_ELEVATION)) {
                // check to see if value is of type double
                try {
                    // json-simple parses a number with a fraction or exponent as Double and a
                    // plain integer as Long. The cast below therefore only succeeds for values
                    // like 2438.7.
                    Double knownElevation = (Double) root.get(KNOWN_ELEVATION);
                    setKnownElevationChecked(knownElevation);
                    // The known elevation also replaces the main elevation, rounded and
                    // range-checked. For example, 2438.7 stores knownElevation 2438.7 and
                    // elevation 2439.
                    this.setElevationIfValid(knownElevation);
                    // if the json field contained a int instead of a double, then this would cause a ClassCastException
                } catch (ClassCastException cce) {
                    // cast to Long, then use the doubleValue method to get the value
                    Long knownElVal = (Long) root.get(KNOWN_ELEVATION);
                    this.setKnownElevationChecked(knownElVal.doubleValue());
                    this.setElevationIfValid(knownElVal.doubleValue());
                }
            }
            // LINKS array and string
            if (root.containsKey(LINKS)) {
                ArrayList<Object> linkArray = (JSONArray) root.get(LINKS);
                if (linkArray != null && linkArray.size() > 0) {
                    // The entries are joined with ';' so they fit in one string column. ["a",
                    // "b::Title"] becomes "a;b::Title", and getLinkList splits it back apart. A
                    // ';' inside an entry would split it into two links on the way back.
                    String linkString = linkArray.get(0).toString(); // getting the first entry in the array, 0
                    // add on the subsequent ones if there is more than one list item in the array
                    if (linkArray.size() > 1) {
                        for (int i = 1; i < linkArray.size(); i++) {
                            linkString += ";" + linkArray.get(i).toString();
                        }
                    }
                    // An empty array leaves links unchanged, normally null.
                    this.setLinks(linkString);
                }
            }
        } catch (ParseException e) {
            // malformed JSON leaves the special fields unchanged
        }
    }

    /**
     * setElevationIfValid
     * Receive double primitive.  Check it.
     *
     * @param value the double value to check
     * @return boolean return value of true when the data is formatted correctly, and false when not.
     */
    public boolean setElevationIfValid(double value) {
        if (value > -300 && value < 28500) {
            double elevation = roundTo(value, 0);
            this.setElevation(elevation);
            return true;
        } else {
            // out of range, reset to 0
            this.setElevation(0);
            return false;
        }
    }

    /**
     * setLatitudeIfValid
     * Receive double primitive.  Check it.
     *
     * @param value the double value to check
     * @return boolean return value of true when the data is formatted correctly, and false when not.
     */
    public boolean setLatitudeIfValid(double value) {
        if (value >= -90 && value <= 90) {
            double coordinate = roundTo(value, 5);
            this.setLatitude(coordinate);
            return true;
        } else {
            // out of range, reset to 0
            this.setLatitude(0);
            return false;
        }
    }

    /**
     * setLongitudeIfValid
     * Receive double primitive.  Check it.
     *
     * @param value the double value to check
     * @return boolean return value of true when the data is formatted correctly, and false when not.
     */
    public boolean setLongitudeIfValid(double value) {
        // longitude
        if (value >= -180 && value <= 180) {
            double coordinate = roundTo(value, 5);
            this.setLongitude(coordinate);
            return true;
        } else {
            // out of range, reset to 0
            this.setLongitude(0);
            return false;
        }
    }

    /**
     * setTrailDistanceIfValid
     * Receive double primitive.  Check it.  A missing distance is stored as -1.
     *
     * @param value the double value to check
     * @return boolean return value of true when the data is formatted correctly, and false when not.
     */
    public boolean setTrailDistanceIfValid(double value) {
        if (value >= 0) {
            this.setTrailDistance(value);
            return true;
        } else if (value == -1) {  // -1 marks a missing distance
            this.setTrailDistance(value);
            return true;
        }
        this.setTrailDistance(-1);
        return false;
    }

    /**
     * getElevationValue
     * Helper function to retrieve the elevation attribute from the object.
     *
     * @return the elevation as a double value
     */
    public double getElevationValue() {
        return this.getElevation();
    }

    public double getLatitudeValue() {
        return this.getLatitude();
    }

    public double getLongitudeValue() {
        return this.getLongitude();
    }

    public double getTrailDistanceValue() {
        return this.getTrailDistance();
    }

    /**
     * validateId
     * Receive int.  Check it.  Only DEFAULT_ID is accepted and stored.
     *
     * @param value the integer value to check
     * @return boolean return value of true when the data is formatted correctly, and false when not.
     */
    public static boolean validateId(int value) {
        switch (value) {
            case DEFAULT_ID:
                break;
            default:
                return false;
        }
        validatedId = value;
        return true;
    }

    /**
     * setIdChecked
     * Set the id of the Waypoint object.
     *
     * @param value the integer value to set
     * @return always true
     */
    public boolean setIdChecked(int value) {
        this.setId(value);
        return true;
    }

    /**
     * getIdValue
     * Helper function to retrieve the _id attribute from the object.
     *
     * @return the _id as an integer value
     */
    public int getIdValue() {
        return (this.getId());
    }

    /**
     * Surrounding whitespace is trimmed. Null or "" stores null, not "".
     */
    public boolean setSelectionIdIfValid(String value) {
        if (this.isNonEmpty(value)) {
            this.setSelectionId(value.trim());
            return true;
        } else {
            this.setSelectionId((String) null);
            return false;
        }
    }

    public String getSelectionIdValue() {
        return (this.getSelectionId());
    }

    /**
     * Set the trail name, cutting it at the first '*', and append it to the search column.
     *
     * @param value the trail name, may be null
     * @return always true
     */
    public boolean setTrailNameAndSearchColumn(String value) {
        if (value == null) {
            this.setTrailName(null);
        } else {
            if (value.contains("*")) {
                value = value.substring(0, value.indexOf("*")).trim();
            }
            this.setTrailName(value);
            this.setSearchColumn(this.getSearchColumn() + " " + value);
        }
        return true;
    }

    public String getTrailNameValue() {
        return (this.getTrailName());
    }

    /**
     * An empty or null id stores "" rather than null, so getWaypointIdValue never returns null
     * after this call.
     */
    public boolean setWaypointIdIfValid(String wpId) {
        if (this.isNonEmpty(wpId)) {
            this.setWaypointId(wpId.trim());
            return true;
        } else {
            this.setWaypointId("");
            return false;
        }
    }

    public String getWaypointIdValue() {
        return this.getWaypointId();
    }

    /**
     * Unlike the waypoint id, an empty alternate id stores null.
     */
    public boolean setAlternateIdIfValid(String value) {
        if (this.isNonEmpty(value)) {
            this.setAlternateId(value.trim());
            return true;
        } else {
            this.setAlternateId(null);
            return false;
        }
    }

    public String getAlternateIdValue() {
        return (this.getAlternateId());
    }

    /**
     * setWaypointNameIfValid
     * Error check the waypointName before using mutation method to set it.
     *
     * @param value the string value to check
     * @return boolean return value of true when the data is formatted correctly, and false when not.
     */
    public boolean setWaypointNameIfValid(String value) {
        if (this.isNonEmpty(value)) {
            this.setWaypointName(value.trim());
            return true;
        } else {
            // empty --> blank
            this.setWaypointName("");
            return false;
        }
    }

    /**
     * getWaypointNameValue
     * Helper getter function for the waypoint name attribute.
     *
     * @return string value of the waypoint name
     */
    public String getWaypointNameValue() {
        return (this.getWaypointName());
    }

    public String getRouteNameValue() {
        return (this.nameTranslations);
    }

    public String getEnglishNameValue() {
        return (this.getEnglishName());
    }

    public String getSpanishNameValue() {
        return (this.getSpanishName());
    }

    public String getFrenchNameValue() {
        return (this.getFrenchName());
    }

    public String getGermanNameValue() {
        return (this.getGermanName());
    }

    public String getKoreanNameValue() {
        return (this.getKoreanName());
    }

    public String getChineseNameValue() {
        return (this.getChineseName());
    }

    public String getJapaneseNameValue() {
        return (this.getJapaneseName());
    }

    public String getItalianNameValue() {
        return (this.getItalianName());
    }

    public String getPortugueseNameValue() {
        return (this.getPortugueseName());
    }

    /**
     * setIconsRawChecked
     * Stores the value unchanged.
     *
     * @param value the string value to set
     * @return always true
     */
    public boolean setIconsRawChecked(String value) {
        this.setIconsRaw(value);
        return true;
    }

    /**
     * setIconsFromArray
     * Helper function creating the condensed data value of all of the icons
     * null is replaced with the string value of town
     *
     * @param waypointIcons an array of strings
     * @return always true
     */
    public boolean setIconsFromArray(String[] waypointIcons) {
        String condensedIcons;
        // this condition is met when the entry is null or empty
        if (waypointIcons == null || waypointIcons.length == 0) {
            // the null problem (create alias for null)
            condensedIcons = "town";
        } else { // one or more icons
            condensedIcons = waypointIcons[0];
            if (waypointIcons.length > 1) {
                for (int i = 1; i < waypointIcons.length; i++) {
                    condensedIcons += "," + waypointIcons[i];
                }
            }
        }
        this.setIconsRaw(condensedIcons);
        return true;
    }

    /**
     * Splitting "town" yields {"town"}. The field must be non-null here, which setIconsFromArray
     * always ensures.
     */
    public String[] getIconsRawParts() {
        return this.getIconsRaw().split(",");
    }

    public String getIconsRawValue() {
        return (this.getIconsRaw());
    }

    /**
     * setIconSetTrimmed
     * just the set trimming
     * null stays null
     *
     * @param value the string value to set
     * @return always true
     */
    public boolean setIconSetTrimmed(String value) {
        if (value == null) {
            this.setIconSet((String) null);
        } else {
            this.setIconSet(value.trim());
        }
        return true;
    }

    /**
     * getIconSetValue
     * No modifications to attribute value, just helper function for the getter.
     *
     * @return string value of the icon set
     */
    public String getIconSetValue() {
        return (this.getIconSet());
    }

    /**
     * getExtraSpaceValue
     *
     * @return string value of the extra space attribute
     */
    public String getExtraSpaceValue() {
        return (this.getExtraSpace());
    }

    /**
     * getTownGuideValue
     *
     * @return string value of the town guide attribute
     */
    public String getTownGuideValue() {
        return (this.getTownGuide());
    }

    public String getTownGuideText() {
        return (this.getTownGuide());
    }

    /**
     * Null or "" stores "" and returns false. The translated descriptions are kept separately in
     * rawDescription and the per-language fields.
     */
    public boolean setDescriptionIfValid(String value) {
        if (this.isNonEmpty(value)) {
            this.setDescription(value.trim());
            return true;
        } else {
            this.setDescription("");
            return false;
        }
    }

    public String getRawDescriptionValue() {
        return (this.getRawDescription());
    }

    public String getDescriptionValue() {
        return (this.getDescription());
    }

    public String getEnglishDescriptionValue() {
        return (this.getEnglishDescription());
    }

    public String getSpanishDescriptionValue() {
        return (this.getSpanishDescription());
    }

    public String getFrenchDescriptionValue() {
        return (this.getFrenchDescription());
    }

    public String getGermanDescriptionValue() {
        return (this.getGermanDescription());
    }

    public String getKoreanDescriptionValue() {
        return (this.getKoreanDescription());
    }

    public String getChineseDescriptionValue() {
        return (this.getChineseDescription());
    }

    public String getJapaneseDescriptionValue() {
        return (this.getJapaneseDescription());
    }

    public String getItalianDescriptionValue() {
        return (this.getItalianDescription());
    }

    public String getPortugueseDescriptionValue() {
        return (this.getPortugueseDescription());
    }

    /**
     * setKnownElevationChecked
     * No modifications to attribute value, just helper function for the setter.
     *
     * @param elevation double
     * @return always true
     */
    public boolean setKnownElevationChecked(Double elevation) {
        this.setKnownElevation(elevation);
        return true;
    }

    /**
     * setSearchColumnIfValid
     * Trims the value; an empty value falls back to the waypoint name.
     *
     * @param data String value for the search column attribute
     * @return boolean return value of true when the data is formatted correctly, and false when not.
     */
    public boolean setSearchColumnIfValid(String data) {
        if (this.isNonEmpty(data)) {
            this.setSearchColumn(data.trim());
            return true;
        } else {
            // empty --> waypoint name
            this.setSearchColumn(this.getWaypointName());
            return false;
        }
    }

    /**
     * getSearchColumnValue
     * No modifications to attribute value, just helper function for the getter.
     *
     * @return string value of the search column attribute
     */
    public String getSearchColumnValue() {
        return (this.getSearchColumn());
    }

    /**
     * toString for debugging only
     *
     * @return spelled out values of the object's attributes
     */
    @Override
    public String toString() {
        return (WAYPOINT_ID + ": " + this.getWaypointId() +
                "\n" + ID_KEY + ": " + this.getId() +
                "\n" + ELEVATION + ": " + this.getElevation() +
                "\n" + LATITUDE + ": " + this.getLatitude() +
                "\n" + LONGITUDE + ": " + this.getLongitude() +
                "\n" + WAYPOINT_NAME + ": " + this.getWaypointName() +
                "\n" + WAYPOINT_ID + ": " + this.getWaypointId() +
                "\n" + ALTERNATE_ID + ": " + this.getAlternateId() +
                "\n" + TRAIL_DISTANCE + ": " + this.getTrailDistance() +
                "\n" + "icons_raw: " + getIconsRaw() +
                "\n" + DESCRIPTION + ": " + this.getDescription() +
                "\n" + SEARCH_COLUMN + ": " + this.getSearchColumn() +
                "\n" + EXTRA_SPACE + ": " + this.getExtraSpace() +
                "\n" + SELECTION_ID + ": " + this.getSelectionId() +
                "\n" + TOWN_GUIDE + ": " + this.getTownGuide());
    }

    /**
     * getLatLng
     * Builds the alternate coordinate as a Google Maps object.
     *
     * @return Latitude Longitude Google Maps object, or null when the alternate coordinate is unset
     */
    public LatLng getLatLng() {
        if (this.getAltLatitude() == 200 || this.getAltLongitude() == 200) {
            return null;
        }
        return (
                new LatLng(this.getAltLatitude(), this.getAltLongitude())
        );
    }

    /**
     * clone
     * Creates a shallow copy of the Waypoint object with its current field values.
     *
     * @return Waypoint object that is a duplicate
     */
    @Override
    public Object clone() {
        Waypoint cloneObject = null;
        try {
            cloneObject = (Waypoint) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return cloneObject;
    }

    /**
     * roundTo
     * Round the value to a number of decimal places.
     *
     * @param precision number of decimal places to retain
     * @param num       the incoming value
     * @return double value rounded to the number of places according to the precision parameter
     */
    private static double roundTo(double num, int precision) {
        double multiple = Math.pow(10, (double) precision);
        num *= multiple;
        num = Math.round(num);
        return num / multiple;
    }

    public Waypoint(int id, String selectionId, String iconSet, String trailName, String waypointName, String waypointId, String alternateId, String iconsRaw, double latitude,
                    double longitude, double elevation, double trailDistance, String description, String searchColumn, String extraSpace, String routeName, String localizedDescription) {
        // set the base level values to do nothing (they have to be set to something)
        this.setAltLatitude(200);
        this.setAltLongitude(200);
        this.setKnownElevation((Double) null);
        this.setLinks(null);

        // Same order as the JSON constructor: the waypoint name precedes the search column, and
        // extra space is parsed after the elevation so known_elevation takes precedence.
        this.setSelectionIdIfValid(selectionId);
        this.setIconSetTrimmed(iconSet);
        this.setRouteName(iconSet);
        this.setLatitudeIfValid(latitude);
        this.setLongitudeIfValid(longitude);
        this.setElevationIfValid(elevation);
        this.setIdChecked(id);
        this.setWaypointNameIfValid(waypointName);
        this.setWaypointIdIfValid(waypointId);
        // error check the alternate id, and set to null if empty
        this.setAlternateIdIfValid(alternateId);
        // The raw icon string is stored as given, with no "town" fallback, so getIconsArray
        // depends on the caller passing non-null.
        this.setIconsRawChecked(iconsRaw);
        this.setTrailDistanceIfValid(trailDistance);
        this.setDescriptionIfValid(description);
        this.setSearchColumnIfValid(searchColumn);
        // this function also calls several other ones
        this.setTrailNameAndSearchColumn(trailName);
        this.setExtraSpaceFromJson(extraSpace);
        this.setRouteNameLocalized(routeName);
        this.setDescriptionLocalized(localizedDescription);
    }

    /** 
      * duplicated code all within the same method
      * Receive a string of json for waypoint name or description translations, parse the json and set
      * the entry into the corresponding class property.
      *
      * @param a_translations
      *     The user provided json-formatted String to be used in the parsing
      * @param queryField WAYPOINT_NAME or DESCRIPTION, selecting which translations are set
      */
    private void applyLocalizedField(String a_translations, String queryField) {
        JSONParser parser = new JSONParser();

        try {
            // root as HashMap
            HashMap<String, Object> root = (JSONObject) parser.parse(a_translations);
            if (root.containsKey(LANG_EN)) {
                String translation = (String) root.get(LANG_EN);
                if (queryField.equals(Waypoint.WAYPOINT_NAME)) {
                    this.setEnglishName(translation);
                } else if (queryField.equals(Waypoint.DESCRIPTION)) {
                    this.setEnglishDescription(translation);
                }
            }
            if (root.containsKey(LANG_ES)) {
                String translation = (String) root.get(LANG_ES);
                if (queryField.equals(Waypoint.WAYPOINT_NAME)) {
                    this.setSpanishName(translation);
                } else if (queryField.equals(Waypoint.DESCRIPTION)) {
                    this.setSpanishDescription(translation);
                }
            }
            if (root.containsKey(LANG_FR)) {
                String translation = (String) root.get(LANG_FR);
                if (queryField.equals(Waypoint.WAYPOINT_NAME)) {
                    this.setFrenchName(translation);
                } else if (queryField.equals(Waypoint.DESCRIPTION)) {
                    this.setFrenchDescription(translation);
                }
            }
            if (root.containsKey(LANG_DE)) {
                String translation = (String) root.get(LANG_DE);
                if (queryField.equals(Waypoint.WAYPOINT_NAME)) {
                    this.setGermanName(translation);
                } else if (queryField.equals(Waypoint.DESCRIPTION)) {
                    this.setGermanDescription(translation);
                }
            }
            if (root.containsKey(LANG_KO)) {
                String translation = (String) root.get(LANG_KO);
                if (queryField.equals(Waypoint.WAYPOINT_NAME)) {
                    this.setKoreanName(translation);
                } else if (queryField.equals(Waypoint.DESCRIPTION)) {
                    this.setKoreanDescription(translation);
                }
            }
            if (root.containsKey(LANG_ZH)) {
                String translation = (String) root.get(LANG_ZH);
                if (queryField.equals(Waypoint.WAYPOINT_NAME)) {
                    this.setChineseName(translation);
                } else if (queryField.equals(Waypoint.DESCRIPTION)) {
                    this.setChineseDescription(translation);
                }
            }
            if (root.containsKey(LANG_JA)) {
                String translation = (String) root.get(LANG_JA);
                if (queryField.equals(Waypoint.WAYPOINT_NAME)) {
                    this.setJapaneseName(translation);
                } else if (queryField.equals(Waypoint.DESCRIPTION)) {
                    this.setJapaneseDescription(translation);
                }
            }
            if (root.containsKey(LANG_IT)) {
                String translation = (String) root.get(LANG_IT);
                if (queryField.equals(Waypoint.WAYPOINT_NAME)) {
                    this.setItalianName(translation);
                } else if (queryField.equals(Waypoint.DESCRIPTION)) {
                    this.setItalianDescription(translation);
                }
            }
            if (root.containsKey(LANG_PT)) {
                String translation = (String) root.get(LANG_PT);
                if (queryField.equals(Waypoint.WAYPOINT_NAME)) {
                    this.setPortugueseName(translation);
                } else if (queryField.equals(Waypoint.DESCRIPTION)) {
                    this.setPortugueseDescription(translation);
                }
            }

        } catch (ParseException e) {
            // malformed JSON leaves the translations unchanged
        }
    }

    /**
     * Receive a string of json for waypoint name translations, parse the json and set the entry into the
     * corresponding class property.
     *
     * @param a_translations The user provided json-formatted String to be used in the parsing
     * @return True when the data is properly formatted.  False when not.
     */
    public boolean setRouteNameLocalized(String a_translations) {
        if (a_translations == null) {
            this.nameTranslations = null;
            return true;
        } else {
            String trimmedData = a_translations.trim();
            if (isValidJson(trimmedData)) {

                this.nameTranslations = trimmedData;

                this.applyLocalizedField(trimmedData, Waypoint.WAYPOINT_NAME);

                // this will be accepted at this point in the code
                return true;
            } else {
                return false;
            }
        }
    } 

    /**
     * Receive a string of json for description translations, parse the json, and set the entry into the
     * corresponding class property.
     *
     * @param a_translations The user provided json-formatted String to be used in the parsing
     * @return True when the data is properly formatted.  False when not.
     */
    public boolean setDescriptionLocalized(String a_translations) {
        // null is accepted and clears the value
        if (a_translations == null) {
            this.setRawDescription(null);
            return true;
        } else {
            String trimmedData = a_translations.trim();
            if (isValidJson(trimmedData)) {
                this.setRawDescription(trimmedData);
                this.applyLocalizedField(trimmedData, Waypoint.DESCRIPTION);
                return true;
            } else {
                return false;
            }
        }
    } 

    /**
     * Receive a string of json of possible fields for the extra space, parse the json, and set the entry into the
     * corresponding class property.
     *
     * @param extraSpaceJson The user provided json-formatted String to be used in the parsing
     * @return True when the data is properly formatted.  False when not.
     */
    public boolean setExtraSpaceFromJson(String extraSpaceJson) {
        // null is accepted and clears the value
        if (extraSpaceJson == null) {
            this.setExtraSpace(null);
            return true;
        } else {
            String trimmedData = extraSpaceJson.trim();
            if (isValidJson(trimmedData)) {
                // this will be accepted at this point in the code
                this.setExtraSpace(trimmedData);
                // this function parses the extra space json, and sets the fields for each of them
                this.parseExtraJson(trimmedData);
                return true;
            } else {
                return false;
            }
        }
    } 

    /**
     * Retrieve the extra space data from the "links" field in the json and return a List of Strings
     * where they are either in the simple format (a single string url or "NSN" format), or in the
     * 'href::title' format.
     *
     * @return The List of Strings
     */
    public List<String> getLinkList() {
        if (getLinks() == null) {
            return null;
        }
        List<String> links = new ArrayList<String>();
        String[] l = getLinks().split(";");
        // making sure that the array has at least one entry, then looping through the array
        if (l != null && l.length > 0) {
            for (int i = 0; i < l.length; i++) {
                String href = l[i];
                // a link ending in "::" has no title, so the marker is dropped
                if (href.endsWith("::")) {
                    href = href.substring(0, href.length()-2);
                    links.add(href);
                } else if (href.contains("::")) {
                    // check the splitting of the string
                    String[] t = href.split("::");
                    // and there are the two pieces
                    if (t.length == 2) {
                        href = t[0] + ": " + t[1];
                    }
                    links.add(href);
                } else {
                    // plain link without a title
                    links.add(href);
                }
            }
        }
        return links;
    }

    // plain accessors for the persisted fields

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSelectionId() {
        return selectionId;
    }

    public void setSelectionId(String selectionId) {
        this.selectionId = selectionId;
    }

    public String getIconSet() {
        return iconSet;
    }

    public void setIconSet(String iconSet) {
        this.iconSet = iconSet;
    }

    public String getTrailName() {
        return trailName;
    }

    public void setTrailName(String trailName) {
        this.trailName = trailName;
    }

    public double getElevation() {
        return elevation;
    }

    public void setElevation(double elevation) {
        this.elevation = elevation;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getWaypointName() {
        return waypointName;
    }

    public void setWaypointName(String waypointName) {
        this.waypointName = waypointName;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public String getEnglishName() {
        return englishName;
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }

    public String getSpanishName() {
        return spanishName;
    }

    public void setSpanishName(String spanishName) {
        this.spanishName = spanishName;
    }

    public String getFrenchName() {
        return frenchName;
    }

    public void setFrenchName(String frenchName) {
        this.frenchName = frenchName;
    }

    public String getGermanName() {
        return germanName;
    }

    public void setGermanName(String germanName) {
        this.germanName = germanName;
    }

    public String getKoreanName() {
        return koreanName;
    }

    public void setKoreanName(String koreanName) {
        this.koreanName = koreanName;
    }

    public String getChineseName() {
        return chineseName;
    }

    public void setChineseName(String chineseName) {
        this.chineseName = chineseName;
    }

    public String getJapaneseName() {
        return japaneseName;
    }

    public void setJapaneseName(String japaneseName) {
        this.japaneseName = japaneseName;
    }

    public String getItalianName() {
        return italianName;
    }

    public void setItalianName(String italianName) {
        this.italianName = italianName;
    }

    public String getPortugueseName() {
        return portugueseName;
    }

    public void setPortugueseName(String portugueseName) {
        this.portugueseName = portugueseName;
    }

    public String getWaypointId() {
        return waypointId;
    }

    public void setWaypointId(String waypointId) {
        this.waypointId = waypointId;
    }

    public String getAlternateId() {
        return alternateId;
    }

    public void setAlternateId(String alternateId) {
        this.alternateId = alternateId;
    }

    public double getTrailDistance() {
        return trailDistance;
    }

    public void setTrailDistance(double trailDistance) {
        this.trailDistance = trailDistance;
    }

    public String getIconsRaw() {
        return iconsRaw;
    }

    public void setIconsRaw(String iconsRaw) {
        this.iconsRaw = iconsRaw;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRawDescription() {
        return rawDescription;
    }

    public void setRawDescription(String rawDescription) {
        this.rawDescription = rawDescription;
    }

    public String getEnglishDescription() {
        return englishDescription;
    }

    public void setEnglishDescription(String englishDescription) {
        this.englishDescription = englishDescription;
    }

    public String getSpanishDescription() {
        return spanishDescription;
    }

    public void setSpanishDescription(String spanishDescription) {
        this.spanishDescription = spanishDescription;
    }

    public String getFrenchDescription() {
        return frenchDescription;
    }

    public void setFrenchDescription(String frenchDescription) {
        this.frenchDescription = frenchDescription;
    }

    public String getGermanDescription() {
        return germanDescription;
    }

    public void setGermanDescription(String germanDescription) {
        this.germanDescription = germanDescription;
    }

    public String getKoreanDescription() {
        return koreanDescription;
    }

    public void setKoreanDescription(String koreanDescription) {
        this.koreanDescription = koreanDescription;
    }

    public String getChineseDescription() {
        return chineseDescription;
    }

    public void setChineseDescription(String chineseDescription) {
        this.chineseDescription = chineseDescription;
    }

    public String getJapaneseDescription() {
        return japaneseDescription;
    }

    public void setJapaneseDescription(String japaneseDescription) {
        this.japaneseDescription = japaneseDescription;
    }

    public String getItalianDescription() {
        return italianDescription;
    }

    public void setItalianDescription(String italianDescription) {
        this.italianDescription = italianDescription;
    }

    public String getPortugueseDescription() {
        return portugueseDescription;
    }

    public void setPortugueseDescription(String portugueseDescription) {
        this.portugueseDescription = portugueseDescription;
    }

    public String getSearchColumn() {
        return searchColumn;
    }

    public void setSearchColumn(String searchColumn) {
        this.searchColumn = searchColumn;
    }

    public String getExtraSpace() {
        return extraSpace;
    }

    public void setExtraSpace(String extraSpace) {
        this.extraSpace = extraSpace;
    }

    public String getTownGuide() {
        return townGuide;
    }

    public void setTownGuide(String townGuide) {
        this.townGuide = townGuide;
    }

    public double getAltLatitude() {
        return altLatitude;
    }

    public void setAltLatitude(double altLatitude) {
        this.altLatitude = altLatitude;
    }

    public double getAltLongitude() {
        return altLongitude;
    }

    public void setAltLongitude(double altLongitude) {
        this.altLongitude = altLongitude;
    }

    public Double getKnownElevation() {
        return knownElevation;
    }

    public void setKnownElevation(Double knownElevation) {
        this.knownElevation = knownElevation;
    }

    public String getLinks() {
        return links;
    }

    public void setLinks(String links) {
        this.links = links;
    }
}
