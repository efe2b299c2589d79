/*
 * Plays a list of open words in order, one MediaPlayer at a time, and reports to up to two
 * callbacks. playOpenWord stores the list, playPosition builds and asynchronously prepares a
 * player for one item, and onPrepared starts it only if playWhenPrepared is still true; completion
 * moves to the next item or ends the list. The list, current item, position and active flag are
 * static, so they can be read without the service instance. A package-limited broadcast pauses it.
 */
package com.welvolio.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.welvolio.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 开口说播放：plays the open words of openWordList one after another from currentPlayPostion
 * (audio address: "url"). The play screen and the school screen each set a callback; progress is
 * reported every second as (percent, position s, length s). Other players stop it with
 * sendPauseBroadcast.
 */
public class OpenWordService extends Service {
    public static final String ACTION_PAUSE = "com.welvolio.OPEN_WORD_PAUSE";
    /**
     * The static fields outlive any one service instance and are read by both screens.
     */
    public static List<Map<String, String>> openWordList = new ArrayList<>();
    public static Map<String, String> currentPlayOpenWord;
    public static int currentPlayPostion = -1;
    /** True from a start until stop or the end of the list (paused included). */
    public static boolean active;

    private MediaPlayer player;
    /**
     * False until onPrepared and again after release; length, position, seeking and isPlaying all
     * check it before touching the player.
     */
    private boolean prepared;
    /**
     * Means start as soon as preparation ends; pause clears it so an item paused while still
     * loading does not start later.
     */
    private boolean playWhenPrepared;
    private OpenWordCallBack playCallBack, schoolCallBack;
    private final Handler handler = new Handler();
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                int duration = getDuration();
                int position = getCurrentPosition();
                // Percent and seconds by integer division: 30500 ms of 61000 ms gives (50, 30,
                // 61).
                int progress = duration > 0 ? position * 100 / duration : 0;
                if (playCallBack != null) playCallBack.onProgress(progress, position / 1000, duration / 1000);
                if (schoolCallBack != null) schoolCallBack.onProgress(progress, position / 1000, duration / 1000);
                // start removes any pending tick before posting, so only one tick chain runs.
                handler.postDelayed(this, 1000);
            }
        }
    };
    private final BroadcastReceiver pauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Pauses when sound is playing or an item is loading and would start; otherwise the
            // broadcast is ignored and no onPause is sent.
            if (isPlaying() || (player != null && !prepared && playWhenPrepared)) pause();
        }
    };

    public interface OpenWordCallBack {
        void onStart();

        void onPause();

        void onStop();

        void onCompletion();

        void onAllPlayCompletion();

        void onProgress(int progress, int currentPosition, int duration);

        void onBufferingUpdate(int percent);
    }

    public class OpenWordBinder extends Binder {
        public OpenWordService getService() {
            return OpenWordService.this;
        }
    }

    /** Asks a playing open word to pause (another player is about to sound). */
    public static void sendPauseBroadcast(Context context) {
        // Limited to this app's package, so only its own receivers get it.
        context.sendBroadcast(new Intent(ACTION_PAUSE).setPackage(context.getPackageName()));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From API 33 the export flag is given; not exported, the receiver takes only this app's
        // broadcasts.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(pauseReceiver, new IntentFilter(ACTION_PAUSE), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(pauseReceiver, new IntentFilter(ACTION_PAUSE));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new OpenWordBinder();
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver registered in onCreate, then frees the player.
        unregisterReceiver(pauseReceiver);
        release();
        super.onDestroy();
    }

    public void setPlayOpenWordCallBack(OpenWordCallBack callBack) {
        playCallBack = callBack;
    }

    public void setSchoolOpenWordCallBack(OpenWordCallBack callBack) {
        schoolCallBack = callBack;
    }

    public Map<String, String> getCurrentOpenWord() {
        return currentPlayOpenWord;
    }

    public int getCurrentPlayPostion() {
        return currentPlayPostion;
    }

    public List<Map<String, String>> getOpenWordList() {
        return openWordList;
    }

    public void playOpenWord(List<Map<String, String>> list, int position) {
        // Stores the caller's list itself, so later changes to it change what plays next.
        openWordList = list;
        playPosition(position);
    }

    public void playPosition(int position) {
        // Out-of-range positions do nothing: playNext on the last item or playBefore on the first
        // keeps the current state.
        if (position < 0 || position >= openWordList.size()) return;
        currentPlayPostion = position;
        currentPlayOpenWord = openWordList.get(position);
        // Frees the previous player before a new one is built.
        release();
        active = true;
        playWhenPrepared = true;
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                // Starting here, after prepare, is what begins sound and progress reports.
                if (playWhenPrepared) start();
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (playCallBack != null) playCallBack.onBufferingUpdate(percent);
                if (schoolCallBack != null) schoolCallBack.onBufferingUpdate(percent);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (playCallBack != null) playCallBack.onCompletion();
                if (schoolCallBack != null) schoolCallBack.onCompletion();
                // With 3 items, finishing position 1 plays position 2; finishing position 2
                // releases the player, clears active and sends onAllPlayCompletion.
                if (currentPlayPostion + 1 < openWordList.size()) {
                    playNext();
                } else {
                    release();
                    active = false;
                    if (playCallBack != null) playCallBack.onAllPlayCompletion();
                    if (schoolCallBack != null) schoolCallBack.onAllPlayCompletion();
                }
            }
        });
        try {
            player.setDataSource(currentPlayOpenWord.get("url"));
            player.prepareAsync();
        } catch (Exception e) {
            // A source that cannot be set shows a toast and goes through stop, so callbacks get
            // onStop.
            ToastUtil.showError("播放失败");
            stop();
        }
    }

    public void playNext() {
        playPosition(currentPlayPostion + 1);
    }

    public void playBefore() {
        playPosition(currentPlayPostion - 1);
    }

    /** Resumes the paused open word, or plays the current one again after a stop. */
    public void start() {
        // After stop or the end of the list there is no player, so the current position is played
        // from the start; at -1 nothing happens.
        if (player == null) {
            playPosition(currentPlayPostion);
            return;
        }
        // While loading, only the intent to start is recorded; onPrepared acts on it.
        if (!prepared) {
            playWhenPrepared = true;
            return;
        }
        player.start();
        active = true;
        if (playCallBack != null) playCallBack.onStart();
        if (schoolCallBack != null) schoolCallBack.onStart();
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void pause() {
        playWhenPrepared = false;
        // Callbacks get onPause even when nothing was playing.
        if (isPlaying()) player.pause();
        handler.removeCallbacks(tick);
        if (playCallBack != null) playCallBack.onPause();
        if (schoolCallBack != null) schoolCallBack.onPause();
    }

    public void stop() {
        // currentPlayPostion is kept, so a later start replays the same item.
        release();
        active = false;
        if (playCallBack != null) playCallBack.onStop();
        if (schoolCallBack != null) schoolCallBack.onStop();
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    /** Milliseconds. */
    public int getCurrentPosition() {
        return player != null && prepared ? player.getCurrentPosition() : 0;
    }

    /** Milliseconds. */
    public int getDuration() {
        return player != null && prepared ? player.getDuration() : 0;
    }

    /** percent: 0-100 of the length. */
    public void seekTo(int percent) {
        // Maps percent to milliseconds: 25 of 80000 ms seeks to 20000 ms; does nothing before
        // preparation.
        if (player != null && prepared) player.seekTo(getDuration() * percent / 100);
    }

    private void release() {
        // Resets only the player, its readiness and the ticks; active and the callbacks are left
        // for the caller.
        handler.removeCallbacks(tick);
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
