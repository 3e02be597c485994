/*
 * Dialog fragment shown before a download, choosing its content from the network state at build
 * time. Offline it offers only an OK that reports a negative click; on mobile data it warns about
 * charges and reports a positive or negative click according to the button. The host activity must
 * implement DialogListener, which is checked in onAttach, and the button listeners call back
 * through the stored listener field.
 */
package com.ellelor.hsa_library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.ellelor.hsa_library.utils.TrailPurchaseHelper;

public class ConfirmDialog extends DialogFragment {

    //Activity host interface
    public interface DialogListener {
        void onDialogNegativeClick(DialogFragment dialog);
        void onDialogPositiveClick(DialogFragment dialog);
    }

    /**
     * Set in onAttach and read by the button listeners; it is null before the fragment is
     * attached.
     */
    DialogListener listener;

    //Ensure that parent Activity specifies a listener implementing the DialogListener interface
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails at attach time with a
            // ClassCastException rather than later, on a button press.
            listener = (DialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement NoticeDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        TrailPurchaseHelper helper = new TrailPurchaseHelper(getActivity());
        // Online state is read once when the dialog is built and is not rechecked while it is
        // showing.
        boolean online = helper.isOnline();
        if (!online) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(AppResources.StringRes.no_network_data_service_or_wifi_detected)
                    .setTitle(AppResources.StringRes.download_not_available)
                    .setPositiveButton(AppResources.StringRes.ok, new NoNetworkOkListener(this));
            // Create the AlertDialog object and return it
            return builder.create();
        } else {
            // This branch covers a connection that is online but not over Wi-Fi, such as mobile
            // data.
            if (!helper.isWifiConnected() && online) {
                //Explain that the download may lead to data charges
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(AppResources.StringRes.depending_upon_your_data_plan_this_download_may_result_in_charges)
                        .setTitle(AppResources.StringRes.not_connected_to_wifi)
                        .setPositiveButton(AppResources.StringRes.continuar, new WifiDownloadOkListener(this))
                        .setNegativeButton(AppResources.StringRes.cancel, new WifiDownloadCancelListener(this));
                // Create the AlertDialog object and return it
                return builder.create();
            } else {
                // With Wi-Fi connected there is no warning to give, so no dialog is built here.
                return null;
            }
        }

    }
}
