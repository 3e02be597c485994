package com.ellelor.hsa_library;

import android.content.Intent;
import android.view.View;

/**
 * Closes the filter screen with result code 4000 and no result data.
 */
class CancelFilterClickListener implements View.OnClickListener {

    final SelectorFilter filter;

    CancelFilterClickListener(SelectorFilter filter) {
        this.filter = filter;
    }

    public void onClick(View v) {
        new Intent();
        filter.setResult(4000);
        filter.finish();
    }
}
