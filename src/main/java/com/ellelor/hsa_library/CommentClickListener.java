/*
 * Handles the add-comment tap on a TrailDetailFragment. It copies the current Parse user's id and
 * name into the fragment, then either opens the comment editor or, with nobody signed in, shows a
 * non-cancelable prompt to create an account or log in. The editor path scrolls the detail view to
 * the bottom, shows and focuses the input at full display width, and swaps the add button for the
 * confirm and cancel buttons; HideCommentPanelListener undoes these changes.
 */
package com.ellelor.hsa_library;

import android.app.AlertDialog;
import android.view.Display;
import android.view.View;
import android.widget.ScrollView;

import com.parse.ParseUser;

class CommentClickListener implements View.OnClickListener {
    final TrailDetailFragment fragment;

    CommentClickListener(TrailDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        ParseUser currentUser = ParseUser.getCurrentUser();

        if (currentUser != null) {
            fragment.writerId = currentUser.getObjectId();
            fragment.writerName = currentUser.getUsername();
        } else {
            // Both fields are reset so that the check below reflects the user at this tap, not a
            // writer left over from an earlier tap.
            fragment.writerId = null;
            fragment.writerName = null;
        }

        if (fragment.writerId != null) {
            ScrollView sv = (ScrollView) fragment.getActivity().findViewById(R.id.detail_vertical_scroll);
            // Posting the scroll defers it until the view's queued work has run, so it reaches the
            // bottom of the current content.
            sv.post(new ScrollToBottomRunnable(this, sv));

            fragment.commentInput.setVisibility(View.VISIBLE);
            fragment.commentInput.requestFocus();

            String hint = fragment.getResources().getString(R.string.add_comment);

            fragment.commentInput.setHint(hint);
            Display display = fragment.getActivity().getWindowManager().getDefaultDisplay();
            @SuppressWarnings("deprecation") int width = display.getWidth();
            fragment.commentInput.getLayoutParams().width = width;
            fragment.addCommentButton.setVisibility(View.GONE);
            fragment.confirmButton.setVisibility(View.VISIBLE);
            fragment.cancelButton.setVisibility(View.VISIBLE);
        } else {
            new AlertDialog.Builder(fragment.getActivity())
                    .setTitle(R.string.create_account_or_log_in)
                    .setMessage(R.string.you_must_have_an_account)
                    .setCancelable(false)
                    .setPositiveButton(R.string.create_account_slash_log_in, new OpenAccountClickListener(this))
                    .setNegativeButton(R.string.cancel, new CancelDialogListener(this))
                    .show();
        }
    }
}
