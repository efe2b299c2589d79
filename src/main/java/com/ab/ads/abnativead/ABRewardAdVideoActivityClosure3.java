/*
 * Drives a rewarded video ad once its media player is prepared: it starts playback, shows the
 * overlay views, and reports the exposure the first time through. It then installs a completion
 * listener, which stops the countdown and shows the end card, and an info listener. When the first
 * frame renders, the info listener starts a once-per-second runnable. That runnable updates the
 * countdown text, grabs a cover frame in the background, and grants the reward when the threshold
 * is reached. The completion and info listeners share the handler and runnable fields, and the
 * owner activity's views and flags.
 */
package com.ab.ads.abnativead;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;

import b.StringDecoder2;

import com.ab.ads.entity.ABAdReportType;
import com.bellalor.commonlib.utils.BlurUtils;
import com.bellalor.commonlib.utils.Logger;

class ABRewardAdVideoActivityClosure3 implements MediaPlayer.OnPreparedListener {
    /**
     * Set only when rendering starts and the progress view is enabled, so both stay null if the
     * countdown never ran; the completion listener checks for that before removing callbacks.
     */
    Handler handler;
    Runnable progressRunnable;
    final ABRewardAdVideoActivity owner;

    /**
     * Buffering animation; it is stopped as soon as the first video frame renders.
     */
    final AnimationDrawable drawable;
    /**
     * Stays true until the bottom animation has been shown once by this listener, so a repeated
     * onPrepared does not replay it.
     */
    boolean needsInit;

    ABRewardAdVideoActivityClosure3(ABRewardAdVideoActivity owner, AnimationDrawable drawable) {
        this.owner = owner;
        this.drawable = drawable;
        needsInit = true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        owner.videoView.start();
        owner.startLayout.setVisibility(View.VISIBLE);
        owner.endLayout.setVisibility(View.VISIBLE);
        owner.voiceIcon.setVisibility(View.VISIBLE);
        owner.progressText.setVisibility(View.VISIBLE);

        // The exposure is reported only while resumeAllowed is false and both the click reporter
        // and ad data exist; setting the flag afterwards keeps a later onPrepared from reporting
        // it again.
        if (owner.resumeAllowed == false) {
            if (ABRewardAdVideoActivity.clickReporter != null) {
                if (owner.adNative.getAdData() != null) {
                    ABRewardAdVideoActivity.interactionListener.onAdShow();
                    ABRewardAdVideoActivity.adExtra.setABAdStateReport(ABRewardAdVideoActivity.access$9100(owner,
                            ABAdReportType.EXPOSURE.getReportType()));
                    ABRewardAdVideoActivity.clickReporter.report(null, owner.adNative.getAdData(),
                            ABRewardAdVideoActivity.adExtra);
                    owner.resumeAllowed = true;
                    if (needsInit == true) {
                        owner.showBottomAnimation();
                        needsInit = false;
                    }
                }
            }
        }

        // Captured once here and read by the countdown runnable for videos of 30 seconds or less.
        final int totalDuration = mp.getDuration();

        //监听事件
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                ABRewardAdVideoActivity.interactionListener.onVideoComplete();
                ABRewardAdVideoActivity.access$9600(owner, ABAdReportType.VIDEO_COMPLETE.getReportType());
                // Rewinds to the start and marks the video inactive before the end card replaces
                // the player UI.
                owner.videoView.seekTo(0);
                owner.videoActive = false;
                owner.bottomLayout.setVisibility(View.GONE);

                if(handler!=null && progressRunnable!=null){
                    handler.removeCallbacks(progressRunnable);
                }

                owner.showEndCard();

            }
        });

        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer player, int what, int extra) {
                // Other info events fall through and return false, leaving the player's default
                // handling.
                if(what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START){
                    owner.bufferIcon.setVisibility(View.GONE);
                    drawable.stop();

                    //是否显示播放进度
                    if(owner.videoPolicy.progressViewEnable == false){
                        return false;
                    }

                    //开启视频进度倒计时
                    handler = new Handler();
                    progressRunnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int position = player.getCurrentPosition();

                                try{
                                    //获取封面图
                                    if((position/1000) == 1){
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                owner.coverBitmap = BlurUtils.extractVideoFrame(owner.videoUrl);
                                            }
                                        }).start();
                                    }

                                    //判断是否可以激励了，并且执行激励
                                    int videoDuration = player.getDuration();
                                    // Durations of 30 seconds or less count down to the end of the
                                    // video; longer ones count down to the 30-second mark.
                                    videoDuration = videoDuration / 1000;
                                    if(videoDuration <= 30){
                                        // Example: with totalDuration 15000 and position 9400,
                                        // (15000 - 9400) / 1000 = 5 is shown; the reward branch
                                        // runs once fewer than 1000 ms remain.
                                        if((((totalDuration - position)/ 1000) != 0)){
                                            owner.progressText.setText(""+ (totalDuration - position)/ 1000 + StringDecoder2.decode(new byte[]{}, ""));
                                        }else {
                                            //开始激励
                                            owner.progressText.setText(StringDecoder2.decode(new byte[]{}, ""));
                                            // closeState 1 is set together with the reward
                                            // callback and the REWARD report.
                                            owner.closeState = 1;
                                            ABRewardAdVideoActivity.rewardInfo.setTransId(StringDecoder2.decode(new byte[]{}, ""));
                                            ABRewardAdVideoActivity.interactionListener.onRewardVerify(true, ABRewardAdVideoActivity.rewardInfo);
                                            ABRewardAdVideoActivity.access$9600(owner, ABAdReportType.REWARD.getReportType());
                                        }
                                    }else {
                                        // Example: at position 12500 the text shows 30 - 12 = 18.
                                        if((position/1000) < 30){
                                            owner.progressText.setText(30 - position/1000 + StringDecoder2.decode(new byte[]{}, ""));
                                        }else {
                                            owner.progressText.setText(StringDecoder2.decode(new byte[]{}, ""));
                                            //执行激励
                                            if((position/1000) == 30){
                                                owner.closeState = 1;
                                                ABRewardAdVideoActivity.rewardInfo.setTransId(StringDecoder2.decode(new byte[]{}, ""));
                                                ABRewardAdVideoActivity.interactionListener.onRewardVerify(true, ABRewardAdVideoActivity.rewardInfo);
                                                ABRewardAdVideoActivity.access$9600(owner, ABAdReportType.REWARD.getReportType());
                                            }
                                        }
                                    }

                                }catch (Exception e){
                                    handler.removeCallbacks(this);
                                }

                                // Reschedules itself every second until completion removes it or
                                // the outer catch stops it.
                                handler.postDelayed(this, 1000);
                            }catch (Exception e){
                                Logger.warnCaller(StringDecoder2.decode(new byte[]{}, ""), false);
                                handler.removeCallbacks(this);
                            }
                        }
                    };

                    handler.post(progressRunnable);
                }
                return false;
            }
        });
    }
}
