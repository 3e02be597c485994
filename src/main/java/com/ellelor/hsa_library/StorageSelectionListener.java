package com.ellelor.hsa_library;

import android.widget.RadioGroup;

/**
 * Storage choice of the map download screen: the maps go under the chosen volume's folder, cut
 * after its last "/" as for the default location.
 */
class StorageSelectionListener implements RadioGroup.OnCheckedChangeListener {
    final TileLoader loader;

    StorageSelectionListener(TileLoader tileLoader) {
        this.loader = tileLoader;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        String location = null;
        // Any other checked id leaves storageBasePath unchanged.
        if (checkedId == R.id.default_storage) {
            location = loader.internalStoragePath;
        } else if (checkedId == R.id.sdcard_storage) {
            location = loader.sdCardPath;
        }
        if (location != null) {
            // Keeps everything up to and including the last "/", e.g. "/a/b/maps" gives "/a/b/".
            loader.storageBasePath = location.substring(0, location.lastIndexOf("/") + 1);
        }
    }
}
