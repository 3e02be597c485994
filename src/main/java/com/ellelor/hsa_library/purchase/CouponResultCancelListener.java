/*
 * Listens for the Cancel button of the coupon-result dialog; unlike the Ok listener, it never
 * unlocks the product.
 */
package com.ellelor.hsa_library.purchase;

import android.content.DialogInterface;

class CouponResultCancelListener implements DialogInterface.OnClickListener {
	final CouponQueryCallback couponResult;
	CouponResultCancelListener(CouponQueryCallback cr) {
		couponResult = cr;
	}
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		
	}
}
