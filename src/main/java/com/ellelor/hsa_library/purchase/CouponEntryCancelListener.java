/*
 * Listens for the Cancel button of the coupon-entry dialog that a long press on a product row
 * opens.
 */
package com.ellelor.hsa_library.purchase;

import android.content.DialogInterface;

class CouponEntryCancelListener implements DialogInterface.OnClickListener {
	final ProductLongClickListener owner;
	CouponEntryCancelListener(ProductLongClickListener o) {
		owner = o;
	}
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		
	}
}
