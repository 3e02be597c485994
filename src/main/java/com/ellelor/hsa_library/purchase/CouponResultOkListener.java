/*
 * Handles the Ok button of the coupon-result dialog. It unlocks the submitted product through the
 * activity only when the activity's couponAccepted flag is true at the moment of the press.
 */
package com.ellelor.hsa_library.purchase;

import android.content.DialogInterface;

class CouponResultOkListener implements DialogInterface.OnClickListener {
	final CouponQueryCallback couponResult;
	CouponResultOkListener(CouponQueryCallback cr) {
		couponResult = cr;
	}
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		if (couponResult.submission.owner.listBuilder.host.activity.couponAccepted) {
			couponResult.submission.owner.listBuilder.host.activity.unlockWithCoupon(couponResult.submission.productId);
		}
	}
}
