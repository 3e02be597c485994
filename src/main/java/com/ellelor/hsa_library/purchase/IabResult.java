package com.ellelor.hsa_library.purchase;

/**
 * The outcome of a billing operation: the store's response code (0 is success) and a message.
 */
public class IabResult {
    final int response;
    final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    /**
     * Only RESULT_OK is success. Every other code, including RESULT_NOT_SET_UP (6), is a failure.
     */
    public boolean isSuccess() {
        return response == BillingClient.RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String getMessage() {
        return message;
    }
}
