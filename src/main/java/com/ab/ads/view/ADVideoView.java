/*
 * Shows a feed video as a FrameLayout with a VideoView and a cover ImageView stacked over it. The
 * constructors resolve url, cover, start position and policy, then initView builds both views,
 * wires the prepared and completion listeners and starts loading the url. When preparation
 * finishes, volume is applied, the start position is sought, and playback starts with the cover
 * hidden only if the static userPlay is true; otherwise setUserPlay starts it later. Completion
 * sends a VIDEO_COMPLETE report only after bindAdInfo has supplied the report objects.
 */
package com.ab.ads.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.ab.ads.abadinterface.configs.ABAdNativeVideoPolicy;
import com.ab.ads.abadinterface.entity.Image;
import com.ab.ads.abadinterface.listener.adlistener.ABDrawExpressAdInteractionListener;
import com.ab.ads.abnativead.NativeAdLoader;
import com.ab.ads.adapter.AbstractAdAdapter;
import com.ab.ads.adapter.AdReportSender;
import com.ab.ads.entity.ABAdDataInfo;
import com.ab.ads.entity.ABAdReportType;
import com.ab.ads.entity.ABAdStateReport;
import com.ab.ads.entity.AdExtra;
import com.bellalor.commonlib.utils.image.ImageLoader2;

/**
 * 信息流里的视频：封面图 + 播放器；播放完上报一次"视频播完"
 */
public class ADVideoView extends FrameLayout {
    /** 用户是否选择播放（各视频共用） */
    public static boolean userPlay = true;

    /**
     * The source fields are final and read by initView and the prepared callback; the rest are
     * filled as the view builds and plays.
     */
    private final String videoUrl;
    private final Image cover;
    private final int startPosition;
    private final ABAdNativeVideoPolicy policy;
    private VideoView videoView;
    private ImageView coverView;
    /**
     * Set only in the prepared callback, so volume changes before that are kept in volumeOn and
     * applied then.
     */
    private MediaPlayer player;
    private boolean volumeOn;
    private ABAdStateReport stateReport;
    private AdExtra adExtra;

    /**
     * Takes the first image as the cover, or null when info, its image list or the list's contents
     * are missing, and always starts at position 0.
     */
    public ADVideoView(Context context, ABAdDataInfo info, ABAdNativeVideoPolicy policy) {
        this(context, info == null ? null : info.getVideo_url(),
                info != null && info.getImages() != null && !info.getImages().isEmpty() ? info.getImages().get(0) : null,
                0, policy);
    }

    public ADVideoView(Context context, String videoUrl, Image cover, int position, ABAdNativeVideoPolicy policy) {
        super(context);
        this.videoUrl = videoUrl;
        this.cover = cover;
        this.startPosition = position;
        // A null policy is replaced by a default one, and sound starts on exactly when the policy
        // is not muted.
        this.policy = policy != null ? policy : new ABAdNativeVideoPolicy();
        this.volumeOn = !this.policy.videoMuted;
        initView();
    }

    public void initView() {
        // initView is public and already runs from the constructor, so this guard turns any later
        // call into a no-op instead of adding a second pair of views.
        if (videoView != null) {
            return;
        }
        videoView = new VideoView(getContext());
        // The video is added first and the cover second, so the cover draws on top until it is
        // hidden.
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        coverView = new ImageView(getContext());
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The cover image is loaded only when one exists and the policy allows it.
        if (cover != null && policy.coverImageEnable) {
            ImageLoader2.getInstance().loadImage(getContext(), cover.getUrl(), coverView);
        }
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                player = mp;
                applyVolume();
                // Seeks before starting so playback resumes where it was saved, e.g. a position of
                // 5000 starts at 5 seconds; 0 or less starts from the beginning.
                if (startPosition > 0) {
                    videoView.seekTo(startPosition);
                }
                // With userPlay false the video stays prepared but paused behind the visible
                // cover.
                if (userPlay) {
                    coverView.setVisibility(GONE);
                    videoView.start();
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Without bindAdInfo no report is sent; the report type is written into the shared
                // stateReport object before sending.
                if (stateReport != null) {
                    stateReport.setAbReportType(ABAdReportType.VIDEO_COMPLETE.getReportType());
                    AdReportSender.reportAdState(stateReport, adExtra);
                }
            }
        });
        prepare();
    }

    public void prepare() {
        // A null or empty url loads nothing, so the prepared callback never fires.
        if (videoView != null && videoUrl != null && videoUrl.length() > 0) {
            videoView.setVideoURI(Uri.parse(videoUrl));
        }
    }

    public void setVolume(boolean on) {
        this.volumeOn = on;
        applyVolume();
    }

    private void applyVolume() {
        if (player != null) {
            try {
                float v = volumeOn ? 1f : 0f;
                player.setVolume(v, v);
            } catch (IllegalStateException ignored) {
            }
        }
    }

    public int getCurrentPosition() {
        return videoView == null ? 0 : videoView.getCurrentPosition();
    }

    /**
     * Affects only this instance and leaves the static userPlay untouched; once play hides the
     * cover, pausing does not show it again.
     */
    public void setUserPlay(boolean play) {
        if (videoView == null) {
            return;
        }
        if (play) {
            coverView.setVisibility(GONE);
            videoView.start();
        } else {
            videoView.pause();
        }
    }

    /** 绑定广告信息，播完时上报 */
    public void bindAdInfo(ABDrawExpressAdInteractionListener listener, AbstractAdAdapter adapter, NativeAdLoader loader,
                           String placementId, ABAdStateReport stateReport, AdExtra adExtra) {
        // Only stateReport and adExtra are kept; they feed the completion report.
        this.stateReport = stateReport;
        this.adExtra = adExtra;
    }
}
