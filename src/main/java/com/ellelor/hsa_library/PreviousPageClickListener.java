/*
 * Moves the trail detail photo pager back one page. The next button is always shown, and the
 * previous button is hidden once the first photo is reached.
 */
package com.ellelor.hsa_library;

import android.view.View;

class PreviousPageClickListener implements View.OnClickListener {
    final TrailDetailFragment screen;

    PreviousPageClickListener(TrailDetailFragment parent) {
        screen = parent;
    }

    @Override
    public void onClick(View view) {
        screen.nextButton.setVisibility(View.VISIBLE);
        screen.pendingCount--;
        if (screen.pendingCount > 0)
            screen.nextButton.setVisibility(View.VISIBLE);
        if (screen.pendingCount == 0)
            screen.previousButton.setVisibility(View.GONE);
        int scrollPanelWidth = screen.photoPager.getWidth();
        // For example, from pendingCount 1 the count becomes 0, the previous button hides and the
        // pager scrolls to x 0.
        int scrollPos = scrollPanelWidth * screen.pendingCount;
        screen.photoPager.smoothScrollTo(scrollPos, 0);
    }
}
