/*
 * A tap on a product row marks a purchase as started and stores the chosen SKU and request code on
 * the activity. It then starts PurchaseActivity for a result, passing the SKU, request code and
 * selection id as extras.
 */
package com.ellelor.hsa_library.purchase;

import android.content.Intent;
import android.view.View;

class PurchaseItemClickListener implements View.OnClickListener {
	final InventoryLoadedListener listBuilder;
	final String selectionId;
	PurchaseItemClickListener(InventoryLoadedListener h, String id) {
		listBuilder = h;
		selectionId = id;
	}
	@Override
	public void onClick(View v) {
		listBuilder.host.activity.purchaseStarted = true;
		Intent i = new Intent(listBuilder.host.activity, PurchaseActivity.class);
		
		int tagIndex = (Integer) v.getTag();
		listBuilder.host.activity.selectedSku = listBuilder.host.skus.get(tagIndex);
		listBuilder.host.activity.selectedRequestCode = listBuilder.host.requestCodes.get(tagIndex);
		i.putExtra("sku", listBuilder.host.activity.selectedSku);
		i.putExtra("request_code", listBuilder.host.activity.selectedRequestCode);
		i.putExtra("selection_id", selectionId);
		// The same request code is sent as an extra and used as the startActivityForResult code.
		listBuilder.host.activity.startActivityForResult(i, listBuilder.host.activity.selectedRequestCode);
	}
}
