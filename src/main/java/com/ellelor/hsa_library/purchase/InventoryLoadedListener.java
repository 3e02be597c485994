/*
 * Builds the purchase list once the inventory query returns, adding a row and a description text
 * to the purchase layout for each SKU index. Products that are not yet unlocked and do not require
 * sign-in show their price. Other products get the purchased background, are disabled and keep an
 * empty, transparent price view. Each row stores its index as its tag, which the tap and
 * long-press listeners use to look up the SKU, request code or product.
 */
package com.ellelor.hsa_library.purchase;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellelor.hsa_library.AppResources;
import com.ellelor.hsa_library.model.InAppPurchase;

import java.util.List;

class InventoryLoadedListener implements BillingClient.PurchaseRestoreCallback {
	final BillingSetupListener host;
	InventoryLoadedListener(BillingSetupListener bl) {
		host = bl;
	}
	@Override
	public void onQueryFinished(IabResult result, PurchaseRegistry inv) {
    	  
		// A failed query sends the activity to its unavailable-billing path and builds no rows.
		if (result.isFailure()) {
			host.activity.onBillingUnavailable();
		} else {
			host.activity.loadingView.setVisibility(View.GONE);

			LinearLayout listLayout = (LinearLayout) host.activity.findViewById(AppResources.IdRes.purchase_linear_layout);
			Drawable boughtDrawable = ContextCompat.getDrawable(host.activity, AppResources.DrawableRes.layers_purchased_button);
			Drawable priceDrawable = ContextCompat.getDrawable(host.activity, AppResources.DrawableRes.layers_price_button);
		
			for (int index = 0; index < host.skus.size(); index++) {
				
				// dp values are converted to pixels for the screen density, and the cast drops
				// fractions; for example, 4 dp at density 1.5 gives 6 px.
				int spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, host.activity.getResources().getDisplayMetrics());
				int paddingLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, host.activity.getResources().getDisplayMetrics());
				int paddingVertical = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, host.activity.getResources().getDisplayMetrics());
				// Used as the title's left padding on owned rows in place of paddingLeft.
				int paddingLeftOwned = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 68, host.activity.getResources().getDisplayMetrics());

				InAppPurchase iap = host.products.get(index);

				String productId = iap.getSelectionId();
				String productTitle = host.activity.productHelper.getBundleName(productId);
				String productDescription = null;
				
				// Get list of included products
				if (iap.getProductIdList() != null) {
					// A bundle's description starts with a newline and the included-products
					// heading, followed by one line per included product prefixed with "--".
					productDescription = "\n" + 
							host.activity.getString(AppResources.StringRes.included_with_this_purchase_colon);
					
					List<String> productList = iap.getProductIdList();
					
					for (int i = 0; i < productList.size(); i++) {
						productDescription += "--" + host.activity.productHelper.getBundleName(productList.get(i)) + "\n";
					}
				}
		
				// The helper's own description follows the bundle list after a separating newline,
				// or stands alone when there is no list; a trailing newline is always added.
				if (productDescription == null) {
					productDescription = host.activity.productHelper.getDescription(productId);
				} else {
					productDescription = productDescription + "\n" + host.activity.productHelper.getDescription(productId);
				}
		
				productDescription += "\n";
		
				boolean unlocked = host.activity.productHelper.isUnlocked(productId);
				boolean requiresSignIn = host.activity.productHelper.requiresSignIn(productId);
				
		        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
		                LinearLayout.LayoutParams.MATCH_PARENT,
		                LinearLayout.LayoutParams.WRAP_CONTENT);
		        lp.setMargins(0, spacing, 0, 0);
		        
		        LinearLayout buyButton = new LinearLayout(host.activity);
		        buyButton.setLayoutParams(lp);
		        buyButton.setOrientation(LinearLayout.HORIZONTAL);
		                      
		        TextView priceView = new TextView(host.activity);
		        priceView.setPadding(paddingLeft, paddingVertical, spacing, paddingVertical);
		        priceView.setTextColor(Color.WHITE);
		        priceView.setTextSize(20);
		        
		        TextView titleView = new TextView(host.activity);
		        titleView.setPadding(paddingLeft, paddingVertical, spacing, paddingVertical);
		        titleView.setTextColor(Color.WHITE);
		        titleView.setTextSize(20);
		        
		        buyButton.addView(priceView);
	            buyButton.addView(titleView);
		        
	            titleView.setText(productTitle);
	            titleView.setShadowLayer(2, 1, 1, Color.BLACK);
	            
		        // A row is offered for sale only when the product is neither unlocked nor requires
		        // sign-in.
		        if (!unlocked && !requiresSignIn) {
		        	buyButton.setBackgroundDrawable(priceDrawable);
		        	
		        	priceView.setText(iap.getPrice());
		        	
		        	priceView.setShadowLayer(2, 1, 1, Color.BLACK);
		        } else {
		        	
		        	buyButton.setBackgroundDrawable(boughtDrawable);
		        	
		        	buyButton.setEnabled(false);
		        	
		        	priceView.setTextColor(Color.TRANSPARENT);
		        	
		        	titleView.setPadding(paddingLeftOwned, paddingVertical, spacing, paddingVertical);
		        }
			
		        
		        // The tag is the loop index into skus, products and requestCodes; the listeners
		        // cast it back to Integer.
		        buyButton.setTag(index);
	            buyButton.setOnClickListener(new PurchaseItemClickListener(this, productId));
				buyButton.setOnLongClickListener(new ProductLongClickListener(this));
	            
				TextView textView = new TextView(host.activity);
		        // The description shares the row's layout params, so it gets the same top margin.
		        textView.setLayoutParams(lp);
				textView.setText(productDescription);
				listLayout.addView(buyButton);
				listLayout.addView(textView);
			}
			// Ends the billing client's async operation once every row has been added.
			host.activity.billingClient.endAsyncOperation();
		}
	}
}
