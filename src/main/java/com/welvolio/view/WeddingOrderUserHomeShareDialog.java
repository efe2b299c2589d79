/*
 * A bottom popup that offers two share entries and a cancel control. Each share entry closes the
 * popup and opens a SharePopupWindow with its own logo, title and url. The cooperation entry uses
 * the shareCooperation fields, while the other uses the plain share fields. Both pass an empty
 * description and a callback that ignores start and success.
 */
package com.welvolio.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.welvolio.R;
import com.welvolio.util.ShareHelper;

public class WeddingOrderUserHomeShareDialog extends BottomPushPopupWindow<Void> {
	private Activity mActiviey;
	private String shareLogo, shareUrl, shareTitle;
	private String shareCooperationLogo, shareCooperationTitle, shareCooperationUrl;
	/**
	 * Read when an entry is tapped, so setUserHomeShare takes effect as long as it is called
	 * before a share entry is clicked.
	 */
	private boolean isUserHomeShare = false;

	public WeddingOrderUserHomeShareDialog(Context context, Activity mActiviey, String shareLogo, String shareTitle,
			String shareUrl, String shareCooperationLogo, String shareCooperationTitle, String shareCooperationUrl) {
		// Passes null as the generic argument, which generateCustomView never reads.
		super(context, null);
		this.mActiviey = mActiviey;
		this.shareLogo = shareLogo;
		this.shareUrl = shareUrl;
		this.shareTitle = shareTitle;
		this.shareCooperationLogo = shareCooperationLogo;
		this.shareCooperationTitle = shareCooperationTitle;
		this.shareCooperationUrl = shareCooperationUrl;
	}

	@Override
	protected View generateCustomView(Void t) {
		View view = View.inflate(context, R.layout.dialog_cooperation_share, null);
		view.findViewById(2131232081).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				SharePopupWindow window = new SharePopupWindow(context, mActiviey, shareCooperationTitle, "", shareCooperationLogo,
						shareCooperationUrl, new ShareHelper.ShareCallback() {
							@Override
							public void start() {
							}
							@Override
							public void success() {
							}
						});
				// Forwards the current flag to the new window, the same way the other share entry
				// does.
				window.setUserHomeShare(isUserHomeShare);
				window.show(mActiviey);
			}
		});
		view.findViewById(2131231779).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				SharePopupWindow window = new SharePopupWindow(context, mActiviey, shareTitle, "", shareLogo, shareUrl, new ShareHelper.ShareCallback() {
					@Override
					public void start() {
					}
					@Override
					public void success() {
					}
				});
				window.setUserHomeShare(isUserHomeShare);
				window.show(mActiviey);
			}
		});
		view.findViewById(2131232923).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only closes the popup and opens no share window.
				dismiss();
			}
		});
		return view;
	}

	public void setUserHomeShare(boolean b) {
		this.isUserHomeShare = b;
	}
}
