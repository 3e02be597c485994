package com.ellelor.hsa_library.utils;

import com.ellelor.hsa_library.model.Trail3;

/**
 * Display forms of labels and trail names.
 */
public class DataStore {

    /** The label with its first letter in upper case. */
    public String formatLabel(String label) {
        return capitalize(label);
    }

    public String capitalize(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /** The part of a trail name that is shown, as Trail3.getDisplayName gives it. */
    public String getTrailDisplayName(String trailName) {
        Trail3 trail = new Trail3();
        trail.setName(trailName);
        return trail.getDisplayName();
    }
}
