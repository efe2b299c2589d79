/*
 * Presents one recommended wedding order from a string map and reports the user's choice to
 * submitWeddingOrderAskLook.do, with type 0 for close, 1 for more orders and 2 for grab. Grab
 * posts the order id to qiangDanWeddingOrder.do and branches on the result. A result of 1 opens
 * WeddingOrderQiangDanSuccessDialog, 2 shows the server message, 3 asks for prices through
 * WeddingOrderQiangDanPriceDialog, and 4 offers an upload screen chosen by the returned type.
 * setData must follow show(), because it writes to views that onCreate creates and supplies the
 * activity and map that every click handler reads.
 */
package com.welvolio.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.R;
import com.welvolio.activity.AddDynamicActivity;
import com.welvolio.activity.AddTeletextActivity;
import com.welvolio.activity.AddVideoActivity;
import com.welvolio.activity.WeddingOrderMeTabActivity;
import com.welvolio.activity.WeddingOrderQiangDanSetActivity;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.MyApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WeddingOrderRecommendDialog extends BaseDialog {

	private Context mContext;
	private Activity mActivity;
	private TextView tvSet, tvName, tvDate, tvRole, tvAddress, tvPrice, tvComment, tvClose, tvMoreOrder, tvQiangdan;
	private VipImageView ivAvatar;
	private View lMoreOrderLine;

	/**
	 * Holds the map from setData. The handlers read weddingOrderId, city and askIds from it, so
	 * every button assumes setData has run.
	 */
	private Map<String, String> data = null;

	public WeddingOrderRecommendDialog(Context context, int theme) {
		super(context, 2131820790);
		this.mContext = context;
	}

	public WeddingOrderRecommendDialog(Context context) {
		super(context, 2131820790);
		this.mContext = context;
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	public void setData(Activity activity, Map<String, String> data) {
		this.mActivity = activity;
		this.data = data;
		// Besides those, the map is read for avatar, name, date, role, address, price, comment and
		// moreCount.
		ivAvatar.setImage(data.get("avatar"), 28);
		tvName.setText(data.get("name"));
		tvDate.setText(data.get("date"));
		tvRole.setText(data.get("role"));
		tvAddress.setText(data.get("address"));
		tvPrice.setText(data.get("price"));
		String comment = data.get("comment");
		// An empty or missing comment hides the line entirely rather than showing the bare label
		// with nothing after it.
		if (TextUtils.isEmpty(comment)) {
			tvComment.setVisibility(View.GONE);
		} else {
			tvComment.setVisibility(View.VISIBLE);
			tvComment.setText("备注：" + comment);
		}

		// moreCount must hold a decimal integer; a missing or non-numeric value makes parseInt
		// throw out of setData. With 3 the link reads 更多订单(3) and its divider shows; with 0 or
		// less both are hidden.
		int moreCount = Integer.parseInt(data.get("moreCount"));
		if (moreCount > 0) {
			tvMoreOrder.setVisibility(View.VISIBLE);
			lMoreOrderLine.setVisibility(View.VISIBLE);
			tvMoreOrder.setText("更多订单(" + moreCount + ")");
		} else {
			tvMoreOrder.setVisibility(View.GONE);
			lMoreOrderLine.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_wedding_order_recommend, null);
		setContentView(view);
		tvSet = (TextView) view.findViewById(2131233306);
		tvName = (TextView) view.findViewById(2131233150);
		tvDate = (TextView) view.findViewById(2131232983);
		tvRole = (TextView) view.findViewById(2131233269);
		tvAddress = (TextView) view.findViewById(2131232857);
		tvPrice = (TextView) view.findViewById(2131233211);
		tvComment = (TextView) view.findViewById(2131232951);
		tvClose = (TextView) view.findViewById(2131232944);
		tvMoreOrder = (TextView) view.findViewById(2131233145);
		tvQiangdan = (TextView) view.findViewById(2131233234);
		ivAvatar = (VipImageView) view.findViewById(2131231410);
		lMoreOrderLine = view.findViewById(2131231924);

		tvSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens WeddingOrderQiangDanSetActivity without dismissing, so this dialog stays
				// up underneath.
				ActivityNavigator.startActivityByClass(mActivity, WeddingOrderQiangDanSetActivity.class);
			}
		});
		tvClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// The report is fire-and-forget because its callback ignores the response, so
				// closing never waits for it.
				submitWeddingOrderAskLook(0);
			}
		});

		tvMoreOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// Reports type 1, then opens WeddingOrderMeTabActivity with recommend set to true.
				submitWeddingOrderAskLook(1);

				Map<String, Object> params = new HashMap<String, Object>();
				params.put("recommend", true);
				ActivityNavigator.launchWithParams(mActivity, WeddingOrderMeTabActivity.class, params);
			}
		});

		tvQiangdan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The type 2 report goes out before and apart from the grab request, so it is sent
				// even if the grab is refused.
				submitWeddingOrderAskLook(2);
				HttpParams params = new HttpParams();
				params.put("weddingOrderId", data.get("weddingOrderId"));
				OkGo.<String> post(MyApplication.apiRootUrl + "qiangDanWeddingOrder.do").tag(mActivity).params(params)
						.execute(new ProgressJsonCallback(mActivity, "提交抢单") {
							@Override
							public void onSuccess(int result, String msg, JSONObject json, String error_code) throws Exception {
								AlertDialog dialog;
								// Results outside 1 to 4 fall to default and do nothing, which
								// leaves this dialog open.
								switch (result) {
								case 1:
									// openAutoQiangDan decides whether the success dialog shows
									// its settings button. getString throws if the key is absent,
									// which ends onSuccess before anything is dismissed.
									qiangDanSuccess(json.getString("openAutoQiangDan"));
									break;
								case 2:
									dialog = new AlertDialog(mActivity).builder().setTitle("提示").setMsg(msg).setPositiveButton("确定", new View.OnClickListener() {
										@Override
										public void onClick(View v) {

										}
									});
									dialog.show();
									break;
								case 3:
									// This dialog stays open while the price dialog is up. It
									// closes only when the price dialog's own successful submit
									// calls back into qiangDanSuccess.
									WeddingOrderQiangDanPriceDialog priceDialog = new WeddingOrderQiangDanPriceDialog(mActivity);
									priceDialog.setActivity(mActivity);
									priceDialog.setSuccessCallBack(new WeddingOrderQiangDanPriceDialog.SuccessCallBack() {
										@Override
										public void callBack(JSONObject json) {
											try {
												qiangDanSuccess(json.getString("openAutoQiangDan"));
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
									// show() must come before the setters because it runs
									// onCreate, which creates the fields they write to. The order
									// id and city come from this dialog's map, and the two prices
									// from the grab response.
									priceDialog.show();
									priceDialog.setWeddingOrderId(data.get("weddingOrderId"));
									priceDialog.setCity(data.get("city"));
									priceDialog.setMarketPrice(json.getString("marketPrice"));
									priceDialog.setCooperationPrice(json.getString("cooperationPrice"));
									break;
								case 4:
									final String type = json.getString("type");

									dialog = new AlertDialog(mActivity).builder().setTitle("提示").setMsg(msg).setPositiveButton("上传作品", new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// Type "1", "2" or "3" opens AddDynamicActivity,
											// AddVideoActivity or AddTeletextActivity; any other
											// value makes the button do nothing.
											if (TextUtils.equals(type, "1")) {
												ActivityNavigator.startActivityByClass(mActivity, AddDynamicActivity.class);
											} else if (TextUtils.equals(type, "2")) {
												ActivityNavigator.startActivityByClass(mActivity, AddVideoActivity.class);
											} else if (TextUtils.equals(type, "3")) {
												ActivityNavigator.startActivityByClass(mActivity, AddTeletextActivity.class);
											}
										}
									}).setNegativeButton("取消", new View.OnClickListener() {
										@Override
										public void onClick(View v) {

										}
									});
									dialog.show();
									break;
								default:
									break;
								}
							}
						});
			}
		});
	}

	private void qiangDanSuccess(String openAutoQiangDan) {
		// Closes this dialog first, then shows the success dialog on mActivity. Only "1" turns on
		// its settings button; anything else, including null, hides it.
		dismiss();
		WeddingOrderQiangDanSuccessDialog dialog = new WeddingOrderQiangDanSuccessDialog(mActivity, TextUtils.equals(openAutoQiangDan, "1"));
		dialog.show();
	}

	private void submitWeddingOrderAskLook(int type) {
		HttpParams params = new HttpParams();
		// askIds is passed on from the map as is; type is 0, 1 or 2 depending on which button was
		// pressed.
		params.put("askIds", data.get("askIds"));
		params.put("type", type);
		OkGo.<String> post(MyApplication.apiRootUrl + "submitWeddingOrderAskLook.do").tag(mActivity).params(params)
				.execute(new JsonCallback() {
					@Override
					public void onSuccess(int result, String msg, JSONObject json, String error_code) throws Exception {
					}
				});
	}
}
