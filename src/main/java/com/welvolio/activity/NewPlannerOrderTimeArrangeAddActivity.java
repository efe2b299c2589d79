/*
 * Loads a planner order's pickup-time arrangement from the server, lets the user set three
 * addresses (hotel, bridegroom, bride) and an ordered list of timed entries, then posts the whole
 * arrangement back. The flow runs onCreate, then initView, then loadData, whose response is handed
 * to initData to fill the address rows and arrangeArray. Taps either open the shared address
 * picker or the entry editor, and onActivityResult writes each returned value into the fields and
 * views. The adapter both renders and mutates arrangeArray, and save serialises it. addPostion and
 * isEdit are shared between the launch side and onActivityResult, so they must be set before the
 * entry editor is opened.
 */
package com.welvolio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.MyApplication;
import com.welvolio.util.PlannerRefreshSender;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.LinearListView;
import com.welvolio.view.PlannerOrderTimeArrangeAddDialog;
import com.uuzuche.lib_zxing.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewPlannerOrderTimeArrangeAddActivity extends BaseActivity {

	/**
	 * Request codes that onActivityResult uses to tell which screen returned. The three address
	 * requests all open the same picker activity and differ only by these values; 126 covers both
	 * adding and editing an entry.
	 */
	private static final int REQUEST_CODE_SELECT_HOTEL = 123;
	private static final int REQUEST_CODE_SELECT_BRIGEGROOM = 124;
	private static final int REQUEST_CODE_SELECT_BRIGE = 125;
	private static final int REQUEST_CODE_ADD_ITEM = 126;
	private View lBrideSelect;
	private View lBrideDetail;
	private View lBridegroomSelect;
	private View lBridegroomDetail;
	private View lHotelSelect;
	private View lHotelDetail;
	/**
	 * JSON strings holding at least address and detailAddress keys, exactly as received from the
	 * server or the picker. They are sent back unchanged on save, and an empty value shows the
	 * select row instead of the detail row.
	 */
	private String hotelAddress;
	private String brideAddress;
	private String bridegroomAddress;
	private TextView tvHotel;
	private TextView tvHotelDetail;
	private TextView tvBridegroom;
	private TextView tvBridegroomDetail;
	private TextView tvBride;
	private TextView tvBrideDetail;
	private TextView tvAdd;
	private LinearListView listView;
	private ArrangeAdapter adapter;
	/**
	 * Ordered entries, each with title, time (yyyy-MM-dd HH:mm) and comment. The adapter, the
	 * reorder buttons and onActivityResult all mutate this single array, and save sends it as a
	 * string.
	 */
	private JSONArray arrangeArray = new JSONArray();
	private String plannerOrderId = "";
	/**
	 * Index that the next REQUEST_CODE_ADD_ITEM result applies to. It is the insertion index when
	 * adding, or the edited row when isEdit is true; it is only read once the editor returns.
	 */
	private int addPostion = 0;
	private boolean isEdit = false;
	/**
	 * Start time supplied by the server. It is passed to the editor and used as the suggested time
	 * when no earlier entry exists.
	 */
	private String defaultTime = "";
	/**
	 * Preset title/comment pairs from the server; when this list is non-empty, adding an entry
	 * first goes through a picker dialog.
	 */
	private List<Map<String, String>> addTitles = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout._activity_new_planner_order_time_arrange_add);
		setTitleMessage("创建时间接亲表");
		setBackButton();
		// When true, a successful save also opens the detail screen for this order before this
		// screen finishes.
		toDetail = getIntent().getBooleanExtra("toDetail", false);
		setTitleButton("保存", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				save();
			}
		});
		initView();
	}

	/**
	 * The initialiser runs at construction, before onCreate, so the intent extra read there is
	 * what counts.
	 */
	private boolean toDetail = false;

	/**
	 * The adapter is attached before loadData so that notifyChange calls from the response have an
	 * adapter to refresh. The order id is read from the intent first because the request sends it.
	 */
	private void initView() {
		adapter = new ArrangeAdapter();
		listView.setAdapter(adapter);
		listView.setDivider(R.color.transparent);
		lHotelSelect.setOnClickListener(this);
		lHotelDetail.setOnClickListener(this);
		lBridegroomSelect.setOnClickListener(this);
		lBridegroomDetail.setOnClickListener(this);
		lBrideSelect.setOnClickListener(this);
		lBrideDetail.setOnClickListener(this);
		tvAdd.setOnClickListener(this);

		plannerOrderId = getIntent().getStringExtra("plannerOrderId");
		loadData();
	}

	@Override
	protected void loadData() {
		super.loadData();
		HttpParams params = new HttpParams();
		params.put("plannerOrderId", plannerOrderId);
		// Posts the order id. A response code of 1 fills the form and rebuilds addTitles; any
		// other code shows the server message in an alert.
		OkGo.post(MyApplication.baseUrl + "getPlannerOrderTimeArrange.do").tag(this).params(params)
				.execute(new ProgressJsonCallback(this, "获取数据") {

					@Override
					public void onSuccess(int code, String msg, org.json.JSONObject json, String throwable)
							throws Exception {
						if (code == 1) {
							// The form is filled first, and addTitles is cleared before refilling
							// so that a repeated load does not duplicate the presets.
							initData(json.getString("timeArrange"));
							addTitles.clear();
							JSONArray titles = JSON.parseArray(json.getString("addTitles"));
							for (int i = 0; i < titles.size(); i++) {
								Map<String, String> map = new HashMap<>();
								map.put("title", titles.getJSONObject(i).getString("title"));
								map.put("comment", titles.getJSONObject(i).getString("comment"));
								addTitles.add(map);
							}
						} else {
							showAlertDialog(msg);
						}
					}

					@Override
					public void onBefore(BaseRequest request) {
						super.onBefore(request);
					}

					@Override
					public void onAfter(String s, Exception e) {
						super.onAfter(s, e);
					}
				});
	}

	/**
	 * Returns without touching anything when timeArrange is empty. A parse exception part way
	 * through leaves the fields not yet reached at their previous values.
	 */
	private void initData(String timeArrange) {
		if (TextUtils.isEmpty(timeArrange)) {
			return;
		}
		try {
			JSONObject object = JSON.parseObject(timeArrange);
			defaultTime = object.getString("defaultTime");
			bridegroomAddress = object.getString("bridegroomAddress");
			// Each address toggles between its select row and its detail row, so exactly one of
			// the pair is visible once data has loaded.
			if (TextUtils.isEmpty(bridegroomAddress)) {
				lBridegroomSelect.setVisibility(View.VISIBLE);
				lBridegroomDetail.setVisibility(View.GONE);
			} else {
				lBridegroomSelect.setVisibility(View.GONE);
				lBridegroomDetail.setVisibility(View.VISIBLE);
				JSONObject addressObject = JSON.parseObject(bridegroomAddress);
				tvBridegroom.setText(addressObject.getString("address"));
				tvBridegroomDetail.setText(addressObject.getString("detailAddress"));
			}
			brideAddress = object.getString("brideAddress");
			if (TextUtils.isEmpty(brideAddress)) {
				lBrideSelect.setVisibility(View.VISIBLE);
				lBrideDetail.setVisibility(View.GONE);
			} else {
				lBrideSelect.setVisibility(View.GONE);
				lBrideDetail.setVisibility(View.VISIBLE);
				JSONObject addressObject = JSON.parseObject(brideAddress);
				tvBride.setText(addressObject.getString("address"));
				tvBrideDetail.setText(addressObject.getString("detailAddress"));
			}
			hotelAddress = object.getString("hotelAddress");
			if (TextUtils.isEmpty(hotelAddress)) {
				lHotelSelect.setVisibility(View.VISIBLE);
				lHotelDetail.setVisibility(View.GONE);
			} else {
				lHotelSelect.setVisibility(View.GONE);
				lHotelDetail.setVisibility(View.VISIBLE);
				JSONObject addressObject = JSON.parseObject(hotelAddress);
				tvHotel.setText(addressObject.getString("address"));
				tvHotelDetail.setText(addressObject.getString("detailAddress"));
			}
			// Entries arrive as a JSON string nested inside the object, mirroring how save writes
			// them, so they are parsed a second time. A missing value yields an empty array and a
			// list with no rows.
			JSONArray arranges = JSON.parseArray(object.getString("arranges"));
			arrangeArray = arranges == null ? new JSONArray() : arranges;
			listView.notifyChange();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the three address strings plus the entries serialised as a string inside timeArrange,
	 * the same shape that initData reads back.
	 */
	private void save() {
		JSONObject arrangeObject = new JSONObject();
		arrangeObject.put("bridegroomAddress", bridegroomAddress);
		arrangeObject.put("brideAddress", brideAddress);
		arrangeObject.put("hotelAddress", hotelAddress);
		arrangeObject.put("arranges", arrangeArray.toString());
		HttpParams params = new HttpParams();
		params.put("plannerOrderId", plannerOrderId);
		params.put("timeArrange", arrangeObject.toString());
		OkGo.post(MyApplication.baseUrl + "savePlannerOrderTimeArrange.do").tag(this).params(params)
				.execute(new ProgressJsonCallback(this, "提交数据") {

					@Override
					public void onSuccess(int code, String msg, org.json.JSONObject json, String throwable)
							throws Exception {
						if (code == 1) {
							// Broadcasts a refresh, optionally opens the detail screen, then sets
							// RESULT_OK and finishes. The detail screen is launched before finish
							// so this screen leaves the back stack afterwards.
							PlannerRefreshSender.sendRefreshBroadcast(NewPlannerOrderTimeArrangeAddActivity.this);
							if (toDetail) {
								Map<String, Object> map = new HashMap<>();
								map.put("plannerOrderId", plannerOrderId);
								ActivityNavigator.launchWithParams(NewPlannerOrderTimeArrangeAddActivity.this,
										NewPlannerOrderTimeArrangeDetailActivity.class, map);
							}
							ToastUtil.showSuccess(msg);
							setResult(RESULT_OK);
							finish();
						} else {
							showAlertDialog(msg);
						}
					}

					@Override
					public void onBefore(BaseRequest request) {
						super.onBefore(request);
					}

					@Override
					public void onAfter(String s, Exception e) {
						super.onAfter(s, e);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, such as the user backing out, leaves every field and
		// view unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_SELECT_HOTEL) {
				// The raw extra is stored before parsing. If parsing fails, the new string is
				// still saved while the views keep their old text. The same holds for the other
				// two addresses.
				hotelAddress = data.getStringExtra("addressInfo");
				try {
					org.json.JSONObject object = new org.json.JSONObject(hotelAddress);
					String address = object.getString("address");
					String detailAddress = object.getString("detailAddress");
					tvHotel.setText(address);
					tvHotelDetail.setText(detailAddress);
					lHotelSelect.setVisibility(View.GONE);
					lHotelDetail.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (requestCode == REQUEST_CODE_SELECT_BRIGEGROOM) {
				bridegroomAddress = data.getStringExtra("addressInfo");
				try {
					org.json.JSONObject object = new org.json.JSONObject(bridegroomAddress);
					String address = object.getString("address");
					String detailAddress = object.getString("detailAddress");
					tvBridegroom.setText(address);
					tvBridegroomDetail.setText(detailAddress);
					lBridegroomSelect.setVisibility(View.GONE);
					lBridegroomDetail.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (requestCode == REQUEST_CODE_SELECT_BRIGE) {
				brideAddress = data.getStringExtra("addressInfo");
				try {
					org.json.JSONObject object = new org.json.JSONObject(brideAddress);
					String address = object.getString("address");
					String detailAddress = object.getString("detailAddress");
					tvBride.setText(address);
					tvBrideDetail.setText(detailAddress);
					lBrideSelect.setVisibility(View.GONE);
					lBrideDetail.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (requestCode == REQUEST_CODE_ADD_ITEM) {
				String title = data.getStringExtra("title");
				String time = data.getStringExtra("time");
				String comment = data.getStringExtra("comment");
				// An edit overwrites the three fields in place. An add inserts at addPostion and
				// shifts later entries: with three entries, tapping add on row 0 sets addPostion
				// to 1, so the new entry becomes index 1 and the old rows 1 and 2 move to 2 and 3.
				if (isEdit) {
					arrangeArray.getJSONObject(addPostion).put("title", title);
					arrangeArray.getJSONObject(addPostion).put("time", time);
					arrangeArray.getJSONObject(addPostion).put("comment", comment);
				} else {
					JSONObject object = new JSONObject();
					object.put("title", title);
					object.put("time", time);
					object.put("comment", comment);
					arrangeArray.add(addPostion, object);
				}
				listView.notifyChange();
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The bottom add button appends, so addPostion equals the current size and getDefaultTime
		// then picks the last entry's time.
		if (v.getId() == R.id.tvAdd) {
			isEdit = false;
			addPostion = arrangeArray.size();
			addItem(getDefaultTime());
		} else if (v.getId() == R.id.lHotelSelect || v.getId() == R.id.lHotelDetail) {
			// The select and detail rows of each address open the same picker, so tapping a filled
			// address replaces it.
			ActivityNavigator.launchForResult(this, NewPlannerOrderSelectAddressActivity.class,
					REQUEST_CODE_SELECT_HOTEL);
		} else if (v.getId() == R.id.lBridegroomSelect || v.getId() == R.id.lBridegroomDetail) {
			ActivityNavigator.launchForResult(this, NewPlannerOrderSelectAddressActivity.class,
					REQUEST_CODE_SELECT_BRIGEGROOM);
		} else if (v.getId() == R.id.lBrideSelect || v.getId() == R.id.lBrideDetail) {
			ActivityNavigator.launchForResult(this, NewPlannerOrderSelectAddressActivity.class,
					REQUEST_CODE_SELECT_BRIGE);
		}
	}

	/**
	 * The row count comes straight from arrangeArray. Every mutation is followed by
	 * listView.notifyChange so the rows are rebuilt from the array.
	 */
	class ArrangeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return arrangeArray.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder;
			// Recycles inflated rows and caches their child views in a ViewHolder stored as the
			// view tag.
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(getApplicationContext()).inflate(R.layout._item_planner_time_arrange, null);
				holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
				holder.tvDate = (TextView) view.findViewById(R.id.tvDate);
				holder.tvTime = (TextView) view.findViewById(R.id.tvTime);
				holder.lUp = view.findViewById(R.id.lUp);
				holder.lDown = view.findViewById(R.id.lDown);
				holder.lDelete = view.findViewById(R.id.lDelete);
				holder.tvComment = (TextView) view.findViewById(R.id.tvComment);
				holder.lAdd = view.findViewById(R.id.lAdd);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// Listeners are rebound on every call so that the captured position and jsonObject
			// belong to the row currently shown, even for a recycled view.
			final JSONObject jsonObject = arrangeArray.getJSONObject(position);
			try {
				String time = jsonObject.getString("time");
				// The time must match yyyy-MM-dd HH:mm and is shown split into month/day and
				// hours:minutes. If parsing fails, title and comment are skipped too, and a
				// recycled row keeps its old text.
				Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time);
				holder.tvDate.setText(new SimpleDateFormat("MM月dd日").format(date));
				holder.tvTime.setText(new SimpleDateFormat("HH:mm").format(date));
				// A full-width colon is appended to the title for display only; the stored title
				// stays unchanged.
				holder.tvTitle.setText(jsonObject.getString("title") + "：");
				holder.tvComment.setText(jsonObject.getString("comment"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			holder.tvTitle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					editItem(position, jsonObject);
				}
			});
			holder.tvDate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					editItem(position, jsonObject);
				}
			});
			holder.tvTime.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					editItem(position, jsonObject);
				}
			});
			holder.tvComment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					editItem(position, jsonObject);
				}
			});
			holder.lDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new AlertDialog(NewPlannerOrderTimeArrangeAddActivity.this).builder().setTitle("提示")
							.setMsg("确定删除时间安排？").setPositiveButton("确定", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Removes the entry at the index captured when this row was bound,
							// then re-renders the list.
							arrangeArray.remove(position);
							listView.notifyChange();
						}
					}).setNegativeButton("取消", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					}).show();
				}
			});
			holder.lAdd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Inserts directly after this row. getDefaultTime then suggests this row's
					// time, because position + 1 - 1 equals position.
					addPostion = position + 1;
					isEdit = false;
					addItem(getDefaultTime());
				}
			});
			holder.lUp.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The first row cannot move up, so a hint is shown. Otherwise the three field
					// values are swapped with the row above while the JSONObject instances stay at
					// their indices.
					if (position == 0) {
						ToastUtil.showHint("不能更往上了额");
					} else {
						JSONObject tempObject = arrangeArray.getJSONObject(position - 1);
						String tempTime = tempObject.getString("time");
						String tempName = tempObject.getString("title");
						String tempComment = tempObject.getString("comment");
						JSONObject selfObject = arrangeArray.getJSONObject(position);
						String selfTime = selfObject.getString("time");
						String selfName = selfObject.getString("title");
						String selfComment = selfObject.getString("comment");
						arrangeArray.getJSONObject(position - 1).put("time", selfTime);
						arrangeArray.getJSONObject(position - 1).put("title", selfName);
						arrangeArray.getJSONObject(position - 1).put("comment", selfComment);
						arrangeArray.getJSONObject(position).put("time", tempTime);
						arrangeArray.getJSONObject(position).put("title", tempName);
						arrangeArray.getJSONObject(position).put("comment", tempComment);
						listView.notifyChange();
					}
				}
			});
			holder.lDown.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The last row cannot move down. Otherwise the same value swap is done with
					// the row below.
					if (position == arrangeArray.size() - 1) {
						ToastUtil.showHint("不能更往下了额");
					} else {
						JSONObject tempObject = arrangeArray.getJSONObject(position + 1);
						String tempTime = tempObject.getString("time");
						String tempName = tempObject.getString("title");
						String tempComment = tempObject.getString("comment");
						JSONObject selfObject = arrangeArray.getJSONObject(position);
						String selfTime = selfObject.getString("time");
						String selfName = selfObject.getString("title");
						String selfComment = selfObject.getString("comment");
						arrangeArray.getJSONObject(position + 1).put("time", selfTime);
						arrangeArray.getJSONObject(position + 1).put("title", selfName);
						arrangeArray.getJSONObject(position + 1).put("comment", selfComment);
						arrangeArray.getJSONObject(position).put("time", tempTime);
						arrangeArray.getJSONObject(position).put("title", tempName);
						arrangeArray.getJSONObject(position).put("comment", tempComment);
						listView.notifyChange();
					}
				}
			});
			return view;
		}

		/**
		 * Child views of one row, cached so findViewById runs only when a row is first inflated.
		 */
		class ViewHolder {

			TextView tvTitle;
			TextView tvDate;
			TextView tvTime;
			View lUp;
			View lDown;
			View lDelete;
			TextView tvComment;
			View lAdd;
		}
	}

	private void editItem(int addPostion, JSONObject item) {
		try {
			// The parameter shadows the field, so this.addPostion stores the row being edited for
			// onActivityResult. The editor receives the entry's current values plus the order's
			// default time.
			this.addPostion = addPostion;
			isEdit = true;
			Map<String, Object> params = new HashMap<>();
			params.put("title", item.getString("title"));
			params.put("time", item.getString("time"));
			params.put("comment", item.getString("comment"));
			params.put("defaultTime", defaultTime);
			ActivityNavigator.launchForResultWithParams(this, NewPlannerOrderTimeArrangeAddItemActivity.class, params,
					REQUEST_CODE_ADD_ITEM);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 开始添加
	private void addItem(final String defaultTime) {
		// With no presets, the editor opens directly with only a suggested time. Otherwise the
		// dialog's chosen title and content are passed along to prefill the editor. The caller has
		// already set addPostion and isEdit.
		if (addTitles.isEmpty()) {
			Map<String, Object> params = new HashMap<>();
			params.put("defaultTime", defaultTime);
			ActivityNavigator.launchForResultWithParams(this, NewPlannerOrderTimeArrangeAddItemActivity.class, params,
					REQUEST_CODE_ADD_ITEM);
		} else {
			new PlannerOrderTimeArrangeAddDialog(this, new PlannerOrderTimeArrangeAddDialog.CallBack() {

				@Override
				public void select(String title, String content) {
					Map<String, Object> params = new HashMap<>();
					params.put("defaultTime", defaultTime);
					params.put("title", title);
					params.put("comment", content);
					ActivityNavigator.launchForResultWithParams(NewPlannerOrderTimeArrangeAddActivity.this,
							NewPlannerOrderTimeArrangeAddItemActivity.class, params, REQUEST_CODE_ADD_ITEM);
				}
			}, addTitles).show(this);
		}
	}

	// Uses the time of the entry before the insert position, else the order's default time
	private String getDefaultTime() {
		// For example, with three entries and addPostion 3, p is 2 and entry 2's time is returned.
		// An addPostion of 0 returns defaultTime.
		String time = defaultTime;
		if (addPostion <= arrangeArray.size() && addPostion > 0) {
			if (arrangeArray.size() > 0) {
				int p = addPostion - 1;
				time = arrangeArray.getJSONObject(p).getString("time");
			}
		}
		return time;
	}
}
