/*
 * Edits a list of area/price rows plus a free-text price description and posts them to the
 * server's submitPrice.do endpoint. All rows live in listPrices, a list of string maps shared by
 * the row binder, its text watchers, the add, move-up and delete handlers, and the save button.
 * Rows are first seeded from a "userInfo" JSON extra. When a memberAccessToken extra is present,
 * the title carries the "name" extra and the save request also sends both access tokens. A
 * successful save sets RESULT_OK and closes the screen.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.R;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.MyApplication;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.LinearListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PriceManagerActivity extends BaseActivity {
	
	private LinearListView listView;
	private MapListAdapter adapter;
	/**
	 * Each map holds "area" and "price"; list order is both display order and the order sent on
	 * save, and empty strings mark blank rows.
	 */
	private List<Map<String, String>> listPrices = new ArrayList<>();
	private TextView tvAddMore;
	private EditText edtPriceDesc;
	/**
	 * Only non-empty when the caller passes the extra; it changes the title and adds the two token
	 * parameters on save.
	 */
	private String memberAccessToken;
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.tvAddMore:
			
			// Appends a blank row; blank rows are skipped on save, so extra ones never reach the
			// server.
			Map<String, String> item = new HashMap<>();
			item.put("area", ""); 		
			item.put("price", ""); 		
			listPrices.add(item);
			listView.notifyChange();
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_price_manager);
		
		setBackButton();
		setTitleMessage("价格管理");
		
		memberAccessToken = getIntent().getStringExtra("memberAccessToken");
		if (!TextUtils.isEmpty(memberAccessToken)) {
			setTitleMessage(getIntent().getStringExtra("name") + "价格管理");			
		}
		// The save handler validates every row, builds the JSON array and posts it.
		setTitleButton("保存", new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				try {
					JSONArray jArrPrices = new JSONArray();
					// Counts only complete rows so the array has no gaps; rows (A,10), (blank),
					// (B,20) are written at indexes 0 and 1.
					int priceIndex = 0;
					for(int i = 0; i < listPrices.size(); i++) {
						String area = listPrices.get(i).get("area");
						String price = listPrices.get(i).get("price");
							
						// A row with just one of its two fields filled stops the save, and the
						// toast names the 1-based row number; rows with both fields empty pass
						// silently.
						if(TextUtils.isEmpty(area) && !TextUtils.isEmpty(price)) {
							ToastUtil.show("请输入第" + (i + 1) + "行区域");
							return;
						}
						
						if(!TextUtils.isEmpty(area) && TextUtils.isEmpty(price)) {
							ToastUtil.show("请输入第" + (i + 1) + "行价格");
							return;
						}
						
						if(!TextUtils.isEmpty(area) && !TextUtils.isEmpty(price)) {
							JSONObject jObj = new JSONObject();
							jObj.put("area", area);
							jObj.put("price", price);
							jArrPrices.put(priceIndex, jObj);
							priceIndex++;
						}
					}
					
					String priceDesc = edtPriceDesc.getText().toString().trim();
					
					HttpParams params = new HttpParams();
					// Sent as one JSON string such as [{"area":"A","price":"10"}]; with no
					// complete rows this is "[]".
					params.put("prices", jArrPrices.toString());
					params.put("priceDesc", priceDesc);
					
					// kefuAccessToken comes from stored preferences while accessToken is the
					// member's own; without a member token neither is added here.
					if (!TextUtils.isEmpty(memberAccessToken)) {
						params.put("kefuAccessToken", AppPreferenceStore.getAccessToken());
						params.put("accessToken", memberAccessToken);
					}
					
					OkGo.post(MyApplication.serverUrl + "submitPrice.do")
							.tag(PriceManagerActivity.this)
							.params(params)
							.execute(new ProgressJsonCallback(PriceManagerActivity.this, "提交数据") {
								
								@Override
								public void onSuccess(int result, String message,
										JSONObject obj, String allData) throws Exception {
									if (TextUtils.isEmpty(memberAccessToken)) {
										
									}
									showLongToast("保存价格成功");
									// RESULT_OK tells the starting activity that the save went
									// through.
									setResult(RESULT_OK);
									finish();
								}
								
							});
				} catch (Exception e) {
					// Any exception while building the request is only logged, so the button then
					// does nothing visible.
					e.printStackTrace();
				}
			}
		});
		
		tvAddMore.setOnClickListener(this);
		
		try {
			// Expects
			// {"result":...,"message":...,"data":{"info":{"priceDesc":...,"prices":[...],"province":...,"city":...}}};
			// a missing key throws and is only logged, leaving the list unseeded.
			String userInfo = getIntent().getStringExtra("userInfo");
			if (!TextUtils.isEmpty(userInfo)) {
				JSONObject jObj = new JSONObject(userInfo);
				int errcode = jObj.getInt("result");
				String errmsg = jObj.getString("message");
				// Rows are loaded only when result equals 1.
				if (errcode == 1) {
					JSONObject jData = jObj.getJSONObject("data");
					JSONObject jInfo = jData.getJSONObject("info");
					String priceDesc = jInfo.getString("priceDesc");
					JSONArray jArrPrice = jInfo.getJSONArray("prices");
					edtPriceDesc.setText(priceDesc);
					// With no saved prices, two rows are seeded: one prefilled with a place name
					// and no price, and one blank.
					if (jArrPrice.length() == 0) {
						Map<String, String> item = new HashMap<>();
						String province = jInfo.getString("province");
						String city = jInfo.getString("city");
						// Municipalities use the province name as the area, others use the city
						boolean eq = TextUtils.equals("北京市", province) || TextUtils.equals("天津市", province) || 
								TextUtils.equals("上海市", province) || TextUtils.equals("重庆市", province);
						item.put("area", eq ? province : city); 		
						item.put("price", ""); 		
						listPrices.add(item);
						
						Map<String, String> item2 = new HashMap<>();
						item2.put("area", ""); 		
						item2.put("price", ""); 		
						listPrices.add(item2);
					} else {
						// Otherwise each saved area/price pair is copied in server order.
						for(int i = 0; i < jArrPrice.length(); i++) {
							Map<String, String> item = new HashMap<>();
							item.put("area", jArrPrice.getJSONObject(i).getString("area"));
							item.put("price", jArrPrice.getJSONObject(i).getString("price"));
							listPrices.add(item);
						}
					}
					adapter.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The binder runs for each row; its listeners capture position, so they act on the map at
		// that index.
		adapter = new MapListAdapter(getApplicationContext(), listPrices, new MapListAdapter.ItemBinder() {
			
			@Override
			public void handle(final MapListAdapter.ViewHolder holder, Map<String, String> item,
					final int position) {
				holder.editTexts.get(0).setText(item.get("area"));
				holder.editTexts.get(1).setText(item.get("price"));

				ImageView imageDirect = holder.imageViews.get(0);
				// The first row has no row above it, so its move-up image is hidden, which also
				// keeps the swap from reading index -1.
				if(position == 0) {
					imageDirect.setVisibility(View.INVISIBLE);
				} else {
					imageDirect.setVisibility(View.VISIBLE);
				}
				
				// Focusing the last row gives the cursor to a row just added through tvAddMore.
				if(position == listPrices.size() - 1) {
					holder.editTexts.get(0).requestFocus();
				}
				
				holder.editTexts.get(0).addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
					}

					@Override
					public void afterTextChanged(Editable s) {
						// Writing typed text back into the shared map is what lets the save
						// handler see edits.
						listPrices.get(position).put("area", s.toString());
					}
				});
				
				holder.editTexts.get(1).addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
					}

					@Override
					public void afterTextChanged(Editable s) {
						listPrices.get(position).put("price", s.toString());
					}
				});
				
				// Swap this row with the one above it
				holder.imageViews.get(0).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// Values are exchanged between the two existing maps rather than swapping
						// the map objects, then the list is redrawn.
						String area = listPrices.get(position).get("area");
						String price = listPrices.get(position).get("price");
						
						listPrices.get(position).put("area", listPrices.get(position - 1).get("area"));
						listPrices.get(position).put("price", listPrices.get(position - 1).get("price"));
						
						listPrices.get(position - 1).put("area", area);
						listPrices.get(position - 1).put("price", price);
						
						listView.notifyChange();
					}
				});
				
				// Delete reads the current field text: a fully empty row is removed at once,
				// anything else asks for confirmation first.
				holder.imageViews.get(1).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						String area = holder.editTexts.get(0).getText().toString();
						String price = holder.editTexts.get(1).getText().toString();
						
						if(TextUtils.isEmpty(area) && TextUtils.isEmpty(price)) {
							listPrices.remove(position);
							listView.notifyChange();
						} else {
							new AlertDialog(PriceManagerActivity.this).builder().setTitle("提示").setMsg("确定要删除价格？").setPositiveButton("确定", new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									listPrices.remove(position);
									listView.notifyChange();
								}
							}).setNegativeButton("取消", new View.OnClickListener() {
								
								// Cancelling leaves the row untouched.
								@Override
								public void onClick(View v) {
									
								}
							}).show();
						}
					}
				});
			}
		}, R.layout.price_manager_item);
		
		// Divider and adapter are set last, after the list has been seeded.
		listView.setDivider(R.drawable.horizontal_divider);
		listView.setAdapter(adapter);
		
	}
}
