/*
 * Dialog click listener whose onClick is empty. It keeps a reference to its owner but never reads
 * it.
 */
package com.ellelor.hsa_library;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener {
    final MapDownloadButtonListener owner;
    NoOpDialogListener(MapDownloadButtonListener o)
    {
        this.owner = o;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        //NO OP
    }
}
