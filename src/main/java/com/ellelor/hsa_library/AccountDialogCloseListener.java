/*
 * Dialog click listener that stores the ParseAccount passed to its constructor; its onClick does
 * nothing for any button.
 */
package com.ellelor.hsa_library;

import android.content.DialogInterface;

class AccountDialogCloseListener implements DialogInterface.OnClickListener{
  final ParseAccount account;
  AccountDialogCloseListener(ParseAccount account) {
    this.account = account;
  }
  @Override
  public void onClick(DialogInterface dialog, int which) {
  }
      
}
