/*
 * Holds one process-wide switch: the flag is static, so setEnabled on any instance changes what
 * isEnabled reports everywhere.
 */
package com.ellelor.hsa_library.model;

/** Holds a global on/off feature flag. */

public class FeatureFlags {
    /**
     * Starts enabled until some instance turns it off.
     */
    private static boolean enabled = true;

    public static boolean isEnabled() {
        return enabled;
    }

    public FeatureFlags() {
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
