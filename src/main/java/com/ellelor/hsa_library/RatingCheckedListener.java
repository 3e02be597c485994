/*
 * Turns off future rating requests as soon as the dialog's checkbox changes, whether it is ticked
 * or unticked, by saving request_rating as false.
 */
package com.ellelor.hsa_library;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

class RatingCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final MainActivity activity;

    RatingCheckedListener(MainActivity parent) {
        activity = parent;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        String PREFS_NAME = activity.getString(AppResources.StringRes.prefs);
        SharedPreferences settings =
                activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("request_rating", false);
        // commit writes synchronously, so the flag is stored before this handler returns.
        editor.commit();
    }
}
