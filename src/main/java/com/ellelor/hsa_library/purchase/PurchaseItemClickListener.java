package com.ellelor.hsa_library.purchase;

import android.content.Intent;
import android.view.View;

class PurchaseItemClickListener implements View.OnClickListener {
	final InventoryLoadedListener holder;
	final String selectionId;
	PurchaseItemClickListener(InventoryLoadedListener h, String id) {
		holder = h;
		selectionId = id;
	}
	@Override
	public void onClick(View v) {
		holder.host.activity.purchaseStarted = true;
		Intent i = new Intent(holder.host.activity, PurchaseActivity.class);
		
		int tagIndex = (Integer) v.getTag();
		holder.host.activity.selectedSku = (String) holder.host.skus.get(tagIndex);
		holder.host.activity.selectedRequestCode = (Integer) holder.host.requestCodes.get(tagIndex);
		i.putExtra("sku", holder.host.activity.selectedSku);
		i.putExtra("request_code", holder.host.activity.selectedRequestCode);
		i.putExtra("selection_id", selectionId);
		holder.host.activity.startActivityForResult(i, holder.host.activity.selectedRequestCode);
	}
}
