/*
 * OK-button handler for the posted-comment confirmation; pressing it reaches through the submit
 * listener to its trail detail fragment and reloads the comments.
 */
package com.ellelor.hsa_library;

import android.content.DialogInterface;

class CommentPostedOkListener implements DialogInterface.OnClickListener {
    final CommentSubmitListener owner;

    CommentPostedOkListener(CommentSubmitListener commentSubmitListener) {
        owner = commentSubmitListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        owner.owner.loadComments();
    }
}
