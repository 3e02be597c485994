/*
 * Cancelling the download dialog puts up a yes/no question whose two buttons both call back into
 * this same object. The click handler then either reopens the loader's progress dialog or stops
 * the task, drops the dialog and runs the task's end step with the cancel code itself.
 */
package com.ellelor.hsa_library;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Runs when the photo download dialog is cancelled and asks first: yes stops the download, no
 * shows the progress dialog again.
 */
class CancelDownloadPrompt2 implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
    final PhotoLoader.DownloadTask task;

    CancelDownloadPrompt2(PhotoLoader.DownloadTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The question cannot be dismissed with back, so one of the two buttons always decides.
        new AlertDialog.Builder(task.loader)
            .setMessage(AppResources.StringResources.cancel_download_question)
            .setCancelable(false)
            .setPositiveButton(AppResources.StringResources.yes, this)
            .setNegativeButton(AppResources.StringResources.no, this).show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The cancel already closed the progress dialog, so a "no" has to show it again.
        if (which != DialogInterface.BUTTON_POSITIVE) {
            if (task.loader.progressDialog != null) task.loader.progressDialog.show();
            return;
        }
        task.cancel(true);
        if (task.loader.progressDialog != null) {
            task.loader.progressDialog.dismiss();
            // Clearing the reference makes the null checks here skip the dialog afterwards.
            task.loader.progressDialog = null;
        }
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the end step is
        // called directly.
        task.onPostExecute(4); // ACTION_CANCEL
    }
}
