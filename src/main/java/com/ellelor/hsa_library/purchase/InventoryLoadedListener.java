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
    	  
		if (result.isFailure()) {
			host.activity.onBillingUnavailable();
		} else {
			host.activity.loadingView.setVisibility(View.GONE);

			LinearLayout listLayout = (LinearLayout) host.activity.findViewById(AppResources.IdRes.purchase_linear_layout);
			Drawable boughtDrawable = ContextCompat.getDrawable(host.activity, AppResources.DrawableRes.layers_purchased_button);
			Drawable priceDrawable = ContextCompat.getDrawable(host.activity, AppResources.DrawableRes.layers_price_button);
		
			for (host.activity.productIndex = 0; host.activity.productIndex < host.skus.size(); host.activity.productIndex++) {
				
				float paddingBottom = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, host.activity.getResources().getDisplayMetrics());
				int paddingLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, host.activity.getResources().getDisplayMetrics());
				int paddingTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, host.activity.getResources().getDisplayMetrics());
				int paddingTopBuy = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 68, host.activity.getResources().getDisplayMetrics());

				InAppPurchase iap = (InAppPurchase) host.products.get(host.activity.productIndex);

				String productId = iap.getSelectionId();
				iap.getProductId();
				String productTitle = host.activity.productHelper.getBundleName(productId);
				String productDescription = null;
				
				// Get list of included products
				if (iap.getProductIdList() != null) {
					productDescription = "\n" + 
							host.activity.getString(AppResources.StringRes.included_with_this_purchase_colon);
					
					List<String> productList = iap.getProductIdList();
					
					for (int i = 0; i < productList.size(); i++) {
						productDescription += "--" + host.activity.productHelper.getBundleName(productList.get(i)) + "\n";
					}
				}
		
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
		        lp.setMargins(0, (int) paddingBottom, 0, 0);
		        
		        LinearLayout buyButton = new LinearLayout(host.activity);
		        buyButton.setLayoutParams(lp);
		        buyButton.setOrientation(LinearLayout.HORIZONTAL);
		                      
		        TextView buyButtonView = new TextView(host.activity);
		        buyButtonView.setPadding(paddingLeft, paddingTop, (int) paddingBottom, paddingTop);
		        buyButtonView.setTextColor(Color.WHITE);
		        buyButtonView.setTextSize(20);
		        
		        TextView buttonTextView = new TextView(host.activity);
		        buttonTextView.setPadding(paddingLeft, paddingTop, (int) paddingBottom, paddingTop);
		        buttonTextView.setTextColor(Color.WHITE);
		        buttonTextView.setTextSize(20);
		        
		        buyButton.addView(buyButtonView);
	            buyButton.addView(buttonTextView);
		        
	            buttonTextView.setText(productTitle);
	            buttonTextView.setShadowLayer(2, 1, 1, Color.BLACK);
	            
		        if (!unlocked && !requiresSignIn) {
		        	buyButton.setBackgroundDrawable(priceDrawable);
		        	
		        	buyButtonView.setText(iap.getPrice());
		        	
		        	buyButtonView.setShadowLayer(2, 1, 1, Color.BLACK);
		        } else {
		        	
		        	buyButton.setBackgroundDrawable(boughtDrawable);
		        	
		        	buyButton.setEnabled(false);
		        	
		        	buyButtonView.setTextColor(Color.TRANSPARENT);
		        	
		        	buttonTextView.setPadding(paddingTopBuy, paddingTop, (int) paddingBottom, paddingTop);
		        }
			
		        
		        buyButton.setTag(host.activity.productIndex);
	            buyButton.setOnClickListener(new PurchaseItemClickListener(this, productId));
				buyButton.setOnLongClickListener(new ProductLongClickListener(this));
	            
				TextView textView = new TextView(host.activity);
		        textView.setLayoutParams(lp);
				textView.setText(productDescription);
				listLayout.addView(buyButton);
				listLayout.addView(textView);
			}
			host.activity.billingClient.endAsyncOperation();
		}
	}
}
