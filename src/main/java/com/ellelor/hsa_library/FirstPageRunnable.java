package com.ellelor.hsa_library;

/**
 * Posted to the main screen's pager to page it back to the map after a delay.
 */
class FirstPageRunnable implements Runnable {
    final CustomViewPager viewPager;

    FirstPageRunnable(CustomViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void run() {
        // Page 0 is the map page of the main screen.
        viewPager.setCurrentItem(0);
    }
}
