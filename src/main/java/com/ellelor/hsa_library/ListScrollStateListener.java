package com.ellelor.hsa_library;

import android.view.View;
import android.widget.AbsListView;

/**
 * Keeps the guide list's scroll state in the fragment whenever a scroll comes to rest, so a reload
 * of the list puts it back where the user left it.
 */
class ListScrollStateListener implements AbsListView.OnScrollListener {
    final WaypointListFragment fragment;

    ListScrollStateListener(WaypointListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Saving only at rest avoids a write on every scroll frame.
        if (scrollState != SCROLL_STATE_IDLE) return;
        fragment.listState = view.onSaveInstanceState();
        fragment.listPosition = view.getFirstVisiblePosition();
        // getChildAt(0) is null when no rows are shown, and the offset then falls back to 0.
        View first = view.getChildAt(0);
        fragment.itemPosition = first == null ? 0 : first.getTop();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
