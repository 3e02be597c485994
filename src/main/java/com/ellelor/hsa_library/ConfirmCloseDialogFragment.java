/*
 * Asks the user whether to close the app, offering a close button and a keep-open button. onAttach
 * stores the host activity as the NoticeDialogListener. onCreateDialog wires the two buttons to
 * CloseAppPositiveListener and KeepOpenListener, which read that stored listener when clicked. The
 * close button reports onDialogNegativeClick, and the keep-open button reports
 * onDialogPositiveClick.
 */
package com.ellelor.hsa_library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

public class ConfirmCloseDialogFragment extends android.support.v4.app.DialogFragment {

    public interface NoticeDialogListener {
        void onDialogPositiveClick(android.support.v4.app.DialogFragment dialog);
        void onDialogNegativeClick(android.support.v4.app.DialogFragment dialog);
    }

    NoticeDialogListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(AppResources.StringResources.close_app_question)
                .setPositiveButton(AppResources.StringResources.close, new CloseAppPositiveListener(this))
                .setNegativeButton(AppResources.StringResources.keep_open, new KeepOpenListener(this));

        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host activity that does not implement the interface fails here at attach time,
            // with its name in the message, rather than later at a button click.
            listener = (NoticeDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement NoticeDialogListener");
        }
    }
}
