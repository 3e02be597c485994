package com.ellelor.hsa_library;

import android.app.AlertDialog;
import android.view.View;

import com.ellelor.hsa_library.utils.TrailPurchaseHelper;

/**
 * Start button of the map download screen: deletes the stored maps after a confirmation, goes back
 * to the map once they are installed, or starts the download.
 */
class MapDownloadButtonListener implements View.OnClickListener {
    final TileLoader activity;

    MapDownloadButtonListener(TileLoader tileLoader) {
        this.activity = tileLoader;
    }

    @Override
    public void onClick(View v) {
        // The mode comes from the button label, so labels must equal these string resources
        // exactly.
        CharSequence action = activity.startButton.getText();
        if (action.equals(activity.getString(R.string.delete_maps))) {
            // The folder name is the app suffix plus _maps; for example, a suffix abc gives
            // abc_maps.
            String mapFolder = new TrailPurchaseHelper(activity).getAppSuffix() + "_maps";
            // Not cancelable, so the user must pick yes or cancel.
            new AlertDialog.Builder(activity).setMessage(R.string.are_you_sure_you_want_to_delete_the_maps)
                    .setCancelable(false)
                    .setPositiveButton(R.string.yes, new MapDownloadConfirmListener(this, mapFolder))
                    .setNegativeButton(R.string.cancel, new NoOpDialogListener(this)).show();
        } else if (action.equals(activity.getString(R.string.back_to_map))) {
            activity.cancelAndFinish();
        } else {
            // Any other label starts the download.
            activity.startDownload();
        }
    }
}
