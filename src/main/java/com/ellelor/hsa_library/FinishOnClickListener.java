/*
 * Dialog button handler that finishes the activity held by its ParseSignUpCallback owner,
 * whichever button index is passed.
 */
package com.ellelor.hsa_library;

import android.content.DialogInterface;

class FinishOnClickListener implements android.content.DialogInterface.OnClickListener {
    final ParseSignUpCallback owner;

    FinishOnClickListener(ParseSignUpCallback owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int item) {
        owner.activity.finish();
    }
}
