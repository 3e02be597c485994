// Stand-in for Google Play services' LocationSettingsStates.
package com.google.android.gms.location;

public class LocationSettingsStates {
    private final boolean usable;

    LocationSettingsStates(boolean usable) {
        this.usable = usable;
    }

    /** isLocationUsable */
    public boolean isLocationUsable() {
        return usable;
    }
}
