/* Stand-in for the vendor game-centre SDK: the exit's answer. */
package com.nearme.game.sdk.callback;

public interface GameExitCallback {
    void exitGame();
}
