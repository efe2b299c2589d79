/*
 * Holds a page's title, description, logo and link together with a ShareHelper callback.
 * generateCustomView builds the bottom popup with four share targets and a cancel button. Each
 * share button dismisses the popup first and then passes the stored values and the callback to
 * ShareHelper. The WeChat chat button shares the mini program when setWeixinProgramShareInfo
 * supplied info with a non-null share URL; otherwise it shares the web page like the other
 * targets.
 */
package com.welvolio.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.welvolio.R;
import com.welvolio.domain.WeixinProgramShareInfo;
import com.welvolio.util.ShareHelper;

/**
 * 分享弹窗: shares a web page (title, description, logo, link) to the WeChat timeline, a WeChat
 * chat (as the mini program when its share info is set), QQ or Qzone.
 */
public class SharePopupWindow extends BottomPushPopupWindow<Void> {
    private Activity mActivity;
    private String title;
    private String content;
    private String logo;
    private String url;
    /**
     * The same callback is handed to every share target, so a single callback receives the result
     * whichever target is chosen.
     */
    private ShareHelper.ShareCallback callback;
    private WeixinProgramShareInfo weixinProgramShareInfo;
    private boolean userHomeShare;
    private boolean teamHomeShare;
    private boolean teamHomeScheduleShare;
    private String teamId;

    public SharePopupWindow(Context context, Activity activity, String title, String content, String logo,
                            String url, ShareHelper.ShareCallback callback) {
        super(context, null);
        this.mActivity = activity;
        this.title = title;
        this.content = content;
        this.logo = logo;
        this.url = url;
        this.callback = callback;
    }

    @Override
    protected View generateCustomView(Void data) {
        View view = View.inflate(context, R.layout.share_popwindow, null);
        view.findViewById(R.id.share_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The timeline share is given no description, unlike the chat and QQ shares.
                ShareHelper.shareWebpageToTimeline(mActivity, logo, title, url, callback);
            }
        });
        view.findViewById(R.id.share_wx_session).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Both conditions must hold: info that is set but has a null getShareUrl() falls
                // back to the plain web-page share below.
                if (weixinProgramShareInfo != null && weixinProgramShareInfo.getShareUrl() != null) {
                    ShareHelper.shareMiniProgram(mActivity, weixinProgramShareInfo.getShareWebUrl(),
                            weixinProgramShareInfo.getShareUrl(), weixinProgramShareInfo.getShareImage(),
                            weixinProgramShareInfo.getShareTitle(), weixinProgramShareInfo.getShareDesc(), callback);
                } else {
                    ShareHelper.shareWebpageToSession(mActivity, logo, title, content, url, callback);
                }
            }
        });
        view.findViewById(R.id.share_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                ShareHelper.shareNewsToQQ(mActivity, mActivity, logo, title, content, url, callback);
            }
        });
        view.findViewById(R.id.share_qq_zone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The Qzone button sends the same values as the QQ button, only through
                // shareNewsWithTypeToQQ.
                ShareHelper.shareNewsWithTypeToQQ(mActivity, mActivity, logo, title, content, url, callback);
            }
        });
        view.findViewById(R.id.tv_share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    public void setWeixinProgramShareInfo(WeixinProgramShareInfo info) {
        // The info is read only when the chat button is tapped, so setting it at any point before
        // that tap takes effect.
        this.weixinProgramShareInfo = info;
    }

    /** Marks the share as one of a user's home page. */
    public void setUserHomeShare(boolean userHomeShare) {
        this.userHomeShare = userHomeShare;
    }

    /** Marks the share as one of the home page of team teamId. */
    public void setTeamHomeShare(boolean teamHomeShare, String teamId) {
        this.teamHomeShare = teamHomeShare;
        // teamId is shared with setTeamHomeScheduleShare, so whichever setter is called last
        // decides its value.
        this.teamId = teamId;
    }

    /** Marks the share as one of the schedule of team teamId. */
    public void setTeamHomeScheduleShare(boolean teamHomeScheduleShare, String teamId) {
        this.teamHomeScheduleShare = teamHomeScheduleShare;
        this.teamId = teamId;
    }
}
