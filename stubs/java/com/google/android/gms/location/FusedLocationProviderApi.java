// Stand-in for Google Play services' FusedLocationProviderApi: last location and updates come from the device's
// android.location.LocationManager providers; like the real API it refuses a client that is not connected.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {
    private static LocationManager manager(GoogleApiClient client) {
        if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
        return (LocationManager) client.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** getLastLocation: the newest last-known fix of any provider, or null. */
    public Location getLastLocation(GoogleApiClient client) {
        Location best = null;
        for (String provider : manager(client).getProviders(true)) {
            Location fix = manager(client).getLastKnownLocation(provider);
            if (fix != null && (best == null || fix.getTime() > best.getTime())) best = fix;
        }
        return best;
    }

    /** requestLocationUpdates on every enabled provider but the passive one. */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        for (String provider : manager(client).getProviders(true)) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider))
                manager(client).requestLocationUpdates(provider, request.interval, 0f, listener, Looper.getMainLooper());
        }
    }

    /** removeLocationUpdates */
    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        manager(client).removeUpdates(listener);
    }
}
