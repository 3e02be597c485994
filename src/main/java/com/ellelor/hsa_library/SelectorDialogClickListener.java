/*
 * Shows the selector dialog for the current pager page: the map selector on page 0 and the list
 * selector on page 1.
 */
package com.ellelor.hsa_library;

import android.view.View;

class SelectorDialogClickListener implements View.OnClickListener {
    final SelectorActivity activity;

    SelectorDialogClickListener(SelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int pos = activity.viewPager.getCurrentItem();
        android.support.v4.app.FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        android.support.v4.app.Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("dialog");
        // Any existing "dialog" fragment is removed so the new one replaces it, and the back-stack
        // entry lets Back undo the transaction.
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack((String) null);

        // On any other page the transaction is never committed, so nothing changes.
        if (pos == 0) {
            DialogFactory.newInstance("map_selector").show(ft, "dialog");
        } else if (pos == 1) {
            DialogFactory.newInstance("list_selector").show(ft, "dialog");
        }
    }
}
