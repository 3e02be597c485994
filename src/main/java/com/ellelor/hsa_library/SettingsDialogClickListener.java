/*
 * Handles a dialog button click: it holds a ChartFragment, and its onClick does nothing, leaving
 * Android's standard dismissal as the click's only effect.
 */
package com.ellelor.hsa_library;

import android.content.DialogInterface;

class SettingsDialogClickListener implements DialogInterface.OnClickListener {

        final ChartFragment dialog;

        SettingsDialogClickListener(ChartFragment settingsDialogFragment) {
            dialog = settingsDialogFragment;
        }

        @Override
        public void onClick(DialogInterface dialog, int id) {
            //do nothing
        }
    }
