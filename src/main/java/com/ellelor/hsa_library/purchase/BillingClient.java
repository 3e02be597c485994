package com.ellelor.hsa_library.purchase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.InAppBillingStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's connection to the store's in-app billing: setup, the inventory (listed products and
 * owned purchases) as a PurchaseRegistry, the purchase flow and dispose. Results are delivered on
 * the main thread.
 */
public class BillingClient implements PurchaseOption {

    /**
     * IabResult.isSuccess compares against this code, so a result counts as success only when it
     * carries the store's own OK code.
     */
    public static final int RESULT_OK = InAppBillingStore.RESULT_OK;
    /**
     * Reported when setup is attempted on a client that was already disposed of.
     */
    static final int RESULT_NOT_SET_UP = 6;

    /** Called when setup has finished. */
    public interface SetupFinishedCallback {
        void onSetupFinished(IabResult result);
    }

    /** Called with the inventory once a query or a purchase flow has finished. */
    public interface PurchaseRestoreCallback {
        void onQueryFinished(IabResult result, PurchaseRegistry inventory);
    }

    public static class BillingException extends Exception {
        public BillingException(String message) {
            super(message);
        }
    }

    /**
     * Every result is posted through this handler, so listeners run on the main thread, after the
     * calling method has returned.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    boolean setupDone;
    boolean disposed;
    boolean asyncInProgress;
    boolean consumePurchases;

    /** The store here signs no purchases, so the public key checks nothing. */
    public BillingClient(Context context, String base64PublicKey) {
    }

    /**
     * Connects to the store. When consumePurchases is set, owned products are consumed once an
     * inventory query has reported them, so they can be bought again.
     */
    @Override
    public void startSetup(boolean consumePurchases, SetupFinishedCallback listener) {
        this.consumePurchases = consumePurchases;
        final IabResult result;
        // A disposed client can never be set up again, because dispose sets this flag and nothing
        // clears it.
        if (disposed) {
            result = new IabResult(RESULT_NOT_SET_UP, "Billing client was disposed of.");
        } else {
            setupDone = true;
            result = new IabResult(RESULT_OK, "Setup successful.");
        }
        handler.post(() -> listener.onSetupFinished(result));
    }

    @Override
    public void queryInventoryAsync(boolean querySkuDetails, List<String> skus, List<String> moreSubsSkus,
                                    PurchaseRestoreCallback listener) throws BillingException {
        // Throws before any store call when setup hasn't finished or another operation is running.
        // The flag then stays set until the posted callback clears it.
        startAsyncOperation();
        final PurchaseRegistry inventory = queryInventory(querySkuDetails, skus);
        // Consuming happens after the inventory was built, so the reported inventory still lists
        // these products as owned.
        if (consumePurchases) {
            for (Purchase purchase : inventory.getItems()) {
                InAppBillingStore.consume(purchase.getToken());
            }
        }
        handler.post(() -> {
            endAsyncOperation();
            listener.onQueryFinished(new IabResult(RESULT_OK, "Inventory refresh successful."), inventory);
        });
    }

    /**
     * Buys a product. The result carries the inventory after the flow; on success it holds the
     * product as owned.
     */
    public void launchPurchaseFlow(String sku, PurchaseRestoreCallback listener) throws BillingException {
        startAsyncOperation();
        int response = InAppBillingStore.buy(sku);
        // A product that is already owned counts as a successful purchase.
        final IabResult result = response == InAppBillingStore.RESULT_ITEM_ALREADY_OWNED
                ? new IabResult(RESULT_OK, "Item already owned.")
                : new IabResult(response, response == InAppBillingStore.RESULT_USER_CANCELED
                ? "The purchase was not paid." : "The item is not available.");
        // Read after the buy call so that a successful purchase shows up as owned. No product
        // details are fetched here.
        final PurchaseRegistry inventory = queryInventory(false, null);
        handler.post(() -> {
            endAsyncOperation();
            listener.onQueryFinished(result, inventory);
        });
    }

    /**
     * Both checks run before the flag is set, so a rejected call leaves an operation already in
     * progress untouched.
     */
    private void startAsyncOperation() throws BillingException {
        if (disposed || !setupDone) throw new BillingException("Billing is not set up.");
        if (asyncInProgress) throw new BillingException("Another billing operation is in progress.");
        asyncInProgress = true;
    }

    private PurchaseRegistry queryInventory(boolean querySkuDetails, List<String> skus) {
        PurchaseRegistry inventory = new PurchaseRegistry();
        for (InAppBillingStore.Order order : InAppBillingStore.getPurchases()) {
            inventory.addItem(new Purchase(order.type, order.sku, order.orderId, order.packageName,
                    order.purchaseTime, order.token));
        }
        if (querySkuDetails) {
            // Details are fetched for the owned products plus the requested skus. skus may be
            // null.
            List<String> listed = new ArrayList<>(inventory.getItemIds());
            if (skus != null) listed.addAll(skus);
            for (InAppBillingStore.Product p : InAppBillingStore.getSkuDetails(listed)) {
                // The int holds prices up to 2,147,483,647 micros, which is about 2147.48 in the
                // currency unit.
                inventory.addProduct(new ProductDetails(p.sku, p.type, p.price, (int) p.priceMicros,
                        p.currency, p.title, p.description));
            }
        }
        return inventory;
    }

    public void endAsyncOperation() {
        asyncInProgress = false;
    }

    @Override
    public void dispose() {
        // A callback that was already posted still runs after this.
        setupDone = false;
        disposed = true;
    }
}
