/*
 * Wraps VideoView so it keeps the MediaPlayer handed over at prepare time, which lets a mute flag
 * be applied before and after preparation. It also reports the playback position about once a
 * second through a main-thread Handler loop. The constructor claims the superclass prepared
 * callback; a caller's listener is stored by the overridden setter and chained after volume is
 * applied. The tick loop starts when a time listener is set and is removed by stopPlayback or on
 * detach.
 */
package com.ab.ads.view;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 视频广告页的播放器：可开关声音，播放中每秒回调已播放的毫秒数
 */
public class ABTextureVideoView extends VideoView {

    public interface OnTimeUpdateListener {
        void onTimeUpdate(int time);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private boolean volumeOn = true;
    private OnTimeUpdateListener timeUpdateListener;
    private MediaPlayer.OnPreparedListener preparedListener;

    /**
     * Reposts itself every 1000 ms while scheduled, but reports only while a listener exists and
     * the video is playing, so pauses produce no callbacks.
     */
    private final Runnable timeTick = new Runnable() {
        @Override
        public void run() {
            if (timeUpdateListener != null && isPlaying()) {
                timeUpdateListener.onTimeUpdate(getCurrentPosition());
            }
            handler.postDelayed(this, 1000);
        }
    };

    public ABTextureVideoView(Context context) {
        this(context, null);
    }

    public ABTextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers through super because this class's own setOnPreparedListener only stores the
        // caller's listener; the internal one records the player, applies the volume flag, then
        // forwards.
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                player = mp;
                applyVolume();
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
            }
        });
    }

    /**
     * Storing instead of registering keeps the internal prepared listener in place, so the player
     * reference and volume are never lost when a caller sets its own listener.
     */
    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setVolume(boolean on) {
        this.volumeOn = on;
        applyVolume();
    }

    /**
     * Sets both channels to 1 or 0. Before prepare the flag is only stored and takes effect in the
     * prepared callback; an IllegalStateException from a player in the wrong state is swallowed.
     */
    private void applyVolume() {
        if (player != null) {
            try {
                float v = volumeOn ? 1f : 0f;
                player.setVolume(v, v);
            } catch (IllegalStateException ignored) {
            }
        }
    }

    /**
     * Removing pending ticks first keeps repeated calls from stacking several loops; passing null
     * stops reporting.
     */
    public void setTimeUpdateListener(OnTimeUpdateListener listener) {
        this.timeUpdateListener = listener;
        handler.removeCallbacks(timeTick);
        if (listener != null) {
            handler.post(timeTick);
        }
    }

    /** 播放视频地址（md5 用于缓存校验，这里直接播放地址） */
    public void setVideo(String url, String md5, Activity activity) {
        // A null url is ignored and leaves the current source in place.
        if (url != null) {
            setVideoURI(Uri.parse(url));
        }
    }

    public void setVideoSource(String url, String md5, Activity activity) {
        setVideo(url, md5, activity);
    }

    @Override
    public void stopPlayback() {
        // Clearing the player stops later setVolume calls from touching a player the superclass is
        // releasing.
        handler.removeCallbacks(timeTick);
        player = null;
        super.stopPlayback();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(timeTick);
        super.onDetachedFromWindow();
    }
}
