// Stand-in for Google Play services' LocationSettingsStates (obfuscated w).
package com.google.android.gms.location;

public class w {
    private final boolean usable;

    w(boolean usable) {
        this.usable = usable;
    }

    /** isLocationUsable */
    public boolean D() {
        return usable;
    }
}
