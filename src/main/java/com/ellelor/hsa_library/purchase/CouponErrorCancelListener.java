/*
 * Listens for the Cancel button of the dialog shown when an entered coupon code is not eight
 * characters long.
 */
package com.ellelor.hsa_library.purchase;

import android.content.DialogInterface;

class CouponErrorCancelListener implements DialogInterface.OnClickListener {
	final CouponSubmitListener submission;
	CouponErrorCancelListener(CouponSubmitListener listener) {
		submission = listener;
	}
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		
	}
}
