/*
 * Builds a one-button help alert from a key passed in the fragment arguments. The key is turned
 * into a string resource name that is looked up by name at dialog creation.
 */
package com.ellelor.hsa_library;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

/**
 * Help dialogs: each key names the string "help_<key>" that the dialog shows.
 */
public class DialogFactory extends android.support.v4.app.DialogFragment {
    private static final String KEY = "key";

    public static android.support.v4.app.DialogFragment newInstance(String key) {
        DialogFactory dialog = new DialogFactory();
        Bundle args = new Bundle();
        // The key lives in the arguments so it is still there when the framework recreates the
        // fragment.
        args.putString(KEY, key);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String key = getArguments().getString(KEY);
        // For example, key "map_page" looks up the string resource "help_map_page" in the app's
        // own package.
        int message = getResources().getIdentifier("help_" + key, "string", getActivity().getPackageName());
        return new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(AppResources.StringRes.ok, null)
                .create();
    }
}
