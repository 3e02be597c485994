/*
 * Positive button of the sign-in prompt: it launches the ParseAccount activity from the detail
 * fragment, reached through the owning CommentClickListener.
 */
package com.ellelor.hsa_library;

import android.content.DialogInterface;
import android.content.Intent;

class OpenAccountClickListener implements DialogInterface.OnClickListener {
    final CommentClickListener fragment;

    OpenAccountClickListener(CommentClickListener fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.setClass(fragment.fragment.getActivity(), ParseAccount.class);
        fragment.fragment.startActivity(intent);
    }
}
