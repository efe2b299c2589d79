// Stand-in for the Aliyun VOD player's listener types (com.aliyun.player, not served; a video
// renderer is not rebuilt).
package com.aliyun.player;

import com.aliyun.player.bean.ErrorInfo;

public interface IPlayer {
    interface OnErrorListener {
        void onError(ErrorInfo errorInfo);
    }

    interface OnPreparedListener {
        void onPrepared();
    }
}
