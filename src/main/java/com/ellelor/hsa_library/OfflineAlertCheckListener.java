/*
 * Records in the named preferences file that the offline alert should no longer appear, each time
 * its checkbox changes.
 */
package com.ellelor.hsa_library;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

class OfflineAlertCheckListener implements CompoundButton.OnCheckedChangeListener {
    final CommentSubmitListener fragment;
    final String prefsName;

    OfflineAlertCheckListener(CommentSubmitListener fragment, String prefsName) {
        this.fragment = fragment;
        this.prefsName = prefsName;
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences sharedPrefs = fragment.owner.getActivity().getSharedPreferences(
                prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
        // Either check state stores false, and commit writes synchronously before the listener
        // returns.
        sharedPrefsEditor.putBoolean("show_offlinealert", false);
        sharedPrefsEditor.commit();
    }


}
