/*
 * Shows a VIP purchase screen. It fetches the user's VIP info and price tiers from the server,
 * then fills the header, the price slots and a grid of perk items. A buy button opens a sheet
 * offering two payment channels. The chosen channel posts the tier type and enterType to its order
 * endpoint and passes the reply to callAliPay or callWeiXinPay. On paySuccess the result is set to
 * OK and loadData runs again, so the screen shows the new VIP status.
 */
package com.welvolio.activity;

import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.R;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.AppUtils;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RoleNames;
import com.welvolio.view.ActionSheetDialog;
import com.welvolio.view.InviteRegisterPopupWindow;
import com.welvolio.view.VipImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MusicVipActivity_backup extends BasePayActivity {

	private VipImageView ivAvatar;
	private TextView tvName, tvVipDate;
	private Button btnOpen1, btnOpen2, btnOpen3, btnOpenForever;
	private TextView tvPrice1, tvPrice2, tvPrice3, tvPriceForever;
	private TextView tvMonth1, tvMonth2, tvMonth3, tvMonthForever;
	private TextView tvOldPrice1, tvOldPrice2, tvOldPrice3, tvOldPriceForever;
	private View lInviteRegister,lForever;
	private Button btnInviteRegister;

	private TextView tvDesc1, tvDesc2, tvDesc3, tvDescForever;

	private GridView gridView;
	MapListAdapter adapter = null;
	/**
	 * Backing list shared with the adapter; it is refilled in place by clear and add, so the
	 * adapter keeps the same reference and only needs notifyDataSetChanged.
	 */
	private List<Map<String, String>> listDatas = new ArrayList<>();

	/**
	 * Null until onCreate assigns it. Both order methods unbox it, so they rely on onCreate having
	 * run first.
	 */
	private Integer enterType = null;

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int type;
		if (v.getId() == R.id.btnOpen1) {
			type = 1;
			openVip(type);
		} else if (v.getId() == R.id.btnOpen2) {
			type = 2;
			openVip(type);
		} else if (v.getId() == R.id.btnOpen3 || v.getId() == R.id.btnOpenForever) {
			type = 3;
			openVip(type);
		} else if(v.getId() == R.id.btnInviteRegister){
			new InviteRegisterPopupWindow(getApplicationContext(), this).show(this);
		}else if(v.getId() == R.id.btnInviteRegister2){
			ActivityNavigator.startActivityByClass(this, InviteRegisterActivity.class);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.music_vip_backup);

		setTitleMessage("\u5f00\u901aVIP\u4f1a\u5458");
		setBackButton();

		// view fields are bound by the base activity after setContentView
		tvOldPrice1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		tvOldPrice2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		tvOldPrice3.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		tvOldPriceForever.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		// Falls back to 0 when the launching intent carries no enterType extra, so after onCreate
		// the field is never null.
		enterType = getIntent().getIntExtra("enterType", 0);
		lInviteRegister.setOnClickListener(this);

		String alertTitle = getIntent().getStringExtra("alertTitle");
		if (!TextUtils.isEmpty(alertTitle)) {
			showAlertDialog(alertTitle);
		}


		// Each map's "text" value goes into the item's first text view and its "icon" value into
		// the first image view.
		adapter = new MapListAdapter(getApplicationContext(), listDatas, new MapListAdapter.ItemBinder() {
			@Override
			public void handle(MapListAdapter.ViewHolder holder, Map<String, String> data, int position) {
				holder.textViews.get(0).setText(data.get("text"));
				ImageLoader2.loadThumbnail38(data.get("icon"), holder.imageViews.get(0));
			}
		}, R.layout.music_vip_ad_item_view);

		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position indexes listDatas, the same list the adapter displays. Items with an
				// empty or missing "action" do nothing when tapped; otherwise the value is parsed
				// as a Uri and opened.
				Map<String, String> vipData = listDatas.get(position);
				String action = vipData.get("action");
				if (!TextUtils.isEmpty(action)) {
					AppUtils.startUriActivity(MusicVipActivity_backup.this, Uri.parse(action));
				}

			}
		});
		loadData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void paySuccess() {
		// The OK result is set before reloading, so the caller sees success even if the refresh
		// request fails.
		setResult(RESULT_OK);
		loadData();
	}


	/**
	 * The sheet captures type as final. The first item sends it to the Alipay order request and
	 * the second to the WeChat order request.
	 */
	public void openVip(final int type) {
		new ActionSheetDialog(this).builder().setCancelable(true).setCanceledOnTouchOutside(true)
				.addSheetItem("\u652f\u4ed8\u5b9d\u652f\u4ed8", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						generateAlipayVipOrder(type);
					}
				}).addSheetItem("\u5fae\u4fe1\u652f\u4ed8", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						generateWeixinVipOrder(type);
					}
				}).show();
	}

	private void generateAlipayVipOrder(int type) {
		HttpParams params = new HttpParams();
		params.put("type", type);
		// Unboxing with intValue throws if enterType is still null, which is the case before
		// onCreate runs.
		params.put("enterType", enterType.intValue());
		OkGo.post(MyApplication.apiRootUrl + "generateAliPayVipOrder.do").tag(this).params(params).execute(new ProgressJsonCallback(this, "\u63d0\u4ea4\u6570\u636e") {
			@Override
			public void onSuccess(int total, String message, JSONObject jsonObject, String jsonData) throws Exception {
				callAliPay(jsonObject);
			}
		});
	}

	private void generateWeixinVipOrder(int type) {
		HttpParams params = new HttpParams();
		params.put("type", type);
		params.put("enterType", enterType.intValue());
		OkGo.post(MyApplication.apiRootUrl + "generateWeiXinVipOrder.do").tag(this).params(params).execute(new ProgressJsonCallback(this, "\u63d0\u4ea4\u6570\u636e") {
			@Override
			public void onSuccess(int total, String message, JSONObject jsonObject, String jsonData) throws Exception {
				callWeiXinPay(jsonObject);
			}
		});

	}

	@Override
	protected void loadData() {
		super.loadData();

		HttpParams params = new HttpParams();
		OkGo.post(MyApplication.apiRootUrl + "vipUserInfo.do").tag(this).params(params).execute(new ProgressJsonCallback(this, "\u63d0\u4ea4\u6570\u636e") {
			@Override
			public void onSuccess(int total, String message, JSONObject jsonObject, String jsonData) throws Exception {
				// org.json getString throws when a key is absent, so a reply missing any field
				// read here stops the rest of this update.
				ivAvatar.setImage(jsonObject.getString("avatar"), 36);
				tvName.setText(RoleNames.getRoleNameByCode(jsonObject.getString("role")) + " " + jsonObject.getString("name"));
				tvVipDate.setText(jsonObject.getString("vipDesc"));

				JSONArray priceList = jsonObject.getJSONArray("priceList");

				// Array index maps to a slot: 0 fills slot 1, 1 fills slot 2, and 2 fills the
				// forever slot. For example, a four-entry list fills those three slots and ignores
				// the fourth. A shorter list leaves the remaining slots with their earlier text.
				// The tvPrice3 group is not written by this loop.
				for (int i = 0; i < priceList.length(); i++) {
					JSONObject info = priceList.getJSONObject(i);
					if (i == 0) {
						tvPrice1.setText("\uffe5" + info.getString("price"));
						tvMonth1.setText(info.getString("month"));
						tvOldPrice1.setText("\uffe5" + info.getString("oldPrice"));
						tvOldPrice1.setText("\uffe5" + info.getString("oldPrice"));
						// setFlags replaces all paint flags with the strike-through flag, so each
						// call leaves only that flag set.
						tvOldPrice1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

						tvDesc1.setText(info.getString("desc"));

					} else if (i == 1) {
						tvPrice2.setText("\uffe5" + info.getString("price"));
						tvMonth2.setText(info.getString("month"));
						tvOldPrice2.setText("\uffe5" + info.getString("oldPrice"));
						tvOldPrice2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
						tvDesc2.setText(info.getString("desc"));
					} else if (i == 2) {
						tvPriceForever.setText("\uffe5" + info.getString("price"));
						tvMonthForever.setText(info.getString("month"));
						tvOldPriceForever.setText("\uffe5" + info.getString("oldPrice"));
						tvOldPriceForever.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
						tvDescForever.setText(info.getString("desc"));
					}
				}

				// isNull is true for both a missing key and a JSON null. In either case the grid
				// keeps its previous items instead of being cleared.
				if (!jsonObject.isNull("vipList")) {
					JSONArray vipList = jsonObject.getJSONArray("vipList");
					listDatas.clear();
					for (int i = 0; i < vipList.length(); i++) {
						Map<String, String> map = JsonUtils.jsonToMap(vipList.getJSONObject(i));
						listDatas.add(map);
					}
					adapter.notifyDataSetChanged();
				}

				// The forever panel is shown only when vipForeverOpen is exactly the string "1".
				// Any other value hides it.
				lForever.setVisibility(TextUtils.equals(jsonObject.getString("vipForeverOpen"), "1") ? View.VISIBLE : View.GONE);

			}
		});
	}
}
