/*
 * Tells the caller whether the user confirmed or cancelled leaving.
 */
package com.myapp.sdkproxy;

public interface OnExitListener {
    void onExitConfirm();

    void onExitCancel();
}
