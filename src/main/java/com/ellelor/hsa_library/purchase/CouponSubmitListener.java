/*
 * Validates the coupon code typed into the entry dialog, then either starts a background lookup or
 * shows an error dialog. The code is trimmed and upper-cased and must then be exactly eight
 * characters long. A valid code is looked up in the AndroidCodes class on Parse by its
 * redemption_code. A CouponQueryCallback receives the matches together with this listener's
 * product id and title.
 */
package com.ellelor.hsa_library.purchase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.Locale;

class CouponSubmitListener implements DialogInterface.OnClickListener {
	final EditText codeInput;
	final String productId;
	final String productTitle;
	final ProductLongClickListener owner;
	CouponSubmitListener(ProductLongClickListener o, EditText input, String prodId, String prodTitle) {
		owner = o;
		codeInput = input;
		productId = prodId;
		productTitle = prodTitle;
	}
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		// Locale.US keeps upper-casing independent of the device locale; for example, " abcd1234 "
		// becomes "ABCD1234" and passes the length check.
		String code = codeInput.getText().toString().trim().toUpperCase(Locale.US);

		boolean validCode = false;
		String title = null;
		String errMessage = null;
        
        if (code == null || code.length() != 8) {
        	title = "Try again";
        	errMessage = "Please enter an 8-letter coupon code";
        	validCode = false;
        } else {
            validCode = true;
		}

		if (validCode) {
			ParseQuery<ParseObject> query = ParseQuery.getQuery("AndroidCodes");
      		query.whereEqualTo("redemption_code", code);
      		query.findInBackground(new CouponQueryCallback(this));
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(owner.listBuilder.host.activity);
	    	builder.setTitle(title);
	    	builder.setMessage(errMessage);
	    	builder.setPositiveButton("Ok", new CouponErrorOkListener(this));
			builder.setNegativeButton("Cancel", new CouponErrorCancelListener(this));
			builder.show();
		}
	}

}
