/*
 * One MediaPlayer is reused for every url. play resets it and prepares it asynchronously, then
 * onPrepared starts playback and a once-a-second tick on the main looper. onCompletion, stop and
 * release cancel that tick. The seek bar is shared state that the tick and the buffering callback
 * both read, and release sets mediaPlayer to null for good.
 */
package com.welvolio.util.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.SeekBar;

/**
 * 音乐播放：plays one url at a time from the network and shows the position on the bound seek bar
 * (every second; the buffered part as secondary progress). Callers seek through mediaPlayer.
 */
public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener {
    public MediaPlayer mediaPlayer;
    private SeekBar seekBar;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Returning here without reposting ends the loop, so a seek bar bound after onPrepared
            // gets no position updates until the next play.
            if (mediaPlayer == null || seekBar == null) return;
            int duration = mediaPlayer.getDuration();
            if (mediaPlayer.isPlaying() && duration > 0)
                seekBar.setProgress((int) ((long) seekBar.getMax() * mediaPlayer.getCurrentPosition() / duration));
            // This reposts even while playback is paused, so the loop runs until a callback
            // removes it.
            handler.postDelayed(this, 1000);
        }
    };

    public AudioPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
    }

    public void setSeekBar(SeekBar seekBar) {
        this.seekBar = seekBar;
    }

    public void bindSeekBar(SeekBar seekBar) {
        setSeekBar(seekBar);
    }

    /** Starts url once it is loaded (anything playing stops). */
    public void play(String url) {
        try {
            handler.removeCallbacks(tick);
            // reset returns the player to idle, so setDataSource is allowed whatever state the
            // previous url left it in; a failure here is only printed and nothing plays.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        handler.post(tick);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // percent runs from 0 to 100; with max 1000 and 45 percent buffered this sets 450.
        if (seekBar != null) seekBar.setSecondaryProgress(seekBar.getMax() * percent / 100);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(tick);
        if (seekBar != null) seekBar.setProgress(seekBar.getMax());
    }

    public void stop() {
        handler.removeCallbacks(tick);
        if (mediaPlayer != null && mediaPlayer.isPlaying()) mediaPlayer.stop();
    }

    public void release() {
        handler.removeCallbacks(tick);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
