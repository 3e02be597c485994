package com.ellelor.hsa_library.utils;

import com.ellelor.hsa_library.model.TrailLine;

/**
 * Display forms of labels and trail names.
 */
public class DataStore {

    /** The label with its first letter in upper case. */
    public String formatLabel(String label) {
        return capitalize(label);
    }

    public String capitalize(String text) {
        // Null and empty input come back unchanged, so the substring below never sees an empty
        // string.
        if (text == null || text.isEmpty()) {
            return text;
        }
        // Only the first character changes, in the default locale: "ridge camp" gives "Ridge
        // camp".
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /** The part of a trail name that is shown, as TrailLine.getDisplayName gives it. */
    public String getTrailDisplayName(String trailName) {
        // A throwaway TrailLine is made only to reuse its display-name rule.
        TrailLine trail = new TrailLine();
        trail.setName(trailName);
        return trail.getDisplayName();
    }
}
