/*
 * Handles a dialog button click by keeping a ParseSignUpCallback and having an empty onClick. The
 * click's only effect is Android's default dismissal.
 */
package com.ellelor.hsa_library;

import android.content.DialogInterface;

class RbDismissClickListener implements DialogInterface.OnClickListener {
        final ParseSignUpCallback callback;

        RbDismissClickListener(ParseSignUpCallback c) {
            callback = c;
        }

        @Override
        public void onClick(DialogInterface dialog, int id) {
        }
    }
