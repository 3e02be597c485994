package com.ellelor.hsa_library;

import android.content.DialogInterface;

/**
 * OK on the map download screen's "connection lost" alert: closes the alert.
 */
class ConnectionLostOkListener implements DialogInterface.OnClickListener {
    final TileLoader loader;

    ConnectionLostOkListener(TileLoader tileLoader) {
        this.loader = tileLoader;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the alert closes; the download screen and its loader stay as they are.
        dialog.dismiss();
    }
}
