// Stand-in for the Aliyun VOD player view (com.aliyun.vodplayerview, not served; a video renderer
// is not rebuilt). A plain black frame: a source with auto play on is "prepared" on the main
// thread and then counts as playing; a source without an address or video id fails with
// ERROR_LOADING_TIMEOUT. It decodes nothing; the position runs with the clock while playing (so
// the app's trial limits hold).
package com.aliyun.vodplayerview.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.source.UrlSource;
import com.aliyun.player.source.VidSts;

public class AliyunVodPlayerView extends FrameLayout {
    private boolean autoPlay;
    private boolean playing;
    private long position, startedAt;
    private IPlayer.OnErrorListener errorListener;
    private IPlayer.OnPreparedListener preparedListener;

    public AliyunVodPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void enableNativeLog() {
    }

    public void setOnErrorListener(IPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnPreparedListener(IPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setVidSts(VidSts source) {
        open(source.getVid());
    }

    public void setLocalSource(UrlSource source) {
        open(source.getUri());
    }

    private void open(final String address) {
        post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(address)) {
                    playing = false;
                    if (errorListener != null) errorListener.onError(new ErrorInfo(ErrorInfo.ErrorCode.ERROR_LOADING_TIMEOUT, "no source"));
                } else if (autoPlay) {
                    position = 0;
                    startedAt = SystemClock.uptimeMillis();
                    playing = true;
                    if (preparedListener != null) preparedListener.onPrepared();
                }
            }
        });
    }

    public boolean isPlaying() {
        return playing;
    }

    public void pause() {
        position = getCurrentPostion();
        playing = false;
    }

    public long getCurrentPostion() {
        return playing ? position + SystemClock.uptimeMillis() - startedAt : position;
    }

    public void onResume() {
    }

    public void onStop() {
        pause();
    }

    public void onDestroy() {
        pause();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }
}
