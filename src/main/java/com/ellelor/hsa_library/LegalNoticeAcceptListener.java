/*
 * Accept-button handler for the legal notice. It writes the acceptance flags and terms-of-use
 * version 2 into the app's private prefs, then lets SelectorActivity continue through
 * onLegalAccepted, but only when it was constructed with showAfterAccept true.
 */
package com.ellelor.hsa_library;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

class LegalNoticeAcceptListener implements DialogInterface.OnClickListener {
    final SelectorActivity activity;
    final Context context;
    final boolean showAfterAccept;

    LegalNoticeAcceptListener(
            SelectorActivity selectorActivity, Context context, boolean b) {
        activity = selectorActivity;
        this.context = context;
        showAfterAccept = b;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        String prefsName = context.getString(AppResources.StringRes.prefs);
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.putBoolean("new_legal_notice", true);
        editor.putBoolean("update_notice", true);
        editor.putBoolean("legal_notice", true);
        editor.putInt("tou_version", 2);
        // commit writes synchronously, so the flags are stored before onLegalAccepted runs and
        // reads them.
        editor.commit();
        if (showAfterAccept) activity.onLegalAccepted(context);
    }
}
