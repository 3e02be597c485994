package com.ellelor.hsa_library;

import android.content.DialogInterface;

/**
 * "No" to the cancel-download question: the download goes on, so its progress dialog, closed by
 * the cancel, is shown again.
 */
class DialogShowListener implements DialogInterface.OnClickListener {
    final CancelDownloadPrompt owner;

    DialogShowListener(CancelDownloadPrompt cancelDownloadPrompt) {
        this.owner = cancelDownloadPrompt;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The progress dialog may already be cleared; only one that still exists is shown again.
        if (owner.task.loader.progressDialog != null) {
            owner.task.loader.progressDialog.show();
        }
    }
}
