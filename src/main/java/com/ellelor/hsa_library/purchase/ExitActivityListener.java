/*
 * Dialog button listener that finishes the given PurchaseActivity when pressed.
 */
package com.ellelor.hsa_library.purchase;

import android.content.DialogInterface;

class ExitActivityListener implements DialogInterface.OnClickListener {
	final PurchaseActivity activity;
	ExitActivityListener(PurchaseActivity pa) {
		activity = pa;
	}
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		activity.finish();
	}
}
