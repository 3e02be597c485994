package com.ellelor.hsa_library;

import java.util.Date;
import java.util.HashMap;

/**
 * Process-wide settings: the selected trail and the values the loaders share.
 */
public class AppDefaults {

    /** Archives are numbered photos_1.zip up to photos_4.zip (PhotoLoader). */
    private static final int MAX_PHOTO_ARCHIVES = 4;

    /**
     * Number of photo archives to look through for a trail; missing ones are skipped by the caller.
     */
    public int getPhotoArchiveCount(String selectionId) {
        // The selection id is not read: every trail gets the same count, 4.
        return MAX_PHOTO_ARCHIVES;
    }

    /**
     * Every field is static, so the values are shared by all screens for the life of the process.
     */
    public static class Constants {
        /** The selected trail. */
        public static String mapKey;
        /** Salt of the licence obfuscator. */
        public static byte[] keyBytes = new byte[20];
        /** The launcher of this flavour; MainActivity sets itself here when its class loads. */
        public static Class<?> MAIN_ACTIVITY_CLASS;
        /** Expected sizes of the feet, meters, satellite and openstreetmap map sets. */
        public static long feetMapSize;
        public static long metersMapSize;
        public static long satelliteMapSize;
        public static long openStreetMapSize;
        public static long photoSize;
        /** Title of a selection without a name, and the text of one without notes. */
        public static String defaultHeader = "";
        public static String defaultSubheader = "";
        /** Default width of a trail line. */
        public static float defaultLineWidth = 5.0F;
        /** Default zoom level of the map. */
        public static int DEFAULT_ZOOM_LEVEL = 12;
        /** Bounds of every trail loaded so far: they start empty and only grow. */
        public static float MIN_LATITUDE = 90.0F;
        /**
         * Each min starts at the top of its range and each max at the bottom, so the first point
         * sets both. For example, a trail from latitude 45.1 to 45.3 gives min 45.1 and max 45.3.
         */
        public static float MAX_LATITUDE = -90.0F;
        public static float MIN_LONGITUDE = 180.0F;
        public static float MAX_LONGITUDE = -180.0F;
        /** The realms whose schema versions are recorded. */
        public static String[] TABLE_NAMES = {"waypoints", "routes", "trailline", "filter", "trail_object", "purchases", "comments"};
        /** Group order and default price of each trail, by trail id. */
        public static HashMap<String, Integer> groupOrderCache = new HashMap<String, Integer>();
        /**
         * Both caches are static and nothing here clears them, so entries stay after the selected
         * trail changes.
         */
        public static HashMap<String, Double> defaultPriceCache = new HashMap<String, Double>();
        /** Update dates of the selected trail's waypoints and tracks. */
        public static Date tracksUpdate;
        public static Date waypointsUpdate;
        /** Whether the selected trail defaults to metric units. */
        public static boolean defaultMetric;
    }

    public static class SelectionIds {
        public static final String CHECKED_PIN_TRAIL = "checked_pin_trail";
    }
}
