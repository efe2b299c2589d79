/*
 * Bottom popup with no data item. Its view is built in generateCustomView with two buttons that
 * share the stored title, image and link through ShareHelper, one to a WeChat chat and one to the
 * timeline, plus a cancel button. Each button dismisses the popup before it acts. tvHint is
 * assigned only in generateCustomView, so setShareHint needs that method to have run first.
 */
package com.welvolio.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welvolio.R;
import com.welvolio.util.ShareHelper;

/**
 * 作品分享: shares a work's page (title, image, link) to a WeChat chat or the timeline only, under
 * an optional hint.
 */
public class ShareOnlyVideoPopupWindow extends BottomPushPopupWindow<Void> {
    private final Activity mActivity;
    private final String title;
    private final String image;
    private final String url;
    private TextView tvHint;

    public ShareOnlyVideoPopupWindow(Context context, Activity activity, String title, String image, String url) {
        super(context, null);
        this.mActivity = activity;
        this.title = title;
        this.image = image;
        this.url = url;
    }

    @Override
    protected View generateCustomView(Void data) {
        View view = View.inflate(context, R.layout.share_only_video_popwindow, null);
        tvHint = (TextView) view.findViewById(R.id.tv_share_hint);
        view.findViewById(R.id.share_wx_session).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The chat share passes an empty description and a null callback, so no share
                // result comes back to the caller.
                ShareHelper.shareWebpageToSession(mActivity, image, title, "", url, null);
            }
        });
        view.findViewById(R.id.share_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The timeline variant takes no description argument at all.
                ShareHelper.shareWebpageToTimeline(mActivity, image, title, url, null);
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

    public void setShareHint(String hint) {
        tvHint.setText(hint);
        // A null or empty hint hides the hint line; any other text shows it.
        tvHint.setVisibility(TextUtils.isEmpty(hint) ? View.GONE : View.VISIBLE);
    }
}
