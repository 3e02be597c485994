// Stand-in for Google Play services' SettingsApi: reports whether the device has location turned on.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class SettingsApi {
    /** checkLocationSettings */
    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
        LocationManager manager = (LocationManager) client.context.getSystemService(Context.LOCATION_SERVICE);
        return new PendingResult<>(new LocationSettingsResult(manager.isLocationEnabled()));
    }
}
