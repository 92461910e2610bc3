/*
 * Outcome of redeeming an exchange code: JSON content, a failure message, or cancellation.
 */
package com.myapp.sdkproxy;

import org.json.JSONObject;

public interface OnExcodeListener {
    void onSuccess(JSONObject content);

    void onFailure(String msg);

    void onCanceled();
}
