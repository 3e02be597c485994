/*
 * Handles a click by putting a new PermitInfoFragment into the t_info_fragment_container of the
 * TrailInfo activity. The change is added to the back stack, so Back restores the fragment that
 * was there before.
 */
package com.ellelor.hsa_library;

import android.view.View;

class TrailInfoFragmentOpener implements View.OnClickListener {
    final TrailInfo trailInfo;

    TrailInfoFragmentOpener(TrailInfo trailInfo) {
        this.trailInfo = trailInfo;
    }
    @Override
    public void onClick(View v) {
        PermitInfoFragment textFragment = new PermitInfoFragment();
        android.support.v4.app.FragmentTransaction tft = trailInfo.getSupportFragmentManager().beginTransaction();
        tft.replace(AppResources.IdRes.t_info_fragment_container, textFragment);
        tft.addToBackStack((String) null);
        tft.commit();
    }
}
