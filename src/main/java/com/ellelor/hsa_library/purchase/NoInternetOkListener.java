/*
 * Listens for the Ok button of the notice shown when a coupon is requested without an internet
 * connection.
 */
package com.ellelor.hsa_library.purchase;

import android.content.DialogInterface;

class NoInternetOkListener implements DialogInterface.OnClickListener {
	final ProductLongClickListener owner;
	NoInternetOkListener(ProductLongClickListener o) {
		owner = o;
	}
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		
	}
}
