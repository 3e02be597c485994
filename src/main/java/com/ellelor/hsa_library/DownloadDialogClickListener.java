package com.ellelor.hsa_library;

import android.content.DialogInterface;

/**
 * Keeps the MapDownloader.LoadMapTask for its dialog; onClick does nothing for any button.
 */
class DownloadDialogClickListener implements DialogInterface.OnClickListener{
  final MapDownloader.LoadMapTask dialog;
  DownloadDialogClickListener(MapDownloader.LoadMapTask loadMapTask) {
    this.dialog = loadMapTask;
  }
  @Override
  public void onClick(DialogInterface dialogInterface, int which) {
  }
}
