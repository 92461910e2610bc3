/*
 * Outcome of a payment: success, failure with a code and reason, or cancellation.
 */
package com.myapp.sdkproxy;

public interface OnPayListener {
    void onPaySuccess();

    void onPayFailure(int code, String reason);

    void onPayCanceled();
}
