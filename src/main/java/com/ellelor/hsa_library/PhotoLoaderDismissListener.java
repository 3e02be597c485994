package com.ellelor.hsa_library;

import android.content.DialogInterface;

/**
 * OK on the photo download screen's "connection lost" alert: closes the alert.
 */
class PhotoLoaderDismissListener implements DialogInterface.OnClickListener {
    final PhotoLoader loader;

    PhotoLoaderDismissListener(PhotoLoader photoLoader) {
        this.loader = photoLoader;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the alert closes. Nothing else is called, so the download screen stays open.
        dialog.dismiss();
    }
}
