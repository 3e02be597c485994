package com.ellelor.hsa_library;

import com.ellelor.hsa_library.utils.TrailPurchaseHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * A tap on a trail pin's label: an accessible trail (purchased, redeemed or free) is opened,
 * any other goes to the purchase screen. The trail id is the snippet's part before ';'.
 */
class MarkerInfoClickListener implements GoogleMap.OnInfoWindowClickListener {
    final TrailSelectorFragment fragment;

    MarkerInfoClickListener(TrailSelectorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(Marker marker) {
        // The snippet must not be null. A snippet with no ';' is used whole as the id.
        String id = marker.getSnippet().split(";")[0];
        TrailPurchaseHelper helper = fragment.trailData;
        // The checks stop at the first true one, so redeemCoupon is called only for trails not
        // purchased.
        if (helper.isPurchased(id) || helper.redeemCoupon(id) || helper.getDefaultPrice(id) == 0.0) {
            fragment.infoWindowListener.onTrailFiltered(id, AppDefaults.Constants.mapKey);
        } else {
            fragment.trailSelectedListener.onTrailSelected(id, "map");
        }
    }
}
