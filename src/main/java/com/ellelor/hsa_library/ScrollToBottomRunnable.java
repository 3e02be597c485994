/*
 * Scrolls the given ScrollView to its bottom when run; CommentClickListener posts it so that it
 * runs after the view's queued work.
 */
package com.ellelor.hsa_library;

import android.widget.ScrollView;

class ScrollToBottomRunnable implements Runnable {
    final CommentClickListener fragment;
    final ScrollView scrollView;

    ScrollToBottomRunnable(CommentClickListener fragment, ScrollView scrollView) {
        this.fragment = fragment;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }
}
