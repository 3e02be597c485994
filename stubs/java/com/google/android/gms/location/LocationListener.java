// Stand-in for Google Play services' LocationListener: onLocationChanged(Location), so the
// stand-in fused API can hand it to android.location.LocationManager as is.
package com.google.android.gms.location;

public interface LocationListener extends android.location.LocationListener {
}
