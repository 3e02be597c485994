/*
 * Reacts to the "all maps" / "no maps" radio choice on a TileLoader. It recomputes sizes, sizes
 * the progress dialog, and sets the start button label and storage-option visibility from the
 * chosen option.
 */
package com.ellelor.hsa_library;

import android.view.View;
import android.widget.RadioGroup;

class MapDownloadCheckListener implements RadioGroup.OnCheckedChangeListener{final TileLoader loader;
MapDownloadCheckListener(TileLoader tileLoader) {
  loader=tileLoader;
}
@Override
public void onCheckedChanged(RadioGroup group, int checkedId) {
  // Must run first, because downloadSizeBytes is read just below.
  loader.initMapSetSizes();
  
  loader.downloadAllRadio.isChecked();
  if(loader.downloadSizeBytes > 0) {
    if( loader.progressDialog == null)
    {
      loader.createProgressDialog();
    }
    // The maximum is in KB; for example, 5,242,880 bytes gives 5120.
    loader.progressDialog.setMax((int) (loader.downloadSizeBytes/1024));
  }
  
  if (checkedId == R.id.download_all_maps) // "All maps"
  {
    // The storage choices are shown only when storage is writable and installation is not already
    // complete.
    if (loader.downloadAllRadio.getText().equals("INSTALLATION COMPLETE")) {
      loader.startButton.setText(R.string.back_to_map);
      loader.storageHeader.setVisibility(View.GONE);
      loader.storageRadioGroup.setVisibility(View.GONE);
    } else {
      loader.startButton.setText(R.string.start_download);
      if (loader.storageWritable) {
        loader.storageHeader.setVisibility(View.VISIBLE);
        loader.storageRadioGroup.setVisibility(View.VISIBLE);
      }
    }
  } else if (checkedId == R.id.download_no_maps) {// "No maps"
    loader.startButton.setText(R.string.delete_maps);
  }
}}
