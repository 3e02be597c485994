/*
 * Reacts to a location settings check from Google Play services. When the check succeeded and
 * location is usable, it turns the elevation profile on. When location is unusable, it turns off
 * nearby alerts and the elevation profile.
 */
package com.ellelor.hsa_library;

import com.google.android.gms.common.api.Status;

class LocationSettingsCallback implements com.google.android.gms.common.api.ResultCallback<com.google.android.gms.location.LocationSettingsResult> {
    final MainActivity activity;

    LocationSettingsCallback(MainActivity parent) {
        activity = parent;
    }

    @Override
    public void a(com.google.android.gms.location.LocationSettingsResult result) {
        if (result == null)
            return;

        Status status = result.getStatus();
        com.google.android.gms.location.LocationSettingsStates state = result.getLocationSettingsStates();

        if (status != null && state != null) {
            // status code 0 means success
            if (status.getStatusCode() == 0 && state.isLocationUsable()) {
                // onRouteChanged runs only on the change from false to true, so repeated
                // successful checks do not call it again.
                if (!MainActivity.globals.isElevationProfile()) {
                    // ElevationProfile was false so we need to
                    //  update GUI and enable
                    activity.onRouteChanged();
                    MainActivity.globals.setElevationProfile(true);
                }
            } else if (!state.isLocationUsable()) {
                MainActivity.globals.setNearbyAlerts(false);
                MainActivity.globals.setElevationProfile(false);
            }
        }
    }
}
