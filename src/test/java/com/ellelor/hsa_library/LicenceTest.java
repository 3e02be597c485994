/*
 * Runs the build under the mcc999 resource qualifier, where the licence check answers with a
 * refusal. One test launches the app, waits for the licence error dialog, confirms it, and expects
 * the main activity to finish. The other opens VerifierActivity directly and reads the result it
 * sets before finishing.
 */
package com.ellelor.hsa_library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.ellelor.hsa_library.verifier.VerifierActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The flavour without in-app products (mcc999 resources): the licence server stand-in refuses. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc999")
public class LicenceTest {

    @Test
    public void refusedLicenceShowsTheErrorAndClosesTheApp() throws Exception {
        Host host = new Host();
        Activity main = host.launch();
        // Up to 40 turns of at least 250 ms, about ten seconds, until the refusal text shows.
        for (int i = 0; i < 40 && !host.texts().contains("Your app purchase cannot be verified"); i++) {
            host.run(250);
        }
        assertTrue(host.texts().contains("App license error"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the error is the only way out of the dialog that this test checks, and it
        // must finish the main screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(100);
        assertTrue(main.isFinishing());
    }

    @Test
    public void verifierReportsUnlicensed() throws Exception {
        Host host = new Host();
        Intent request = new Intent().setClassName(RuntimeEnvironment.getApplication(), VerifierActivity.class.getName());
        // Opened without a request, so Host uses request code -1 and hands no result back. The
        // result is read straight from the verifier's shadow.
        Activity verifier = host.open(request);
        host.run(300);
        assertTrue(verifier.isFinishing());
        Intent result = shadowOf(verifier).getResultIntent();
        // RESULT_OK even for a refusal: the outcome is carried in the result Intent's extras, not
        // in the result code.
        assertEquals(Activity.RESULT_OK, shadowOf(verifier).getResultCode());
        assertTrue(result.getBooleanExtra("isError", false));
        assertFalse(result.getBooleanExtra("isPurchased", false));
        assertEquals("com.ellelor.hsa_library", result.getStringExtra("packageName"));
    }
}
