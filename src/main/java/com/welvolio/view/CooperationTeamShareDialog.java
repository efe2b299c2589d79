/*
 * Bottom popup for sharing a team page through three buttons. Each button closes this popup and
 * opens a SharePopupWindow marked as a team home share for teamId. The constructor derives two
 * extra links from shareUrl, one with jy=1 and one with jy=1 and price=1, and each button picks
 * one of the three links.
 */
package com.welvolio.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.welvolio.R;
import com.welvolio.util.ShareHelper;

public class CooperationTeamShareDialog extends BottomPushPopupWindow<Void> {
    private String teamId;
    /**
     * shareUrl goes to rl_QQ, shareUrlJy to rl_friend and shareUrlJyPrice to rl_friend_circle.
     */
    private String shareLogo,shareUrl,shareTitle,shareUrlJy,shareUrlJyPrice;
    private Activity mActiviey;

    public CooperationTeamShareDialog(Context context, Activity mActiviey, String teamId, String shareLogo, String shareTitle, String shareUrl) {
        super(context, null);
        this.mActiviey=mActiviey;
        this.teamId=teamId;
        this.shareLogo=shareLogo;
        this.shareUrl=shareUrl;
        this.shareTitle=shareTitle;
        this.shareUrlJy=shareUrl;
        if(!TextUtils.isEmpty(shareUrl)){
            // A '?' already in the URL means a query exists, so jy is joined with '&'; e.g.
            // "t.html?id=3" becomes "t.html?id=3&jy=1", while "t.html" becomes "t.html?jy=1".
            if(shareUrl.contains("?")){
                shareUrlJy+="&";
            }else{
                shareUrlJy+="?";
            }
            shareUrlJy+="jy=1";
        }
        this.shareUrlJyPrice=shareUrlJy;
        // price is joined with '&' because the jy link has a query by now; with an empty or null
        // shareUrl both derived links stay equal to shareUrl.
        if(!TextUtils.isEmpty(shareUrl)){
            shareUrlJyPrice+="&price=1";
        }
    }

    @SuppressLint("InflateParams")
    @Override
    protected View generateCustomView(Void i) {
        final View view = View.inflate(context, R.layout.dialog_activity_team_share, null);
        view.findViewById(R.id.rl_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closed before the share popup is built, so the two are not shown together.
                dismiss();
                SharePopupWindow sharePopupWindow = new SharePopupWindow(mActiviey, mActiviey, shareTitle, null, shareLogo, shareUrlJy, new ShareHelper.ShareCallback() {
                    @Override
                    public void start() {

                    }

                    @Override
                    public void success() {

                    }
                });
                // Marks the popup as a team home share for teamId; the three buttons set the same
                // flag and differ only in the link.
                sharePopupWindow.setTeamHomeShare(true,teamId);
                sharePopupWindow.show(mActiviey);
            }
        });
        view.findViewById(R.id.rl_friend_circle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                SharePopupWindow sharePopupWindow = new SharePopupWindow(mActiviey,  mActiviey, shareTitle, null, shareLogo, shareUrlJyPrice, new ShareHelper.ShareCallback() {
                    @Override
                    public void start() {

                    }

                    @Override
                    public void success() {

                    }
                });
                sharePopupWindow.setTeamHomeShare(true,teamId);
                sharePopupWindow.show(mActiviey);

            }
        });
        view.findViewById(R.id.rl_QQ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                SharePopupWindow sharePopupWindow = new SharePopupWindow(mActiviey,  mActiviey, shareTitle, null, shareLogo, shareUrl, new ShareHelper.ShareCallback() {
                    @Override
                    public void start() {

                    }

                    @Override
                    public void success() {

                    }
                });
                sharePopupWindow.setTeamHomeShare(true,teamId);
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
}
