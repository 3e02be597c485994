// Stand-in for Google Play services' LocationServices: the fused location API and the settings
// API of a device stand-in, handing on to android.location.LocationManager.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
    public static final Api c = new Api();
    public static final FusedLocationProviderApi d = new FusedLocationProviderApi();
    public static final SettingsApi f = new SettingsApi();
}
