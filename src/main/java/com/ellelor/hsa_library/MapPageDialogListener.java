package com.ellelor.hsa_library;

import android.view.View;

/**
 * Shows the help dialog that matches the current page of the main screen. Any earlier "dialog"
 * fragment is removed first so only one is shown.
 */
class MapPageDialogListener implements View.OnClickListener {
    /**
     * Indexed by pager page: 0 map, 1 list, 2 elevation. The pager must have no more pages than
     * entries.
     */
    private static final String[] PAGE_HELP = {"map_page", "list_page", "elevation_page"};
    final MainActivity activity;

    MapPageDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int pos = activity.viewPager.getCurrentItem();
        android.support.v4.app.FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        android.support.v4.app.Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        // Added to the back stack so Back removes the dialog through this transaction.
        ft.addToBackStack((String) null);
        DialogFactory.newInstance(PAGE_HELP[pos]).show(ft, "dialog");
    }
}
