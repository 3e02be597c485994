/*
 * Closes the SelectorFilter screen with result code 4000 when its view is clicked, so the caller
 * can tell this result apart from a cancel.
 */
package com.ellelor.hsa_library;

import android.view.View;

class ApplyFilterClickListener implements View.OnClickListener {

    final SelectorFilter filter;

    ApplyFilterClickListener(SelectorFilter filter) {
        this.filter = filter;
    }

    public void onClick(View v) {
        filter.setResult(4000);
        filter.finish();
    }
}
