/*
 * Receives one string of entered text.
 */
package com.myapp.sdkproxy;

public interface OnInputListener {
    void onInput(String text);
}
