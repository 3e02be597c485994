/*
 * On a click, replaces whatever is in the trail-info container of the given TrailInfo with a new
 * TrailInfoTextFragment and adds that change to the back stack, so Back returns to the previous
 * fragment.
 */
package com.ellelor.hsa_library;

import android.view.View;

class TrailInfoClickListener implements View.OnClickListener {

    final TrailInfo trailInfo;

    TrailInfoClickListener(TrailInfo trailInfo) {
        this.trailInfo = trailInfo;
    }

    @Override
    public void onClick(View v) {
        TrailInfoTextFragment infoFragment = new TrailInfoTextFragment();
        trailInfo.getSupportFragmentManager().beginTransaction()
                .replace(R.id.t_info_fragment_container, infoFragment)
                .addToBackStack((String) null)
                .commit();
    }
}
