/*
 * Builds the product list in onCreate from the selected trail's Realm row plus
 * TrailPurchaseHelper's bundles. It derives parallel sku and request-code lists and hands them to
 * BillingSetupListener once billing setup is done. onActivityResult acts only on the result for
 * the pending request code. It writes the purchase flags to the private preferences and finishes
 * with RESULT_UNLOCKED. The coupon path writes its own flag and finishes the same way, and
 * onDestroy disposes the billing client.
 */
package com.ellelor.hsa_library.purchase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.ellelor.hsa_library.AppResources;
import com.ellelor.hsa_library.Credentials;
import com.ellelor.hsa_library.model.InAppPurchase;
import com.ellelor.hsa_library.utils.RealmInstances;
import com.ellelor.hsa_library.utils.StringScrambler;
import com.ellelor.hsa_library.utils.TrailPurchaseHelper;
import com.ellelor.hsa_library.utils.UnitPreferences;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmResults;

/**
 * Lists the selected trail and the bundles that contain it with their prices. A tap buys a row
 * through PurchaseActivity, a long press takes a coupon code. An unlock ends the screen with
 * result 2000, on which the selector syncs its trails again.
 */
public class MainPurchaseActivity extends Activity {
    static final int RESULT_UNLOCKED = 2000;
    /**
     * Request codes follow list order: the first product gets 10001, the second 10002, and so on,
     * so a returned code maps back to one row.
     */
    static final int FIRST_REQUEST_CODE = 10001;

    BillingClient billingClient;
    View loadingView;
    TrailPurchaseHelper productHelper;
    boolean purchaseStarted;
    String selectedSku;
    int selectedRequestCode;
    boolean couponAccepted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.main_purchase);
        loadingView = findViewById(AppResources.IdRes.purchase_loading);
        productHelper = new TrailPurchaseHelper(this);

        String selectionId = getIntent().getStringExtra("PURCHASE_SELECTION");
        List<InAppPurchase> products = new ArrayList<>();
        Realm realm = new RealmInstances().openPurchasesRealm(this);
        RealmResults<InAppPurchase> rows = realm.f(InAppPurchase.class).d("selectionId", selectionId).g();
        // At most one row for the selected trail is taken, and it goes first, so it gets
        // FIRST_REQUEST_CODE.
        if (rows.size() > 0) {
            products.add(realm.b(rows.get(0)));
        }
        realm.close();
        List<InAppPurchase> bundles = productHelper.getBundlePurchases(selectionId);
        // A null bundle list is treated as no bundles.
        if (bundles != null) {
            products.addAll(bundles);
        }

        List<String> skus = new ArrayList<>();
        List<Integer> requestCodes = new ArrayList<>();
        // skus and requestCodes stay parallel to products: index i of each refers to the same row.
        for (int i = 0; i < products.size(); i++) {
            skus.add(products.get(i).getProductId());
            requestCodes.add(FIRST_REQUEST_CODE + i);
        }
        billingClient = new BillingClient(this, StringScrambler.encode(Credentials.key));
        // The consume flag decides whether BillingClient consumes owned products after an
        // inventory query; the listener gets the products with their skus and request codes.
        billingClient.startSetup(new UnitPreferences(this).refreshOwnerAndCheckConsume(),
                new BillingSetupListener(this, skus, products, requestCodes));
    }

    void onBillingUnavailable() {
        // Hides the loading view; the dialog's button only dismisses it, so the screen stays open.
        loadingView.setVisibility(View.GONE);
        new AlertDialog.Builder(this)
                .setTitle("Store unavailable")
                .setMessage("Purchases cannot be made right now. Please try again later.")
                .setPositiveButton("Ok", null)
                .show();
    }

    /** Stores the coupon grant that TrailPurchaseHelper.redeemCoupon reads, then leaves. */
    void unlockWithCoupon(String selectionId) {
        // The key uses the selectionId exactly as given plus "_coupon"; unlike the purchase flags
        // it is not lower-cased.
        mainPrefs().edit().putBoolean(selectionId + "_coupon", true).apply();
        setResult(RESULT_UNLOCKED);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes, or ones that arrive with no purchase started, are
        // ignored. The flag is cleared before the outcome is checked, so a cancelled flow also
        // ends the pending state.
        if (!purchaseStarted || requestCode != selectedRequestCode) return;
        purchaseStarted = false;
        // Without data there is no selection id, so nothing is recorded and the screen stays open.
        if (resultCode == RESULT_OK && data != null) {
            // The purchase flags that TrailPurchaseHelper.isPurchased reads, for the row and, for a
            // bundle, for each trail it holds.
            String selectionId = data.getStringExtra("selection_id").toLowerCase();
            SharedPreferences.Editor editor = mainPrefs().edit();
            editor.putBoolean(selectionId + "_purchased", true);
            // Contents are looked up with the id as returned, but each key is lower-cased: bundle
            // "Bundle1" holding "TrailA" gives "traila_purchased_bundle_bundle1".
            List<String> contents = productHelper.getPurchasedProducts(data.getStringExtra("selection_id"));
            if (contents != null) {
                for (String child : contents) {
                    editor.putBoolean(child.toLowerCase() + "_purchased_bundle_" + selectionId, true);
                }
            }
            editor.apply();
            setResult(RESULT_UNLOCKED);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards against a destroy that comes before onCreate created the client.
        if (billingClient != null) {
            billingClient.dispose();
        }
    }

    private SharedPreferences mainPrefs() {
        return getSharedPreferences(getString(AppResources.StringResources.prefs), MODE_PRIVATE);
    }
}
