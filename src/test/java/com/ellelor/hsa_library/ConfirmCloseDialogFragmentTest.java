package com.ellelor.hsa_library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // Globals and MainActivity, the dialog's host, join with the start issue
public class ConfirmCloseDialogFragmentTest {

    /** Stands in for MainActivity's part: it hosts the dialog and hears the answer. */
    public static class Host extends android.support.v7.app.AppCompatActivity implements ConfirmCloseDialogFragment.NoticeDialogListener {
        DialogFragment closed, keptOpen;
        String closedTag;
        @Override public void onDialogNegativeClick(DialogFragment dialog) { closed = dialog; closedTag = dialog.getTag(); }
        @Override public void onDialogPositiveClick(DialogFragment dialog) { keptOpen = dialog; }
    }

    @Test
    public void shownByTagItsCloseButtonReachesTheHostAndTheDialogGoes() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        ConfirmCloseDialogFragment fragment = new ConfirmCloseDialogFragment();
        fragment.show(host.getSupportFragmentManager(), "1");
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(fragment, host.getSupportFragmentManager().findFragmentByTag("1"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Close app?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(fragment, host.closed);
        assertEquals("1", host.closedTag); // MainActivity reads the dialog id from the tag
        assertNull(host.keptOpen);
        assertFalse(dialog.isShowing());
        assertNull(host.getSupportFragmentManager().findFragmentByTag("1"));
    }
}
