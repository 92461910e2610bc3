/*
 * Reports whether initialisation succeeded, or failed with a code and reason.
 */
package com.myapp.sdkproxy;

public interface OnInitListener {
    void onInitSuccess();

    void onInitFailure(int code, String reason);
}
