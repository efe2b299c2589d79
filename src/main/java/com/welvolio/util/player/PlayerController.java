package com.welvolio.util.player;

/**
 * 播放控制：the live screens hand player commands (start, stop, pause, ...) through this to their
 * handler.
 */
public interface PlayerController {
    /**
     * This interface gives type and sync no fixed values.
     */
    void notifyController(int type, int sync);
}
