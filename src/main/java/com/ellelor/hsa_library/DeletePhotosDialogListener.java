/*
 * Removes the photos of the selected trail from the folder stored in preferences, or from the
 * app's files folder when none is stored. Then, if the screen was opened from Details, that
 * waypoint's Details is brought back, and the loader always closes.
 */
package com.ellelor.hsa_library;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.ellelor.hsa_library.utils.TrailPurchaseHelper;

import java.io.File;

/**
 * "Yes" on the delete-photos question: removes this map's photo set, then returns to Details when
 * the screen was opened from there, and closes.
 */
class DeletePhotosDialogListener implements DialogInterface.OnClickListener {
    final PhotoLoader loader;

    DeletePhotosDialogListener(PhotoLoader photoLoader) {
        this.loader = photoLoader;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String path = loader.getSharedPreferences(loader.getString(AppResources.StringRes.prefs), Context.MODE_PRIVATE)
                .getString("PATH_TO_PHOTOS", loader.getFilesDir().toString() + "/");
        // A stored path without a trailing slash would fuse with the folder name. For example,
        // "/sd/x" becomes "/sd/x/", giving "/sd/x/<suffix>_photos/<mapKey>".
        if (!path.endsWith("/")) path += "/";
        File[] files = new File(path + new TrailPurchaseHelper(loader).getAppSuffix() + "_photos/"
                + AppDefaults.Constants.mapKey).listFiles();
        // listFiles returns null when the folder is missing or not a directory, so there is
        // nothing to delete.
        if (files != null) {
            for (File file : files) {
                // Only the folder's entries are removed; the folder itself is kept.
                file.delete();
            }
        }
        if (loader.cameFromDetails) {
            Intent intent = new Intent();
            intent.setClass(loader, Details.class);
            intent.putExtra("waypoint_id", loader.waypointId);
            // CLEAR_TOP reuses a Details already in the back stack and closes the screens above
            // it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            loader.startActivity(intent);
        }
        loader.cancelAndFinish();
    }
}
