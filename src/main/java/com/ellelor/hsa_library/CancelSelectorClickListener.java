/*
 * Closes the SelectorFilter screen with Activity.RESULT_CANCELED on click, the counterpart of the
 * 4000 result that ApplyFilterClickListener sets.
 */
package com.ellelor.hsa_library;

import android.app.Activity;
import android.view.View;

class CancelSelectorClickListener implements View.OnClickListener {

    final SelectorFilter filter;

    CancelSelectorClickListener(SelectorFilter filter) {
        this.filter = filter;
    }

    public void onClick(View v) {
        filter.setResult(Activity.RESULT_CANCELED);
        filter.finish();
    }
}
