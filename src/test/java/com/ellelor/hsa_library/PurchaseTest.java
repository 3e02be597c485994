/*
 * Goes through trail purchases with InAppBillingStore seeded before each test and a local REST
 * backend holding the coupon codes, and then reads the unlock state through TrailPurchaseHelper.
 * The UI is driven by visible text: click looks in the showing dialogs first and then in the top
 * activity, climbs to a clickable ancestor and turns a list row into an item click. openLakeLoop
 * is the shared start; each test adds its own store state or coupon reset before calling it.
 * waitFor returns quietly on timeout, so a missing text shows up at the next click as an
 * AssertionError that lists the texts on screen.
 */
package com.ellelor.hsa_library;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingStore;
import com.ellelor.hsa_library.purchase.MainPurchaseActivity;
import com.ellelor.hsa_library.utils.TrailPurchaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/** Purchases through the selector's list and the purchase screen, with the unpaid store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    static final String PKG = "com.ellelor.hsa_library.";
    final Host host = new Host();

    @Before
    public void emptyStore() {
        // Clearing first stops products and purchases from an earlier test reaching this one;
        // prices are in micros, so 2990000 is $2.99.
        InAppBillingStore.clear();
        InAppBillingStore.addProduct(PKG + "ne02lakeloop", "$2.99", 2990000, "USD", "Lake Loop", "A lake loop");
        InAppBillingStore.addProduct(PKG + "ne03notchbundle", "$3.99", 3990000, "USD", "Bundle", "Both trails");
    }

    /**
     * Starts the app, agrees to the terms, waits for the selector's trails and opens Lake Loop's
     * purchase screen with the Intent the selector sends for an unpaid trail.
     */
    void openLakeLoop() throws Exception {
        host.launch();
        // Waits up to 10 s for the terms and 15 s for the trail list.
        waitFor("Agree", 10000);
        click("Agree");
        waitFor("Lake Loop", 15000);
        Intent intent = new Intent(host.top(), MainPurchaseActivity.class)
                .putExtra("PURCHASE_SELECTION", "NE02LakeLoop").putExtra("CAME_FROM", "list")
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 2000, with the extras and the CLEAR_TOP flag the selector uses for an
        // unpaid trail.
        host.top().startActivityForResult(intent, 2000);
        host.run(1000);
    }

    @Test
    public void paidTrailStaysLockedWhenThePurchaseIsNotPaid() throws Exception {
        openLakeLoop();
        assertTrue(host.top() instanceof MainPurchaseActivity);
        assertTrue(host.texts().contains("$2.99"));
        // With no purchase recorded in the store, the purchase is reported as not paid and the
        // trail must stay locked.
        click("$2.99");
        host.run(1000);
        assertTrue(host.texts().contains("The purchase was not paid."));
        click("Ok");
        host.run(500);
        assertTrue(host.top() instanceof MainPurchaseActivity);
        assertFalse(helper().isUnlocked("NE02LakeLoop"));
    }

    @Test
    public void couponUnlocksTheTrailAndABadCodeIsRefused() throws Exception {
        // The seeded LAKE2024 code may be marked used from an earlier run, so it is reset first to
        // keep the test repeatable.
        resetCoupon();
        openLakeLoop();
        enterCoupon("NOSUCH99");
        assertTrue(host.texts().contains("No such coupon"));
        click("Ok");
        // The padded lower-case form must be accepted as the seeded LAKE2024.
        enterCoupon(" lake2024 ");
        assertTrue(host.texts().contains("Success"));
        click("Ok");
        host.run(1000);
        assertFalse(host.top() instanceof MainPurchaseActivity);
        assertTrue(helper().isUnlocked("NE02LakeLoop"));
    }

    @Test
    public void ownedTrailOpensAndItsCreditUnlocksTheBundle() throws Exception {
        // The bundle is added again at $3.29, 3290000 micros, and Lake Loop is recorded as owned
        // by the app's package.
        InAppBillingStore.addProduct(PKG + "ne03notchbundle", "$3.29", 3290000, "USD", "Bundle", "Both trails");
        InAppBillingStore.addPurchase("com.ellelor.hsa_library", PKG + "ne02lakeloop");
        openLakeLoop();
        // The owned trail's row in the list is disabled.
        assertFalse(((View) find(host.top().getWindow().getDecorView(), "Lake Loop").getParent()).isEnabled());
        assertTrue(helper().isPurchased("NE02LakeLoop"));
        assertTrue(helper().isUnlocked("NE03NotchBundle"));
    }

    void waitFor(String text, long millis) throws Exception {
        // Steps of 250 ms, so 10000 ms allows at most 40 runs.
        for (long waited = 0; !host.texts().contains(text) && waited < millis; waited += 250) {
            host.run(250);
        }
    }

    void enterCoupon(String code) throws Exception {
        // A long click on the price row's parent opens the coupon dialog, whose first EditText,
        // found depth-first, takes the code.
        View row = find(host.top().getWindow().getDecorView(), "$2.99");
        ((View) row.getParent()).performLongClick();
        host.run(200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = (EditText) findType(dialog.getWindow().getDecorView(), EditText.class);
        input.setText(code);
        click("Ok");
        // Leaves time for the backend round trip and the result dialog.
        host.run(2500);
    }

    TrailPurchaseHelper helper() {
        return new TrailPurchaseHelper(RuntimeEnvironment.getApplication());
    }

    /** Puts the seeded coupon back to unused on the local backend. */
    static void resetCoupon() throws Exception {
        String where = URLEncoder.encode("{\"redemption_code\":\"LAKE2024\"}", "UTF-8");
        String found = request("GET", "/classes/AndroidCodes?where=" + where, null);
        // (?s) lets .* span newlines, and the greedy leading .* makes the last objectId win when
        // the response holds several.
        String id = found.replaceAll("(?s).*\"objectId\":\"([^\"]+)\".*", "$1");
        // Sets the code back to unused with a use count of zero.
        request("PUT", "/classes/AndroidCodes/" + id, "{\"used\":false,\"num_times_used\":0}");
    }

    /** A REST call to the local backend with its master key, as its operator would make it. */
    static String request(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Parse-Application-Id", "hsa-local");
        c.setRequestProperty("X-Parse-Master-Key", "hsa-local-master");
        // Only requests with a body send one; the GET sends none.
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter reads the whole response as one token; an empty body makes next
            // throw NoSuchElementException.
            return in.useDelimiter("\\A").next();
        }
    }

    /** Taps the view showing the text, in a showing dialog first, as a finger would. */
    void click(String text) {
        View view = null;
        // Dialogs are searched first so that a dialog button wins over the same text behind it;
        // the null check keeps the first match found.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && view == null) view = find(d.getWindow().getDecorView(), text);
        }
        if (view == null) view = find(host.top().getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no view shows " + text + " in " + host.texts());
        // Climbs to the nearest clickable ancestor, but stops below an AdapterView so that list
        // rows get item clicks.
        while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        // A list row without its own listener is clicked through the list, with its position and
        // item id.
        if (view.getParent() instanceof AdapterView && !view.hasOnClickListeners()) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
    }

    static View find(View v, String text) {
        // INVISIBLE and GONE subtrees are skipped whole, and the match is exact, so "$2.99" does
        // not match "$2.99/mo".
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static View findType(View v, Class<?> type) {
        // Unlike find, this does not check visibility.
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findType(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
