package com.ellelor.hsa_library;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

class RatingDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    RatingDialogListener(MainActivity parent) {
        activity = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String PREFS_NAME = activity.getString(AppResources.StringRes.prefs);
        SharedPreferences settings =
                activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("request_rating", false);
        // The flag is saved before the store is launched, so it is kept even if the launch fails.
        editor.commit();

        String packageName = activity.getPackageName();
        Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + packageName));
        // NO_HISTORY keeps the store activity off the back stack once the user leaves it.
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        activity.startActivity(marketIntent);
    }
}
