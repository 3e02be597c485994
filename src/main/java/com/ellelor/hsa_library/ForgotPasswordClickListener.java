/*
 * Handles a click by copying the email field's current text into the owner, then starting the
 * reset with that value.
 */
package com.ellelor.hsa_library;

import android.view.View;

class ForgotPasswordClickListener implements View.OnClickListener {
    final ParseForgotPassword owner;
    ForgotPasswordClickListener(ParseForgotPassword o)
    {
        this.owner = o;
    }
    @Override
    public void onClick(View view) {
        // The text is read at click time and stored on the owner before attemptReset runs, so the
        // reset sees the latest input.
        owner.email = owner.emailField.getText().toString();
        owner.attemptReset();
    }
}
