package com.ellelor.hsa_library;

import android.view.View;
import android.widget.Button;

import com.ellelor.hsa_library.utils.TrailPurchaseHelper;

/**
 * Start button of the photo download screen: asks before deleting stored photos, asks first when
 * there is no Wi-Fi or no connection (ConfirmDialog tag "1"), else starts the download.
 */
class DownloadPhotosClickListener implements View.OnClickListener {
    final PhotoLoader loader;
    final TrailPurchaseHelper helper;

    DownloadPhotosClickListener(PhotoLoader photoLoader, TrailPurchaseHelper trailPurchaseHelper) {
        this.loader = photoLoader;
        this.helper = trailPurchaseHelper;
    }

    @Override
    public void onClick(View v) {
        // The mode is read from the button label, so the label must equal the delete_photos text
        // exactly.
        if (((Button) v).getText().equals(loader.getString(AppResources.StringRes.delete_photos))) {
            loader.confirmDelete();
        } else if (!helper.isWifiConnected() || !helper.isOnline()) {
            new ConfirmDialog().show(loader.getSupportFragmentManager(), "1");
        } else {
            // An AsyncTask runs only once, so each download needs a new one.
            loader.downloadTask = loader.new DownloadTask();
            loader.downloadTask.execute(0);
        }
    }
}
