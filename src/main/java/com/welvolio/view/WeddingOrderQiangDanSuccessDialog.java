/*
 * Confirms a successful grab of a wedding order. When isShowAutoQiangdan is true, it also offers a
 * button that closes it and opens WeddingOrderQiangDanSetActivity. The flag is read only in
 * onCreate, so it must be fixed at construction. The boolean constructor also makes the dialog
 * non-cancelable.
 */
package com.welvolio.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welvolio.R;
import com.welvolio.activity.WeddingOrderQiangDanSetActivity;

public class WeddingOrderQiangDanSuccessDialog extends BaseDialog {

	private Context mContext;
	private Activity mActivity;
	/**
	 * Defaults to true, so the int constructor always shows the tip, the settings button and the
	 * divider.
	 */
	private boolean isShowAutoQiangdan = true;

	public WeddingOrderQiangDanSuccessDialog(Context context, int theme) {
		super(context, 2131820790);
		this.mContext = context;
	}

	public WeddingOrderQiangDanSuccessDialog(Context context, boolean isShowAutoQiangdan) {
		super(context, 2131820790);
		this.mContext = context;
		this.isShowAutoQiangdan = isShowAutoQiangdan;
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_wedding_order_qiangdan_success, null);
		setContentView(view);
		TextView tvOk = (TextView) view.findViewById(2131233178);
		TextView tvGoSet = (TextView) view.findViewById(2131233186);
		TextView tvAutoTip = (TextView) view.findViewById(2131232884);
		View divider = view.findViewById(2131231750);

		// When the flag is false, all three views are set to GONE rather than left as blank space,
		// which leaves the OK button as the only action.
		if (!isShowAutoQiangdan) {
			tvAutoTip.setVisibility(View.GONE);
			tvGoSet.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		}
		tvOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		tvGoSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				Intent intent = new Intent(mContext, WeddingOrderQiangDanSetActivity.class);
				mContext.startActivity(intent);
			}
		});
	}
}
