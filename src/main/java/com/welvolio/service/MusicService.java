/*
 * Plays one audio address at a time through a single MediaPlayer for a bound client. play releases
 * any earlier player, prepares the new one asynchronously and starts it when ready, then a Handler
 * runnable reports progress each second while it plays. stop cancels the reports and releases the
 * player; onDestroy does the same.
 */
package com.welvolio.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.welvolio.util.ToastUtil;

/**
 * 婚礼音乐试听：plays one music address at a time for MusicPlayActivity. The seek bar works in
 * percent of the length: seekTo takes one, SeekCallBack.callBack gets one every second.
 */
public class MusicService extends Service {
    private MediaPlayer player;
    private SeekCallBack seekCallBack;
    private final Handler handler = new Handler();
    /**
     * Reports integer percent: 45000 ms of 180000 ms gives 25. It stops rescheduling itself once
     * the player is gone or not playing, so a pause or the end ends the reports.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (player != null && player.isPlaying()) {
                if (seekCallBack != null && player.getDuration() > 0) {
                    seekCallBack.callBack(player.getCurrentPosition() * 100 / player.getDuration());
                }
                handler.postDelayed(this, 1000);
            }
        }
    };

    public interface SeekCallBack {
        void callBack(int position);

        void onPrepared();
    }

    public class MyMusicBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder; all of them lead to this one service.
        return new MyMusicBinder();
    }

    public void setSeekCallBack(SeekCallBack seekCallBack) {
        this.seekCallBack = seekCallBack;
    }

    public void play(String url) {
        // Releases any earlier player and pending reports before a new one is made.
        stop();
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                if (seekCallBack != null) seekCallBack.onPrepared();
                // The progress reports start only once playback has started.
                handler.post(tick);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The end is reported as 100 percent, since the last tick may have shown less.
                if (seekCallBack != null) seekCallBack.callBack(100);
            }
        });
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            ToastUtil.showError("音乐播放失败");
            stop();
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void seekTo(int percent) {
        if (player != null && player.getDuration() > 0) {
            // Maps percent to milliseconds: 50 of 200000 ms seeks to 100000 ms; does nothing
            // before the length is known.
            player.seekTo(player.getDuration() * percent / 100);
        }
    }

    public void stop() {
        // Pending reports are removed first so none runs against this player.
        handler.removeCallbacks(tick);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
    }
}
