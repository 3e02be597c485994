/*
 * Sets up its own BillingClient and, once setup succeeds, launches the purchase flow for the sku.
 * A setup failure, a BillingException and a failed flow all end in showOutcome. Success needs both
 * a success result and the sku in the returned inventory. That inventory is then passed to
 * TrailPurchaseHelper before the selection id is sent back.
 */
package com.ellelor.hsa_library.purchase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.ellelor.hsa_library.Credentials;
import com.ellelor.hsa_library.utils.StringScrambler;
import com.ellelor.hsa_library.utils.TrailPurchaseHelper;
import com.ellelor.hsa_library.utils.UnitPreferences;

/**
 * Runs the store's purchase flow for the extra "sku". A paid purchase is handed to
 * TrailPurchaseHelper and returned as RESULT_OK with "selection_id"; any other outcome is shown in
 * a dialog whose button leaves the screen.
 */
public class PurchaseActivity extends Activity {
    BillingClient billingClient;
    String sku;
    String selectionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sku = getIntent().getStringExtra("sku");
        selectionId = getIntent().getStringExtra("selection_id");
        billingClient = new BillingClient(this, StringScrambler.encode(Credentials.key));
        billingClient.startSetup(new UnitPreferences(this).refreshOwnerAndCheckConsume(), result -> {
            if (result.isFailure()) {
                showOutcome(result.getMessage());
                return;
            }
            try {
                billingClient.launchPurchaseFlow(sku, (purchaseResult, inventory) -> {
                    // BillingClient also reports an already-owned item as success, so that case
                    // takes this path too when the inventory lists the sku.
                    if (purchaseResult.isSuccess() && inventory.hasItem(sku)) {
                        new TrailPurchaseHelper(this).handlePurchaseResult(getApplicationContext(), inventory);
                        Intent data = new Intent();
                        // The selection_id extra goes back unchanged; MainPurchaseActivity
                        // lower-cases it to build its flag keys.
                        data.putExtra("selection_id", selectionId);
                        setResult(RESULT_OK, data);
                        finish();
                    } else {
                        showOutcome(purchaseResult.getMessage());
                    }
                });
            } catch (BillingClient.BillingException e) {
                // Thrown when the client is not set up or another operation is running; the
                // message goes straight to the dialog.
                showOutcome(e.getMessage());
            }
        });
    }

    void showOutcome(String message) {
        // Not cancelable, so the dialog's button is the only way to leave it.
        new AlertDialog.Builder(this)
                .setTitle("Purchase")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Ok", new ExitActivityListener(this))
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        billingClient.dispose();
    }
}
