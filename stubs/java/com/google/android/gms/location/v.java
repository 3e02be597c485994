// Stand-in for Google Play services' LocationSettingsResult (obfuscated v).
package com.google.android.gms.location;

import com.google.android.gms.common.api.Status;

public class v {
    private final w states;

    v(boolean locationUsable) {
        states = new w(locationUsable);
    }

    /** getStatus: 0 when location is usable, else 6 (RESOLUTION_REQUIRED). */
    public Status v() {
        return new Status(states.D() ? 0 : 6);
    }

    /** getLocationSettingsStates */
    public w y() {
        return states;
    }
}
