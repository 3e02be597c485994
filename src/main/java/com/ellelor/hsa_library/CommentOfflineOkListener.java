/*
 * OK-button handler for the offline-comment notice; pressing it makes the trail detail fragment
 * behind the submitting listener reload its comments.
 */
package com.ellelor.hsa_library;

import android.content.DialogInterface;

class CommentOfflineOkListener implements DialogInterface.OnClickListener {
    final CommentSubmitListener owner;

    CommentOfflineOkListener(CommentSubmitListener commentSubmitListener) {
        owner = commentSubmitListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        owner.owner.loadComments();
    }
}
