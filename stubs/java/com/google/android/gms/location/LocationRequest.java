// Stand-in for Google Play services' LocationRequest: keeps the update interval that the stand-in API uses.
package com.google.android.gms.location;

public class LocationRequest {
    long interval = 3600000L;

    /** setInterval */
    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    /** setFastestInterval */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    /** setPriority */
    public LocationRequest setPriority(int priority) {
        return this;
    }
}
