/*
 * Hides the photo-download notice on the Details screen. It stores false under show_photodownload_
 * plus the map key in the activity's prefs file, so the choice is kept separately for each map.
 */
package com.ellelor.hsa_library;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;

class PhotoNoticeHideListener implements View.OnClickListener {
    final Details activity;
    final LinearLayout layout;

    PhotoNoticeHideListener(Details details, LinearLayout linearLayout) {
        this.activity = details;
        this.layout = linearLayout;
    }

    @Override
    public void onClick(View theButton) {
        SharedPreferences.Editor editor =
                activity.getSharedPreferences(activity.prefsName, Context.MODE_PRIVATE).edit();
        //Update shared prefs
        editor.putBoolean("show_photodownload_" + AppDefaults.Constants.mapKey, false);
        editor.commit();
        layout.setVisibility(View.GONE);
    }
}
