/*
 * Handles the update-check button. When the host's trailData reports a connection, it asks
 * bundleRequestListener to check for updates. Every click then shows one short toast, either the
 * checking message or the no-connection message.
 */
package com.ellelor.hsa_library;

import android.view.View;
import android.widget.Toast;

class UpdateCheckClickListener implements View.OnClickListener {
    final TrailSelectorFragment fragment;

    UpdateCheckClickListener(TrailSelectorFragment trailSelectorFragment) {
        fragment = trailSelectorFragment;
    }

    @Override
    public void onClick(View v) {
        boolean isOnline = fragment.trailData.isOnline();
        String toastText = fragment.B().getString(AppResources.StringResources.checking_for_updates_ellipses);
        // The checking text is the default and is replaced only in the offline branch.
        if (isOnline) {
            fragment.bundleRequestListener.checkForUpdates(fragment.g());
        } else {
            toastText = fragment.B().getString(AppResources.StringResources.no_internet_detected_cannot_check_for_updates);
        }
        Toast toast = Toast.makeText(fragment.g(), toastText, Toast.LENGTH_SHORT);
        toast.show();
    }
}
