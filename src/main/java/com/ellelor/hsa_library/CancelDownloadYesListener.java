/*
 * Stops the download behind a CancelDownloadPrompt once the user confirms. It cancels the task,
 * closes and clears the loader's progress dialog, then runs the task's completion step itself with
 * the code 4.
 */
package com.ellelor.hsa_library;

import android.content.DialogInterface;

class CancelDownloadYesListener implements android.content.DialogInterface.OnClickListener {
    final CancelDownloadPrompt owner;

    CancelDownloadYesListener(CancelDownloadPrompt cancelDownloadPrompt) {
        this.owner = cancelDownloadPrompt;
    }

    public void onClick(DialogInterface dialog, int item) {
        owner.task.cancel(true);
        if (owner.task.loader.progressDialog != null) {
            owner.task.loader.progressDialog.dismiss();
            // Clearing the field means the null check above skips the dismiss if this runs a
            // second time.
            owner.task.loader.progressDialog = null;
        }
        owner.task.onPostExecute(4);
    }
}
