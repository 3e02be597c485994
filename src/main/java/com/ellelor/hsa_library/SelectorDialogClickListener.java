package com.ellelor.hsa_library;

import android.view.View;

/**
 * Shows the selector dialog that matches the current page. Any earlier "dialog" fragment is
 * removed first so only one is shown.
 */
class SelectorDialogClickListener implements View.OnClickListener {
    final SelectorActivity activity;

    SelectorDialogClickListener(SelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int pos = activity.viewPager.getCurrentItem();
        android.support.v4.app.FragmentTransaction ft = activity.k().a();
        android.support.v4.app.Fragment prev = activity.k().a("dialog");
        if (prev != null) {
            ft.d(prev);
        }
        ft.a((String) null);

        // Pages other than 0 and 1 show nothing, yet the removal above still takes effect.
        if (pos == 0) {
            DialogFactory.newInstance("map_selector").a(ft, "dialog");
        } else if (pos == 1) {
            DialogFactory.newInstance("list_selector").a(ft, "dialog");
        }
    }
}
