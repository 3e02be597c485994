/*
 * Handles a tap on a trail in the list. The product id is read from the tapped view's tag, not
 * from the trailId field. A trail that is purchased, has a redeemed coupon or is free gets
 * filtered onto the map. Otherwise, if product ids are loaded, the trail is sent to the selection
 * listener with the "list" source.
 */
package com.ellelor.hsa_library;

import android.view.View;

class TrailItemClickListener implements View.OnClickListener {
    final TrailListAdapter owner;
    final String trailId;
    TrailItemClickListener(TrailListAdapter o, String trailId)
    {
        this.owner = o;
        this.trailId = trailId;
    }
    @Override
    public void onClick(View v) {
        String productId = (String) v.getTag();

        // The checks short-circuit: redeemCoupon runs only if the product is not purchased, and
        // the price is checked only if both earlier checks fail.
        if (owner.dataHelper.isPurchased(productId) || owner.dataHelper.redeemCoupon(productId) || owner.dataHelper.getDefaultPrice(productId) == 0.0) {
            owner.eventListener.onTrailFiltered(trailId, AppDefaults.Constants.mapKey);
        } else if (owner.dataHelper.getProductIds() != null) {
            owner.selectionListener.onTrailSelected(productId, "list");
        }
    }
}
