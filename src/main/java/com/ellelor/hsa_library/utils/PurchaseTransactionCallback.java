/*
 * Parse cloud-function callback whose done method ignores both the result and any ParseException;
 * done does not read the stored TrailPurchaseHelper.
 */
package com.ellelor.hsa_library.utils;

import com.parse.FunctionCallback;
import com.parse.ParseException;

class PurchaseTransactionCallback implements FunctionCallback<Object> {
    final TrailPurchaseHelper owner;

    PurchaseTransactionCallback(TrailPurchaseHelper owner) {
        this.owner = owner;
    }

    @Override
    public void done(Object object, ParseException e) {
        // pass, do nothing
    }
}
