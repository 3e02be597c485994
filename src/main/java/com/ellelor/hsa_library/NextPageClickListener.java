/*
 * Advances the trail detail photo pager by one page, showing the previous button and hiding the
 * next button on the last photo.
 */
package com.ellelor.hsa_library;

import android.view.View;

class NextPageClickListener implements View.OnClickListener {
    final TrailDetailFragment screen;

    NextPageClickListener(TrailDetailFragment parent) {
        screen = parent;
    }

    @Override
    public void onClick(View v) {
        screen.pendingCount++;

        screen.previousButton.setVisibility(View.VISIBLE);
        if (screen.pendingCount == screen.photoCount - 1)
            screen.nextButton.setVisibility(View.GONE);
        if (screen.pendingCount < screen.photoCount - 1)
            screen.nextButton.setVisibility(View.VISIBLE);

        int scrollPanelWidth = screen.photoPager.getWidth();
        // Pages are one pager width apart: with width 1080 and pendingCount 2, the pager scrolls
        // to x 2160.
        int scrollPos = scrollPanelWidth * screen.pendingCount;
        screen.photoPager.smoothScrollTo(scrollPos, 0);
    }
}
