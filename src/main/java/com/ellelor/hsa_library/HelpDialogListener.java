/*
 * Opens a help dialog from a button of an earlier dialog, showing a TermsLinkView in the light
 * AppCompat alert theme. Its OK button is wired to HelpDialogOkListener, which reads this
 * listener's activity and context fields when pressed.
 */
package com.ellelor.hsa_library;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

class HelpDialogListener implements DialogInterface.OnClickListener {
    final SelectorActivity activity;
    final Context context;

    HelpDialogListener(SelectorActivity selectorActivity, Context context) {
        this.activity = selectorActivity;
        this.context = context;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(context, AppResources.StyleRes.Theme_AppCompat_Light_Dialog_Alert);
        TermsLinkView view = new TermsLinkView(context, 2);
        builder.setView(view)
                .setNegativeButton(AppResources.StringRes.ok, new HelpDialogOkListener(this));
        builder.show();
    }
}
