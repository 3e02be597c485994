/*
 * Handles the map-type radio choice. It sets TileLoader.currentMapType to "feet", "meters",
 * "satellite" or "openstreetmap", then refreshes storage and download state. It restores the
 * delete label when "No maps" is chosen, and resizes the progress dialog.
 */
package com.ellelor.hsa_library;

import android.view.View;
import android.widget.RadioGroup;

class MapTypeCheckListener implements RadioGroup.OnCheckedChangeListener{final TileLoader loader;
MapTypeCheckListener(TileLoader tileLoader) { loader=tileLoader;}
@Override
public void onCheckedChanged(RadioGroup group, int checkedId) {
  
  // Marked writable before refreshStorageOptions runs, so that method starts from a writable
  // state.
  loader.storageWritable = true;
  loader.refreshStorageOptions();
  
  if (checkedId == R.id.download_topo_feet) {
    loader.currentMapType = "feet";
  } else if (checkedId == R.id.download_topo_metric) {
    loader.currentMapType = "meters";
  } else if (checkedId == R.id.download_satellite) {
    loader.currentMapType = "satellite";
  } else if (checkedId == R.id.download_openstreetmap) {
    loader.currentMapType = "openstreetmap";
  }
  
  loader.updateDownloadState();
  
  // updateDownloadState may have changed the label, so the delete label is set again when "No
  // maps" is visible and checked.
  if (loader.downloadNoneRadio.getVisibility() == View.VISIBLE && loader.downloadNoneRadio.isChecked()) // "No maps"
  {
    loader.startButton.setText(R.string.delete_maps);
  }
  if(loader.downloadSizeBytes > 0) {
    if( loader.progressDialog == null)
    {
      loader.createProgressDialog();
    }
    // The maximum is in KB; for example, 2,048,000 bytes gives 2000.
    loader.progressDialog.setMax((int) (loader.downloadSizeBytes/1024));
  }
}
}
