/*
 * Asks the user whether to stop a map download when its progress dialog is cancelled, using a
 * dialog that cannot itself be cancelled. Yes goes to CancelDownloadYesListener and No to
 * DialogShowListener, and both are given this prompt.
 */
package com.ellelor.hsa_library;

import android.app.AlertDialog;
import android.content.DialogInterface;

class CancelDownloadPrompt implements DialogInterface.OnCancelListener {
    final TileLoader.DownloadMapsTask task;

    CancelDownloadPrompt(TileLoader.DownloadMapsTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The task's loader supplies the context for the question dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(task.loader);
        builder
            .setMessage(AppResources.StringResources.cancel_download_question)
            .setCancelable(false)
            .setPositiveButton(AppResources.StringResources.yes, new CancelDownloadYesListener(this))
            .setNegativeButton(AppResources.StringResources.no, new DialogShowListener(this)).show();
    }
}
