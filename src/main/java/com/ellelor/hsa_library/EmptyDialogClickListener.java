package com.ellelor.hsa_library;

import android.content.DialogInterface;

/**
 * Cancel on the delete-photos question: does nothing, the dialog closes itself.
 */
class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    final PhotoLoader loader;

    EmptyDialogClickListener(PhotoLoader photoLoader) {
        this.loader = photoLoader;
    }

    /**
     * No files are touched, and the photo screen stays as it was.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
