/*
 * Collects a market price and a cooperation price for one wedding order, checks them locally, and
 * posts them with the order id to qiangDanWeddingOrder.do. A caller sets the activity, order id
 * and success callback, then shows the dialog. Only after that does it fill the edit fields,
 * because those views are created in onCreate on first show. On a server result of 1 the dialog
 * closes and passes the response JSON to the callback. Any other result leaves it open and shows
 * the server message in an alert.
 */
package com.welvolio.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.R;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;

import org.json.JSONObject;

public class WeddingOrderQiangDanPriceDialog extends BaseDialog {

	private Context mContext;
	private Activity mActivity;
	private String weddingOrderId;
	private EditText edtMarketPrice, edtCooperationPrice, edtCity;
	private TextView tvCancel, tvOk;
	private ImageView ivCancel;
	/**
	 * Called with the response JSON only after a result of 1. It may stay null, in which case a
	 * successful submit just closes the dialog.
	 */
	public SuccessCallBack successCallBack;

	public WeddingOrderQiangDanPriceDialog(Context context, int theme) {
		super(context, 2131820790);
		this.mContext = context;
	}

	public WeddingOrderQiangDanPriceDialog(Context context) {
		super(context, 2131820790);
		this.mContext = context;
		// Only this constructor makes the dialog non-cancelable. It then closes through the two
		// cancel controls or a successful submit.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	public void setActivity(Activity activity) {
		this.mActivity = activity;
	}

	public void setWeddingOrderId(String weddingOrderId) {
		this.weddingOrderId = weddingOrderId;
	}

	/**
	 * Writes straight into the view, so calling it before the dialog has been shown hits a null
	 * edtMarketPrice; the same holds for the other two text setters.
	 */
	public void setMarketPrice(String marketPrice) {
		edtMarketPrice.setText(marketPrice);
	}

	public void setCooperationPrice(String cooperationPrice) {
		edtCooperationPrice.setText(cooperationPrice);
	}

	public void setCity(String city) {
		edtCity.setText(city);
	}

	public void setSuccessCallBack(SuccessCallBack successCallBack) {
		this.successCallBack = successCallBack;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_wedding_order_qiangdan_price, null);
		setContentView(view);
		edtMarketPrice = (EditText) view.findViewById(2131231209);
		edtCooperationPrice = (EditText) view.findViewById(2131231197);
		edtCity = (EditText) view.findViewById(2131231190);
		tvCancel = (TextView) view.findViewById(2131232923);
		tvOk = (TextView) view.findViewById(2131233178);
		ivCancel = (ImageView) view.findViewById(2131231421);
		edtMarketPrice.requestFocus();

		ivCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		tvOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in a fixed order and stop at the first failure with a toast.
				// First the market price must be present, numeric and in range, then the same for
				// the cooperation price, and finally the cooperation price must not exceed the
				// market price.
				String marketPrice = edtMarketPrice.getText().toString().trim(), cooperationPrice = edtCooperationPrice.getText()
						.toString().trim();

				if (TextUtils.isEmpty(marketPrice)) {
					ToastUtil.show("请填写市场价");
					return;
				}

				try {
					int marketPriceInt = Integer.parseInt(marketPrice);
					// Both bounds are inclusive: 100 and 100000 pass, while 99 or 100001 are
					// refused. Text that parseInt rejects, such as "12.5", goes to the catch
					// instead.
					if (marketPriceInt < 100 || marketPriceInt > 100000) {
						ToastUtil.show("市场价区间只能在100到100000之间");
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.show("市场价只能是数字");
					return;
				}

				if (TextUtils.isEmpty(cooperationPrice)) {
					ToastUtil.show("请填写合作价");
					return;
				}

				int cooperationPriceInt;
				try {
					cooperationPriceInt = Integer.parseInt(cooperationPrice);
					if (cooperationPriceInt < 100 || cooperationPriceInt > 100000) {
						ToastUtil.show("合作价区间只能在100到100000之间");
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.show("合作价只能是数字");
					return;
				}

				// Parsing the market price again cannot fail here, since it already passed
				// parseInt above. For example, market 5000 with cooperation 6000 is refused, while
				// equal prices are allowed.
				if (cooperationPriceInt > Integer.parseInt(marketPrice)) {
					ToastUtil.show("合作价不能大于市场价");
					return;
				}

				HttpParams params = new HttpParams();
				params.put("weddingOrderId", weddingOrderId);
				// The trimmed strings are sent as typed, not the parsed ints, so "0300" goes out
				// as "0300" although it checked as 300.
				params.put("marketPrice", marketPrice);
				params.put("cooperationPrice", cooperationPrice);
				// mActivity must be set before OK is pressed, because it tags the request and
				// hosts both the progress callback and any error alert.
				OkGo.<String> post(MyApplication.apiRootUrl + "qiangDanWeddingOrder.do").tag(mActivity).params(params)
						.execute(new ProgressJsonCallback(mActivity, "提交数据") {
							@Override
							public void onSuccess(int result, String msg, JSONObject json, String error_code) throws Exception {
								if (result == 1) {
									WeddingOrderQiangDanPriceDialog.this.dismiss();
									if (successCallBack != null) {
										successCallBack.callBack(json);
									}
								} else {
									new AlertDialog(mActivity).builder().setTitle("提示").setMsg(msg).setPositiveButton("确定", new View.OnClickListener() {
										@Override
										public void onClick(View v) {

										}
									}).show();
								}
							}
						});
			}
		});
	}

	public interface SuccessCallBack {
		public void callBack(JSONObject json);
	}
}
