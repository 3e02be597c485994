// Stand-in for Google Play services' LocationSettingsRequest and its Builder.
package com.google.android.gms.location;

public class LocationSettingsRequest {
    public static class Builder {
        /** build */
        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
