/*
 * Checks whether the app is owned and returns the answer to its caller as a result Intent. A
 * non-cancelable dialog shows while one of two paths runs, chosen by a boolean resource: a billing
 * inventory query (SetupListener, then InventoryListener, then reportGooglePlayInfo) or a license
 * check through LicenseResultListener. Each path sets a RESULT_OK result carrying the package name
 * and then dismisses the dialog, which finishes the activity through DismissFinisher.
 */
package com.ellelor.hsa_library.verifier;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.ellelor.hsa_library.AppDefaults;
import com.ellelor.hsa_library.AppResources;
import com.ellelor.hsa_library.Credentials;
import com.ellelor.hsa_library.purchase.BillingClient;
import com.ellelor.hsa_library.purchase.Purchase;
import com.ellelor.hsa_library.purchase.PurchaseRegistry;
import com.ellelor.hsa_library.utils.StringScrambler;
import com.ellelor.hsa_library.utils.TrailPurchaseHelper;
import com.ellelor.hsa_library.utils.UnitPreferences;

import java.util.ArrayList;
import java.util.List;

public class VerifierActivity extends Activity {

    private static final String TAG = "VerifierActivity";

    /**
     * These are the extra names in the result Intent, and the caller reads the outcome under them,
     * so renaming any key changes the result contract.
     */
    private static final String KEY_SKU_LIST = "skuList";
    private static final String KEY_TOKEN_LIST = "tokenList";
    private static final String KEY_ORDER_ID_LIST = "orderIdList";
    private static final String KEY_IS_PURCHASED = "isPurchased";
    private static final String KEY_IS_ERROR = "isError";
    private static final String KEY_ERROR_MSG = "errorMsg";
    private static final String KEY_PACKAGE_NAME = "packageName";
    private LicenseCheckerCallback licenseCallback;
    private LicenseChecker licenseChecker;
    private UnitPreferences prefs;
    private TrailPurchaseHelper store;
    /**
     * Package-private so that SetupListener and InventoryListener can query and dispose it. It
     * stays null until queryPurchases runs.
     */
    BillingClient billingHelper;
    private AlertDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(getString(AppResources.StringRes.verifier_title));
		dialog.setMessage("");
        dialog.setIcon(AppResources.DrawableRes.ic_launcher);
		// Back presses and outside touches cannot close the dialog, so only the dismiss calls in
		// the result methods end the activity.
		dialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View dialogLayout = inflater.inflate(AppResources.LayoutRes.verifier_layout, null);
        dialog.setView(dialogLayout);
		dialog.setOnDismissListener(new DismissFinisher(this));
		dialog.show();
        store = new TrailPurchaseHelper(getApplicationContext());
        // Runs before either path starts, and reportGooglePlayInfo later reads selection ids from
        // this same helper.
        store.refreshUserSession();
		// A true in_app_available resource queries the billing inventory, and false runs the
		// license check.
		if (getResources().getBoolean(AppResources.BoolResources.in_app_available)) {
            queryPurchases();
		}
        else {
            startLicenseCheck();
		}
	}


    private void startLicenseCheck() {
        // The policy's stored data is keyed on the constant key bytes, the package name and this
        // device id.
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // android application license verification.
        licenseCallback = new LicenseResultListener();
        String decodedKey = StringScrambler.encode(Credentials.key);
        licenseChecker = new LicenseChecker(this,
                new ServerManagedPolicy(this,
                        new AESObfuscator(
                                AppDefaults.Constants.keyBytes, getPackageName(), deviceId)), decodedKey);
        // The reply arrives asynchronously in LicenseResultListener, which sets the result and
        // dismisses the dialog.
        licenseChecker.checkAccess(licenseCallback);
    }

    private class LicenseResultListener implements LicenseCheckerCallback {

        /**
         * Ignores the response code and reports the app as purchased, with no SKU lists.
         */
        @Override
        public void a(int response) {
            Intent output = new Intent();
            output.putExtra(KEY_PACKAGE_NAME, getPackageName());
            output.putExtra(KEY_IS_PURCHASED, true);
            setResult(RESULT_OK, output);
            dialog.dismiss();
        }

        @Override
        public void b(int reason) {
            showError("ErrorCode: " + reason);
        }

        @Override
        public void c(int reason) {
            showError("Reason: " + reason);
        }
    }

    private void queryPurchases() {
        Log.d(TAG, "getPurchases");
        prefs = new UnitPreferences(this);
        // These ids are what the query asks about. reportGooglePlayInfo later matches the
        // inventory against getLowerCaseSelectionIds, not against this list.
        List skuList = store.getLowerCaseProductIds();
        boolean consume = prefs.refreshOwnerAndCheckConsume();
        String rawKey = StringScrambler.encode(Credentials.key);
        billingHelper = new BillingClient(this, rawKey);
        billingHelper.startSetup(consume, new SetupListener(this, skuList));
    }

    /**
     * Builds three parallel lists, so index i of skuList, tokenList and orderIdList describe the
     * same purchase. For example, selection ids [a, b] with only b in the inventory give [b], [b's
     * token] and [b's order id].
     */
    void reportGooglePlayInfo(PurchaseRegistry inv) {
        ArrayList<String> purchases = new ArrayList<>();
        ArrayList<String> tokens = new ArrayList<>();
        ArrayList<String> orderIds = new ArrayList<>();
        List<String> skus = store.getLowerCaseSelectionIds();
        // A null inventory or id list still returns RESULT_OK, with three empty lists and no error
        // flag.
        if (inv != null && skus != null) for (int i = 0; i < skus.size(); i++) {
            String sku = skus.get(i);
            Log.d(TAG, "getGooglePlayStoreInfo(): purchased sku: " + sku);
            if (inv.hasItem(sku)) {
                purchases.add(sku);
                Purchase item = inv.getItem(sku);
                tokens.add(item.getToken());
                orderIds.add(item.getOrderId());
            }
        }
        Intent output = new Intent();
        output.putExtra(KEY_PACKAGE_NAME, getPackageName());
        output.putStringArrayListExtra(KEY_SKU_LIST, purchases);
        output.putStringArrayListExtra(KEY_TOKEN_LIST, tokens);
        output.putStringArrayListExtra(KEY_ORDER_ID_LIST, orderIds);
        setResult(RESULT_OK, output);
        VerifierActivity.this.dialog.dismiss();
    }

    /**
     * Errors also come back as RESULT_OK, so the caller must check isError rather than the result
     * code. A null message leaves out errorMsg.
     */
    public void showError(String errorString) {
        Intent output = new Intent();
        output.putExtra(KEY_PACKAGE_NAME, getPackageName());
        output.putExtra(KEY_IS_ERROR, true);
        if (errorString != null) output.putExtra(KEY_ERROR_MSG, errorString);
        setResult(RESULT_OK, output);
        VerifierActivity.this.dialog.dismiss();
    }

}
