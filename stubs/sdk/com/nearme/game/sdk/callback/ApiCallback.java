/* Stand-in for the vendor game-centre SDK: the answer of one call. */
package com.nearme.game.sdk.callback;

public interface ApiCallback {
    void onSuccess(String result);

    void onFailure(String msg, int code);
}
