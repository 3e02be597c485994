/*
 * A long press on a product row opens a coupon-entry dialog when the device is online, or a
 * no-internet notice otherwise. The row's tag indexes the products list to find the selection id
 * and bundle name. These are passed, along with the input field, to a CouponSubmitListener that
 * runs on Ok.
 */
package com.ellelor.hsa_library.purchase;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.ellelor.hsa_library.model.InAppPurchase;

class ProductLongClickListener implements View.OnLongClickListener {
	final InventoryLoadedListener listBuilder;
	ProductLongClickListener(InventoryLoadedListener p) {
		listBuilder = p;
	}
	@Override
	public boolean onLongClick(View v) {
		
		if (listBuilder.host.activity.productHelper.isOnline()) {
			// The tag is the Integer index set when the rows were built; unboxing throws a
			// NullPointerException if the view has no tag.
			int tagIndex = (Integer) v.getTag();
	        
	        InAppPurchase iap = listBuilder.host.products.get(tagIndex);
	        String productId = iap.getSelectionId();
	        String productTitle = listBuilder.host.activity.productHelper.getBundleName(productId);
	        
	        AlertDialog.Builder couponCode = new AlertDialog.Builder(listBuilder.host.activity);
	    	couponCode.setTitle("Coupon Code");
	    	couponCode.setMessage("Enter the 8-letter coupon code provided to you by the app developer");
	    	EditText codeInput = new EditText(listBuilder.host.activity);
	    	couponCode.setView(codeInput);
	    	couponCode.setPositiveButton("Ok", new CouponSubmitListener(this, codeInput, productId, productTitle));
			couponCode.setNegativeButton("Cancel", new CouponEntryCancelListener(this));
			couponCode.show();
		} else {
			AlertDialog.Builder nointernet = new AlertDialog.Builder(listBuilder.host.activity);
	    	nointernet.setTitle("No Internet");
	    	nointernet.setMessage("An internet connection is needed to use this feature");
	    	nointernet.setPositiveButton("Ok", new NoInternetOkListener(this));
	    	nointernet.show();
		}
		
		// Returning true consumes the long press, so the row's ordinary click listener does not
		// also fire.
		return true;
	}
}
