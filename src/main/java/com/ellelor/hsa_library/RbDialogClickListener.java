/*
 * Handles a dialog button click: it holds a ParseSignUpCallback and its onClick does nothing, so
 * the click only dismisses the dialog as Android does by default.
 */
package com.ellelor.hsa_library;

import android.content.DialogInterface;

class RbDialogClickListener implements DialogInterface.OnClickListener {
        final ParseSignUpCallback dialog;

        RbDialogClickListener(ParseSignUpCallback reviewBeforeDialog) {
            dialog = reviewBeforeDialog;
        }

        @Override
        public void onClick(DialogInterface dialog, int id) {
            //do nothing
        }
    }
