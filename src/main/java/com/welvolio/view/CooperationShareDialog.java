/*
 * Bottom popup offering two share targets, each of which closes this popup and opens a
 * SharePopupWindow with its own set of title, logo and link. The constructor stores both sets. The
 * optional setters for mini-program info and the user-home flag only write fields, and the click
 * handlers read those fields at tap time to hand them to the new SharePopupWindow. The cancel
 * button only dismisses the popup.
 */
package com.welvolio.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.welvolio.R;
import com.welvolio.domain.WeixinProgramShareInfo;
import com.welvolio.util.ShareHelper;

public class CooperationShareDialog extends BottomPushPopupWindow<Void> {
    private boolean isUserHomeShare=false;
    /**
     * Two parallel sets of share content: the plain set feeds the rl_QQ button and the
     * shareCooperation set feeds the rl_friend button.
     */
    private String shareLogo,shareUrl,shareTitle,shareCooperationLogo,shareCooperationTitle,shareCooperationUrl;
    private Activity mActiviey;
    /**
     * weixinProgramShareInfo goes with the plain set and weixinProgramCooperationShareInfo with
     * the cooperation set; each stays null unless its setter runs.
     */
    private WeixinProgramShareInfo weixinProgramShareInfo;
    private WeixinProgramShareInfo weixinProgramCooperationShareInfo;

    public CooperationShareDialog(Context context, Activity mActiviey, String shareLogo, String shareTitle, String shareUrl, String shareCooperationLogo, String shareCooperationTitle, String shareCooperationUrl) {
        super(context, null);
        this.mActiviey=mActiviey;
        this.shareLogo=shareLogo;
        this.shareUrl=shareUrl;
        this.shareTitle=shareTitle;
        this.shareCooperationLogo=shareCooperationLogo;
        this.shareCooperationTitle=shareCooperationTitle;
        this.shareCooperationUrl=shareCooperationUrl;
    }

    @SuppressLint("InflateParams")
    @Override
    protected View generateCustomView(Void i) {
        final View view = View.inflate(context, R.layout.dialog_activity_share, null);
        view.findViewById(R.id.rl_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This popup is closed before the share popup is built, so the two are not shown
                // together.
                dismiss();
                // The second text argument is an empty string, the cooperation title, logo and
                // link fill the rest, and both callback hooks do nothing.
                SharePopupWindow sharePopupWindow = new SharePopupWindow(context, mActiviey, shareCooperationTitle, "", shareCooperationLogo, shareCooperationUrl, new ShareHelper.ShareCallback() {
                    @Override
                    public void start() {

                    }

                    @Override
                    public void success() {

                    }
                });
                sharePopupWindow.setWeixinProgramShareInfo(weixinProgramCooperationShareInfo);
                sharePopupWindow.setUserHomeShare(isUserHomeShare);
                sharePopupWindow.show(mActiviey);
            }
        });
        view.findViewById(R.id.rl_QQ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Same flow as the rl_friend button, but with the plain share set and
                // weixinProgramShareInfo.
                SharePopupWindow sharePopupWindow = new SharePopupWindow(context, mActiviey, shareTitle, "", shareLogo, shareUrl, new ShareHelper.ShareCallback() {
                    @Override
                    public void start() {

                    }

                    @Override
                    public void success() {

                    }
                });
                sharePopupWindow.setUserHomeShare(isUserHomeShare);
                sharePopupWindow.setWeixinProgramShareInfo(weixinProgramShareInfo);
                sharePopupWindow.show(mActiviey);
            }
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    /**
     * Read when a button is tapped, so a value set after the view is built still reaches the next
     * SharePopupWindow.
     */
    public void setUserHomeShare(boolean userHomeShare) {
        isUserHomeShare = userHomeShare;
    }

    public void setWeixinProgramCooperationShareInfo(WeixinProgramShareInfo weixinProgramCooperationShareInfo) {
        this.weixinProgramCooperationShareInfo = weixinProgramCooperationShareInfo;
    }

    public void setWeixinProgramShareInfo(WeixinProgramShareInfo weixinProgramShareInfo) {
        this.weixinProgramShareInfo = weixinProgramShareInfo;
    }
}
