// Stand-in for Google Play services' LocationSettingsResult.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Status;

public class LocationSettingsResult {
    private final LocationSettingsStates states;

    LocationSettingsResult(boolean locationUsable) {
        states = new LocationSettingsStates(locationUsable);
    }

    /** getStatus: 0 when location is usable, else 6 (RESOLUTION_REQUIRED). */
    public Status getStatus() {
        return new Status(states.isLocationUsable() ? 0 : 6);
    }

    /** getLocationSettingsStates */
    public LocationSettingsStates getLocationSettingsStates() {
        return states;
    }
}
