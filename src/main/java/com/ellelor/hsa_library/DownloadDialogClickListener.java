package com.ellelor.hsa_library;

import android.content.DialogInterface;

/**
 * Keeps the RouteMapFragment.LoadMapTask for its dialog; onClick does nothing for any button.
 */
class DownloadDialogClickListener implements DialogInterface.OnClickListener{
  final RouteMapFragment.LoadMapTask dialog;
  DownloadDialogClickListener(RouteMapFragment.LoadMapTask loadMapTask) {
    this.dialog = loadMapTask;
  }
  @Override
  public void onClick(DialogInterface dialogInterface, int which) {
  }
}
