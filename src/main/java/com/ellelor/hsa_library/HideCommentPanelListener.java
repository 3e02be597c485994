/*
 * Closes the comment editor on a TrailDetailFragment by reversing CommentClickListener's changes:
 * the add button returns, and the input, confirm and cancel buttons are hidden.
 */
package com.ellelor.hsa_library;

import android.view.View;

class HideCommentPanelListener implements View.OnClickListener {
    final TrailDetailFragment holder;

    HideCommentPanelListener(TrailDetailFragment holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        holder.addCommentButton.setVisibility(View.VISIBLE);
        holder.confirmButton.setVisibility(View.GONE);
        holder.cancelButton.setVisibility(View.GONE);
        holder.commentInput.setVisibility(View.GONE);
    }
}
