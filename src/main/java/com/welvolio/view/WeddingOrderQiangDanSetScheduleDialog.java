/*
 * Shows a non-cancelable notice with two actions. One only closes it; the other closes it and
 * opens, through ActivityNavigator, the url given at construction.
 */
package com.welvolio.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welvolio.R;
import com.welvolio.util.ActivityNavigator;

public class WeddingOrderQiangDanSetScheduleDialog extends BaseDialog {

	private Context mContext;
	private Activity mActivity;
	/**
	 * Defaults to empty. Only the String constructor replaces it, so with the int constructor the
	 * go-set button opens an empty url.
	 */
	private String url = "";

	public WeddingOrderQiangDanSetScheduleDialog(Context context, int theme) {
		super(context, 2131820790);
		this.mContext = context;
	}

	public WeddingOrderQiangDanSetScheduleDialog(Context context, String url) {
		super(context, 2131820790);
		this.mContext = context;
		this.url = url;
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	public void setActivity(Activity activity) {
		this.mActivity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_wedding_order_qiangdan_set_schedule, null);
		setContentView(view);
		TextView tvOk = (TextView) view.findViewById(2131233178);
		TextView tvGoSet = (TextView) view.findViewById(2131232927);
		tvOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		tvGoSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The page is opened from mContext rather than mActivity, so this path works even
				// if setActivity was never called.
				dismiss();
				ActivityNavigator.openWebPage(mContext, url);
			}
		});
	}

}
