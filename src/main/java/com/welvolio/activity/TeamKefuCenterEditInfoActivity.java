/*
 * Shows and edits another member's profile on that member's behalf. loadData posts the member's
 * token to userInfo.do, and parseData fills the key/value rows from the reply. Taps on a row open
 * a picker, a dialog or an editor activity. Edited values come back through onActivityResult or
 * picker listeners and go to editInfo.do through updateInfo; avatar and role changes use their own
 * endpoints. Each write here sends both the member's token and the token in AppPreferenceStore,
 * and on success redraws only the affected row. The role, name, intro, phone, birthday and area
 * fields carry the current values between these calls.
 */
package com.welvolio.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.R;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RoleNames;
import com.welvolio.util.ToastUtil;
import com.welvolio.util.image.ImagePicker;
import com.welvolio.util.image.ResultCallback;
import com.welvolio.view.ActionSheetDialog;
import com.welvolio.view.AlertDialog;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeamKefuCenterEditInfoActivity extends BaseActivity {
	private String role;
	private String name;
	private String intro;
	private String phone;
	/**
	 * Raw text of the last userInfo.do reply, stored whatever its result code, so it can be passed
	 * unchanged to PriceManagerActivity.
	 */
	private String userInfo;
	/**
	 * The area fields are set only when SelectAreaActivity returns, because parseData reads the
	 * area into locals. updateInfo sends these fields for type "area".
	 */
	private String province;
	private String city;
	private String county;
	private String birthday;
	private ImageView ivAvatar;
	private View lAvatar;
	private TextView tvIntro;
	private View lIntro;
	/**
	 * Comes from the launching intent and names the member being edited in every request.
	 */
	private String memberAccessToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mm_activity_info_edit);
		setTitleMessage(getIntent().getStringExtra("name") + "个人资料");
		setBackButton();
		lAvatar.setOnClickListener(this);
		lIntro.setOnClickListener(this);
		tvIntro.setOnClickListener(this);
		// Read before loadData, which sends it as the accessToken parameter.
		memberAccessToken = getIntent().getStringExtra("memberAccessToken");
		// The price rows start hidden. parseData only hides rows, so nothing here makes them
		// visible again.
		findViewById(R.id.layout5).setVisibility(View.GONE);
		findViewById(R.id.layout6).setVisibility(View.GONE);

		loadData();
	}

	@Override
	public void loadData() {
		HttpParams params = new HttpParams();
		params.put("accessToken", memberAccessToken);
		// Title progress is shown in onBefore and hidden in onAfter, which brackets the request
		// whether it succeeds or fails.
		OkGo.<String>post(MyApplication.baseUrl + "userInfo.do")
				.tag(this).params(params).execute(new JsonCallback() {
			@Override
			public void onBefore(BaseRequest request) {
				super.onBefore(request);
				showTitleProgress();
			}

			@Override
			public void onAfter(String s, Exception e) {
				super.onAfter(s, e);
				hideTitleProgress();
			}

			@Override
			public void onSuccess(int code, String message, JSONObject json, String jsonStr) throws Exception {
				userInfo = jsonStr;
				// Only a result code of 1 fills the rows. Otherwise the screen keeps its previous
				// values, though userInfo still holds the new reply.
				if (code == 1) {
					parseData(userInfo);
				}
			}

			@Override
			public void onError(String msg) {
				super.onError(msg);
				ToastUtil.show(msg);
			}
		});
	}

	/**
	 * 解析 Json 数据
	 */
	private void parseData(String jsonStr) {
		try {
			if (!TextUtils.isEmpty(jsonStr)) {
				JSONObject json = new JSONObject(jsonStr);
				// parseData checks "result" again itself, so it can be called with any stored
				// reply text.
				int code = json.getInt("result");
				String msg = json.getString("message");
				if (code == 1) {
					JSONObject data = json.getJSONObject("data");
					JSONObject info = data.getJSONObject("info");
					String avatar = info.getString("avatar");
					role = info.getString("role");
					name = info.getString("name");
					String sex = info.getString("sex");
					phone = info.getString("phone");
					// These locals shadow the province, city and county fields, which keep
					// whatever SelectAreaActivity last returned.
					String province = info.getString("province");
					String city = info.getString("city");
					String county = info.getString("county");
					birthday = info.getString("birthday");
					String age = info.getString("age");
					String height = info.getString("height");
					String weight = info.getString("weight");
					intro = info.getString("intro");
					//价格
					JSONArray prices = info.getJSONArray("prices");


					// A member whose role code is 1 keeps the price rows hidden. For any other
					// member, the height and weight rows and their separator lines are hidden
					// unless the role stored in AppPreferenceStore is 2.
					if (Integer.parseInt(info.getString("role")) == 1) {
						findViewById(R.id.layout5).setVisibility(View.GONE);
						findViewById(R.id.layout6).setVisibility(View.GONE);
					} else {
						if (AppPreferenceStore.getRole() != 2) {
							findViewById(R.id.layout1).setVisibility(View.GONE);
							findViewById(R.id.line1).setVisibility(View.GONE);
							findViewById(R.id.layout2).setVisibility(View.GONE);
							findViewById(R.id.line2).setVisibility(View.GONE);
						}
					}

					ImageLoader2.loadThumbnail80(avatar, ivAvatar);

					// Drops the repeated name when province and city match, so province P, city P
					// and county C give "P C" instead of "P P C".
					String city_Str = province + " " + city + " " + county;
					if (TextUtils.equals(province, city)) {
						city_Str = province + " " + county;
					}
					initInfo(R.id.__layout_city, "城市", city_Str);
					initInfo(R.id.__layout_name, "姓名", name);
					initInfo(R.id.__layout_role, "职业", RoleNames.getRoleNameByCode(info.getString("role")));
					if (prices.length() == 0) {
						initInfo(R.id.layout5, "价格", "");
					} else {
						JSONObject jsonObject = prices.getJSONObject(0);
						TextView price = (TextView) findViewById(R.id.layout5).findViewById(R.id.__text_kv_value);
						price.setTextColor(getResources().getColor(R.color.color_500));
						String priceStr = jsonObject.getString("area") + "　" + jsonObject.getString("price") + "元";
						initInfo(R.id.layout5, "价格", priceStr);
					}
					// Sex codes "1" and "0" become 男 and 女. Any other value is shown as received.
					if (TextUtils.equals(sex, "1")) {
						sex = "男";
					} else if (TextUtils.equals(sex, "0")) {
						sex = "女";
					}
					initInfo(R.id.__layout_sex, "性别", sex);

					initInfo(R.id.__layout_phone, "电话", phone);
					// INVISIBLE hides the phone row's arrow while keeping its space, so the row
					// lines up with the others.
					findViewById(R.id.__layout_phone).findViewById(R.id.__image_arrow).setVisibility(View.INVISIBLE);

					initInfo(R.id.__layout_birthday, "生日", birthday);
					// Units are added only to non-empty values, so a missing age shows blank
					// rather than a bare 岁.
					if (!TextUtils.isEmpty(age)) {
						age = age + "岁";
					}
					initInfo(R.id.layout_age, "年龄\t", age);
					if (!TextUtils.isEmpty(height)) {
						height = height + "cm";
					}
					initInfo(R.id.layout1, "身高", height);
					if (!TextUtils.isEmpty(weight)) {
						weight = weight + "kg";
					}
					initInfo(R.id.layout2, "体重", weight);

					// This replaces the city row written above. The final text is the full
					// "province city county" unless city is 不限, in which case only the province
					// shows.
					if (!TextUtils.equals("不限", city)) {
						initInfo(R.id.__layout_city, "城市", province + " " + city + " " + county);
					} else {
						initInfo(R.id.__layout_city, "城市", province);
					}
					tvIntro.setText(intro);
					// An intro over 20 characters is left-aligned for multi-line reading. Shorter
					// or empty text stays right-aligned like the other values.
					if (!TextUtils.isEmpty(intro)) {
						if (intro.length() > 20) {
							tvIntro.setGravity(Gravity.LEFT);
						} else {
							tvIntro.setGravity(Gravity.RIGHT);
						}
					} else {
						tvIntro.setGravity(Gravity.RIGHT);
					}
				} else {
					showLongToast(msg);
				}
			}

		} catch (Exception e) {
			// Any missing key or bad number ends parsing here. Rows filled before the failure keep
			// their new values.
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes: 11 name, 12 intro, 133 phone, 12321/12322/12323 image picks, 123 area,
		// 111 prices. Only RESULT_OK results are handled.
		if (resultCode == RESULT_OK && requestCode == 11) {
			String value = data.getStringExtra("value");
			// The field is updated before updateInfo runs because updateInfo validates the name
			// field, not its value argument.
			name = value;
			updateInfo("name", value);
		} else if (resultCode == RESULT_OK && requestCode == 12) {
			String value = data.getStringExtra("value");
			intro = value;
			updateInfo("intro", value);
		} else if (resultCode == RESULT_OK && requestCode == 133) {
			// The phone row is redrawn at once, then the whole profile is reloaded from the
			// server.
			phone = data.getStringExtra("phone");
			initInfo(R.id.__layout_phone, "电话", phone);
			loadData();
		} else if (resultCode == RESULT_OK && requestCode == 12321) {
			//处理图片选择结果
			ImagePicker.handleResult(this, requestCode, data, ImagePicker.MODE_SQUARE, new ResultCallback() {
				@Override
				public void Success(String path) {
				}

				public void Failed(String str) {

				}
			});
		} else if (resultCode == RESULT_OK && requestCode == 12323) {
			//处理图片选择结果
			ImagePicker.handleResult(this, requestCode, data, ImagePicker.MODE_SQUARE, new ResultCallback() {
				@Override
				public void Success(String path) {
				}

				public void Failed(String str) {

				}
			});
		} else if (resultCode == RESULT_OK && requestCode == 12322) {
			//处理图片选择结果
			ImagePicker.handleResult(this, requestCode, data, ImagePicker.MODE_NONE, new ResultCallback() {
				@Override
				public void Success(String path) {
					// Only request code 12322 keeps the picked path, and uploadAvatar reads it
					// from mPhotoPath.
					mPhotoPath = path;
					uploadAvatar();
				}

				public void Failed(String str) {

				}
			});
		} else if (resultCode == RESULT_OK && requestCode == 123) {
			//城市信息
			province = data.getStringExtra("province");
			city = data.getStringExtra("city");
			county = data.getStringExtra("county");
			// The value argument is empty because updateInfo sends the three area fields for type
			// "area".
			updateInfo("area", "");
		} else if (resultCode == RESULT_OK && requestCode == 111) {
			loadData();
		}
	}

	/**
	 * Sends mPhotoPath as a multipart file. On success the avatar is drawn from the URL in the
	 * reply, not from the local file.
	 */
	private void uploadAvatar() {
		HttpParams params = new HttpParams();
		params.put("accessToken", memberAccessToken);
		params.put("kefuAccessToken", AppPreferenceStore.getAccessToken());
		params.put("file", new File(mPhotoPath));
		OkGo.<String>post(MyApplication.baseUrl + "editInfoAvatar.do")
				.tag(this).params(params).isMultipart(true)
				.execute(new ProgressJsonCallback(this, "提交数据") {
					@Override
					public void onSuccess(int code, String message, JSONObject json, String jsonStr) throws Exception {
						if (code == 1) {
							ImageLoader2.loadThumbnail80(json.getString("avatar"), ivAvatar);
							showLongToast("更新头像成功");
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int i = v.getId();
		if (i == R.id.__layout_avatar) {
			openPhoto();
		} else if (i == R.id.__layout_name) {
			Map<String, Object> map = new HashMap<>();
			map.put("role", RoleNames.getRoleNameByCode(role));
			map.put("value", name);
			// Request code 11 brings the edited name back to onActivityResult.
			startIntentForResult(InfoNameActivity.class, map, 11);
		} else if (i == R.id.__layout_sex) {
			new ActionSheetDialog(this)
					.builder()
					.setCancelable(true)
					.setCanceledOnTouchOutside(true)
					.addSheetItem("男", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							// Sex is sent as the same "1"/"0" codes that parseData reads.
							updateInfo("sex", "1");
						}
					})
					.addSheetItem("女", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							updateInfo("sex", "0");
						}
					}).show();
		} else if (i == R.id.__layout_city) {
			startIntentForResult(SelectAreaActivity.class, 123);
		} else if (i == R.id.__layout_birthday || i == R.id.layout_age) {
			// The birthday row and the age row both open the date picker, since age is derived
			// from birthday.
			showDialog(DATA_PICKER_ID);
		} else if (i == R.id.layout1) {
			final ActionSheetDialog actionSheetDialog = new ActionSheetDialog(TeamKefuCenterEditInfoActivity.this)
					.builder()
					.setTitle("请选择身高")
					.setCancelable(true)
					.setCanceledOnTouchOutside(true);

			List<String> heights = new ArrayList<>();
			// Adds 50 items for 150–199 cm and keeps the same numbers in heights, in the same
			// order.
			for (int j = 150; j < 200; j++) {
				heights.add(String.valueOf(j));
				actionSheetDialog.addSheetItem(j + "cm", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int i) {
						// The item index is treated as one-based, so index 1 maps to
						// heights.get(0), which is "150".
						updateInfo("height", heights.get(i - 1));
					}
				});
			}
			actionSheetDialog.addSheetItem("清空身高数据", ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
				@Override
				public void onClick(int i) {
					// Sending an empty height clears it, and the success handler then shows a
					// blank row.
					updateInfo("height", "");
				}
			});
			actionSheetDialog.show();
		} else if (i == R.id.layout2) {
			final ActionSheetDialog actionSheetDialog = new ActionSheetDialog(TeamKefuCenterEditInfoActivity.this)
					.builder()
					.setTitle("请选择体重")
					.setCancelable(true)
					.setCanceledOnTouchOutside(true);

			List<String> weights = new ArrayList<>();
			// Adds 70 items for 30–99 kg. As with height, index 1 maps to weights.get(0), which is
			// "30".
			for (int j = 30; j < 100; j++) {
				weights.add(String.valueOf(j));
				actionSheetDialog.addSheetItem(j + "kg", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int i) {
						updateInfo("weight", weights.get(i - 1));
					}
				});
			}
			actionSheetDialog.addSheetItem("清空体重数据", ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
				@Override
				public void onClick(int i) {
					updateInfo("weight", "");
				}
			});
			actionSheetDialog.show();
		} else if (i == R.id.layout5) {
			// Passes the raw userInfo reply along, and request code 111 reloads the profile when
			// the price screen returns OK.
			Map<String, Object> map = new HashMap<>();
			map.put("name", name);
			map.put("memberAccessToken", memberAccessToken);
			map.put("userInfo", userInfo);
			startIntentForResult(PriceManagerActivity.class, map, 111);
		} else if (i == R.id.__layout_intro || i == R.id.intro) {
			Map<String, Object> map = new HashMap<>();
			map.put("value", intro);
			map.put("title", "修改个人简介");
			map.put("lines", 15);
			//最大字数
			map.put("maxLength", 2000);
			startIntentForResult(InfoEditActivity.class, map, 12);
		} else if (i == R.id.__layout_role) {
			final ActionSheetDialog actionSheetDialog1 = new ActionSheetDialog(TeamKefuCenterEditInfoActivity.this)
					.builder()
					.setTitle("请选择职业")
					.setCancelable(true)
					.setCanceledOnTouchOutside(true);
			// Offers role codes 0 to 19, each labelled by RoleNames.
			for (int j = 0; j < 20; j++) {
				// A final copy is made so each anonymous listener keeps its own code instead of
				// the changing loop counter.
				final int roleCode = j;
				actionSheetDialog1.addSheetItem(RoleNames.getRoleNameByCode(String.valueOf(j)), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int i) {
						changeRole(roleCode);
					}
				});
			}
			actionSheetDialog1.show();
		}

	}

	private void changeRole(final int roleCode) {
		final String roleName = RoleNames.getRoleNameByCode(String.valueOf(roleCode));
		// role must already be loaded by parseData, since Integer.parseInt throws on a null code.
		// Choosing the current role only shows a toast and sends nothing.
		if (Integer.parseInt(this.role) == roleCode) {
			ToastUtil.showLong("您的当前职业已经是" + roleName + "，不需要进行修改！");
			return;
		}
		String message = "确定要将您的职业修改为" + roleName + "？";
		// When the stored role is 1, the orders warning is used. When it is not 1 and the new role
		// is 1, the schedule warning is used. In every case the two-change notice is appended.
		if (AppPreferenceStore.getRole() == 1) {
			message = "职业修改为" + roleName + "后将不能再查看您的订单。";
		} else if (AppPreferenceStore.getRole() != 1 && roleCode == 1) {
			message = "职业修改为" + roleName + "将不能再查看您的档期！";
		}
		message = message + "\n职业仅能修改两次，确认修改？";
		new AlertDialog(this)
				.builder()
				.setTitle("提示")
				.setMsg(message)
				.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final HttpParams params = new HttpParams();
						params.put("role", roleCode);
						params.put("accessToken", memberAccessToken);
						params.put("kefuAccessToken", AppPreferenceStore.getAccessToken());
						OkGo.<String>post(MyApplication.baseUrl + "changeRole.do")
								.tag(TeamKefuCenterEditInfoActivity.this)
								.params(params)
								.execute(new ProgressJsonCallback(TeamKefuCenterEditInfoActivity.this, "提交数据") {
									@Override
									public void onSuccess(int code, String message, JSONObject json, String jsonStr) throws Exception {
										if (code == 1) {
											initInfo(R.id.__layout_role, "职业", roleName);
											// The stored role is read before setRole overwrites
											// it, and the re-login checks below compare against
											// this old value.
											int oldRole = AppPreferenceStore.getRole();
											AppPreferenceStore.setRole(roleCode);
											ToastUtil.show("修改角色成功!");
											// These two conditions cannot both hold, so at most
											// one re-login runs. It clears user data but writes
											// the saved username back, so the login screen can
											// reuse it.
											if (oldRole == 1) {
												ToastUtil.showLong("请重新登录!");
												String username = AppPreferenceStore.getString3("username");
												MyApplication.clearUserData();
												AppPreferenceStore.putString("username", username);
												startIntent(LoginActivity.class);
											}
											if (oldRole != 1 && roleCode == 1) {
												ToastUtil.showLong("请重新登录!");
												String username = AppPreferenceStore.getString3("username");
												MyApplication.clearUserData();
												AppPreferenceStore.putString("username", username);
												startIntent(LoginActivity.class);
											}
										}
									}
								});
					}
				}).setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		}).show();
	}

	//更新数据
	public void updateInfo(final String type, final String value) {
		// Only names are checked on the client. An empty value stops here, and a name that fails
		// validateName or is longer than 4 characters also stops before any request.
		if (TextUtils.equals(type, "name")) {
			if (TextUtils.isEmpty(value)) {
				ToastUtil.show("姓名不能为空！");
				return;
			}
			boolean validateName = validateName(name);
			if (!validateName) {
				return;
			}
			if (name.length() > 4) {
				String message = "请输入真实姓名，勿包含职业、团队等信息，注册成功后可创建团队!";
				if (AppPreferenceStore.getRole() == 1) {
					message = "请输入真实姓名，勿包含公司名称等信息，注册成功后可创建公司!";
				}
				showAlertDialog(message);
				return;
			}
		}
		// At most one field parameter is added, chosen by type. Area and birthday take their
		// values from fields, not from the value argument, so callers set those fields first.
		final HttpParams params = new HttpParams();
		if (TextUtils.equals(type, "name")) {
			params.put("name", value);
		}
		if (TextUtils.equals(type, "sex")) {
			params.put("sex", value);
		} else if (TextUtils.equals(type, "age")) {
			params.put("age", value);
		} else if (TextUtils.equals(type, "height")) {
			params.put("height", value);
		} else if (TextUtils.equals(type, "weight")) {
			params.put("weight", value);
		} else if (TextUtils.equals(type, "intro")) {
			params.put("intro", value);
		} else if (TextUtils.equals(type, "area")) {
			params.put("province", province);
			params.put("city", city);
			params.put("county", county);
		} else if (TextUtils.equals(type, "intro")) {
			params.put("intro", value);
		} else if (TextUtils.equals(type, "birthday")) {
			params.put("birthday", birthday);
		}
		params.put("accessToken", memberAccessToken);
		params.put("kefuAccessToken", AppPreferenceStore.getAccessToken());
		OkGo.<String>post(MyApplication.baseUrl + "editInfo.do")
				.tag(this).params(params)
				.execute(new ProgressJsonCallback(this, "提交数据") {
					@Override
					public void onSuccess(int code, String message, JSONObject json, String jsonStr) throws Exception {
						if (code == 1) {
							// Only the row for type is redrawn on success. The height and weight
							// units appear only for non-empty values.
							if (TextUtils.equals(type, "name")) {
								initInfo(R.id.__layout_name, "姓名", value);
							} else if (TextUtils.equals(type, "sex")) {
								if (TextUtils.equals(value, "1")) {
									initInfo(R.id.__layout_sex, "性别", "男");
								} else if (TextUtils.equals(value, "0")) {
									initInfo(R.id.__layout_sex, "性别", "女");
								}
							} else if (TextUtils.equals(type, "age")) {
								initInfo(R.id.layout_age, "年龄\t", value + "岁");
							} else if (TextUtils.equals(type, "height")) {
								if (!TextUtils.isEmpty(value)) {
									initInfo(R.id.layout1, "身高", value + "cm");
								} else {
									initInfo(R.id.layout1, "身高", value);
								}
							} else if (TextUtils.equals(type, "weight")) {
								if (!TextUtils.isEmpty(value)) {
									initInfo(R.id.layout2, "体重", value + "kg");
								} else {
									initInfo(R.id.layout2, "体重", value);
								}
							} else if (TextUtils.equals(type, "intro")) {
								// The intro branch reads the intro field, which onActivityResult
								// set to the same value before calling updateInfo.
								if (!TextUtils.isEmpty(intro)) {
									if (intro.length() > 20) {
										tvIntro.setGravity(Gravity.LEFT);
									} else {
										tvIntro.setGravity(Gravity.RIGHT);
									}
								} else {
									tvIntro.setGravity(Gravity.RIGHT);
								}
								tvIntro.setText(intro);
							} else if (TextUtils.equals(type, "area")) {
								initInfo(R.id.__layout_city, "城市", province + " " + city + " " + county);
							} else if (TextUtils.equals(type, "phone")) {
								initInfo(R.id.__layout_phone, "电话", phone);
								findViewById(R.id.__layout_phone).findViewById(R.id.__image_arrow).setVisibility(View.INVISIBLE);
							} else if (TextUtils.equals(type, "birthday")) {
								initInfo(R.id.__layout_birthday, "生日", birthday);
								if (TextUtils.isEmpty(birthday)) {
									initInfo(R.id.layout_age, "年龄\t", "");
								} else {
									// The pattern matches the one onDateSet builds, so the stored
									// birthday parses back for the age. An empty birthday clears
									// the age row instead.
									SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
									String age = String.valueOf(getAge(sdf.parse(birthday)));
									if (!TextUtils.isEmpty(age)) {
										age = age + "岁";
									}
									initInfo(R.id.layout_age, "年龄\t", age);
								}
							}
							showShortToast("保存信息成功");
						}
					}
				});
	}

	/**
	 * Dialog id passed to showDialog for the birthday picker.
	 */
	private static final int DATA_PICKER_ID = 1;

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case (DATA_PICKER_ID):
				final Date date = new Date();

				// Date's getYear counts from 1900 and getMonth is zero-based, which is also what
				// DatePickerDialog expects for month.
				int year = date.getYear() + 1900;
				int month = date.getMonth();
				int day = date.getDate();
				// The picker opens on the stored birthday when it parses. Otherwise the caught
				// ParseException leaves today's date as the start.
				if (birthday != null) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					Date date1 = null;
					try {
						date1 = sdf.parse(birthday);
						year = date1.getYear() + 1900;
						month = date1.getMonth();
						day = date1.getDate();
					} catch (ParseException e) {
						e.printStackTrace();
					}

				}
				DatePickerDialog datePickerDialog = new DatePickerDialog(this,
						onDateSetListener, year, month, day) {
					@Override
					protected void onStop() {
						//不调用父类方法
					}
				};
				datePickerDialog.setCanceledOnTouchOutside(true);
				datePickerDialog.setCancelable(true);
				// The negative button is replaced, so it clears the birthday on the server instead
				// of just closing.
				datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "清空生日", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						birthday = "";
						updateInfo("birthday", "");
					}
				});
				return datePickerDialog;
		}
		return super.onCreateDialog(id);
	}

	/**
	 * 设置日期
	 */
	DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
							  int dayOfMonth) {
			// DatePicker months are zero-based, so one is added. Month and day are padded to two
			// digits, and monthOfYear 2 with dayOfMonth 7 gives a string ending in "-03-07".
			monthOfYear = monthOfYear + 1;
			birthday = new StringBuilder()
					.append(year)
					.append("-")
					.append(monthOfYear < 10 ? "0" + monthOfYear : monthOfYear)
					.append("-")
					.append((dayOfMonth < 10) ? "0" + dayOfMonth : dayOfMonth)
					.toString();
			updateInfo("birthday", birthday);
		}
	};

	/**
	 * 根据 生日计算 年龄的算法
	 */
	public static int getAge(Date birth) {
		// Counts whole years from birth to now and returns 0 for a null birth. A birth after now
		// throws IllegalArgumentException.
		int age = 0;
		Calendar now = Calendar.getInstance();
		Calendar birthDay = Calendar.getInstance();
		if (birth != null) {
			now.setTime(new Date());
			birthDay.setTime(birth);
			if (birthDay.after(now)) {
				throw new IllegalArgumentException("Can't be born in the future,设置生日失败");
			}
			age = now.get(Calendar.YEAR) - birthDay.get(Calendar.YEAR);
			// Takes off one year if this year's day-of-year has not reached the birth's. A year
			// difference of 30, birth day 200 and today's day 150 gives 29.
			if (now.get(Calendar.DAY_OF_YEAR) < birthDay.get(Calendar.DAY_OF_YEAR)) {
				age -= 1;
			}
		}
		return age;
	}
}
