// Stand-in for the Aliyun live player (com.alivc.player, not served; a video renderer is not
// rebuilt). It draws nothing: it keeps the state the app asks about (playing, position, mute,
// volume) and answers with the listeners the app set, on the main thread. An empty address fails
// with 502 ("no input file"), as the app's error handling expects; the length of a stream is
// unknown to it (0).
package com.alivc.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceView;

public class AliVcMediaPlayer implements MediaPlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayerPreparedListener preparedListener;
    private MediaPlayerErrorListener errorListener;
    private MediaPlayerStopedListener stoppedListener;
    private MediaPlayerSeekCompleteListener seekCompleteListener;
    private boolean playing;
    private int position;
    private long startedAt;
    private int errorCode;

    /**
     * The context and surface view are ignored in this stub, so nothing is drawn; the Aliyun
     * player renders video onto the SurfaceView it is given.
     */
    public AliVcMediaPlayer(Context context, SurfaceView surfaceView) {
    }

    public void prepareAndPlay(final String url) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(url)) {
                    errorCode = 502;
                    if (errorListener != null) errorListener.onError(502, 0);
                    return;
                }
                errorCode = 0;
                play();
                if (preparedListener != null) preparedListener.onPrepared();
            }
        });
    }

    public void play() {
        if (!playing) startedAt = SystemClock.uptimeMillis();
        playing = true;
    }

    public void pause() {
        position = getCurrentPosition();
        playing = false;
    }

    public void stop() {
        pause();
        if (stoppedListener != null) stoppedListener.onStopped();
    }

    public void reset() {
        playing = false;
        position = 0;
    }

    public void destroy() {
        playing = false;
        handler.removeCallbacksAndMessages(null);
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getCurrentPosition() {
        return playing ? position + (int) (SystemClock.uptimeMillis() - startedAt) : position;
    }

    public int getDuration() {
        return 0;
    }

    public void seekTo(int msec) {
        position = msec;
        startedAt = SystemClock.uptimeMillis();
        if (seekCompleteListener != null) seekCompleteListener.onSeekCompleted();
    }

    public int getErrorCode() {
        return errorCode;
    }

    public double getPropertyDouble(int key, double defaultValue) {
        return defaultValue;
    }

    /**
     * Volume and mute settings are ignored here, whereas the Aliyun player applies them to its
     * audio output.
     */
    public void setVolume(int volume) {
    }

    public void setMuteMode(boolean mute) {
    }

    public void setVideoScalingMode(VideoScalingMode mode) {
    }

    public void setDefaultDecoder(int decoder) {
    }

    public void setMediaType(MediaType type) {
    }

    public void setTimeout(int timeout) {
    }

    public void setVideoSurface(Surface surface) {
    }

    public void setSurfaceChanged() {
    }

    public void releaseVideoSurface() {
    }

    public void setPreparedListener(MediaPlayerPreparedListener listener) {
        preparedListener = listener;
    }

    public void setErrorListener(MediaPlayerErrorListener listener) {
        errorListener = listener;
    }

    public void setInfoListener(MediaPlayerInfoListener listener) {
    }

    public void setSeekCompleteListener(MediaPlayerSeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    public void setCompletedListener(MediaPlayerCompletedListener listener) {
    }

    public void setVideoSizeChangeListener(MediaPlayerVideoSizeChangeListener listener) {
    }

    public void setBufferingUpdateListener(MediaPlayerBufferingUpdateListener listener) {
    }

    public void setStopedListener(MediaPlayerStopedListener listener) {
        stoppedListener = listener;
    }
}
