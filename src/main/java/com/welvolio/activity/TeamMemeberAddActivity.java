/*
 * Lets the user invite new members to their team in three ways: sharing a link through
 * ShareHelper, searching registered users by keyword and inviting one, or picking phone contacts
 * and inviting them by number. Search results live in dataList as string maps shown by
 * userAdapter, and the row callback from TeamMemeberAddActivity$1 reads and updates that list by
 * position. Contacts are loaded into SourceDateList through send, sorted by pinyin, shown by
 * ContactAdapter and narrowed by the filter box. Tapping a contact toggles its selected flag, and
 * the invite button collects the flagged contacts. The user and contact tabs swap which panel is
 * visible.
 */
package com.welvolio.activity;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ab.ads.R;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.adapter.ContactAdapter;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.domain.Contract;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.ContactHelper;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ShareHelper;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.ClearEditText;
import com.welvolio.view.sortlist.CharacterParser;
import com.welvolio.view.sortlist.ContractPinyinComparator;
import com.welvolio.view.sortlist.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 联系人邀请
 *
 */
public class TeamMemeberAddActivity extends BaseActivity implements OnLayoutChangeListener, EasyPermissions.PermissionCallbacks {
	/**
	 * 显示字母用的TextView
	 */
	private TextView dialog;
	/**
	 * Backs listView; filterData replaces its contacts, and the side bar asks it for the first row
	 * of a letter.
	 */
	private ContactAdapter adapter;
	/**
	 * 显示联系人的列表
	 */
	private ListView listView;
	/**
	 * Shows dataList; after a search it is hidden in favour of tvEmpty when no users come back.
	 */
	private ListView userListView;
	/**
	 * 汉字转换成拼音
	 */
	private CharacterParser characterParser;
	/**
	 * Orders Contract entries by pinyin; applied in onCreate, after each contact load and after
	 * each filter.
	 */
	private ContractPinyinComparator pinyinComparator;
	/**
	 * 右侧显示的字母栏
	 */
	private SideBar sideBar;
	/**
	 * 搜索框
	 */
	private ClearEditText mClearEditText;
	/**
	 * Keyword box for the user search; loadData trims its text and refuses an empty key.
	 */
	private EditText edtKey;
	private Button btnSearch;
	private Button btnInvite;
	/**
	 * lUser holds the user search panel and lContract the contact panel; tvUser and tvContract
	 * switch between them.
	 */
	private View lWeiXin, lWeiXinCycle, lQQ, lUser, lContract, lInvite;
	private TextView tvUser, tvContract, tvEmpty;
	/**
	 * Full contact list; filtering builds a separate list for the adapter and leaves this one in
	 * place unless the filter is empty. While it is empty, opening the contacts tab requests
	 * permission and loads contacts.
	 */
	private List<Contract> SourceDateList = new ArrayList<>();
	/**
	 * Package-visible so the row listeners can call notifyDataSetChanged after they change
	 * dataList.
	 */
	MapListAdapter userAdapter;
	/**
	 * One string map per found user; the row listeners read name, homeUrl, accessToken and teamId
	 * from it by position. It is cleared and refilled on each successful search.
	 */
	List<Map<String, String>> dataList = new ArrayList<>();
	private View activityRootView;
	private int screenHeight = 0;//屏幕高度
	/**
	 * Set in onCreate to one eighth of screenHeight; for example, a 1920 px screen gives 240.
	 */
	private int keyHeight = 0; //软件盘弹起后所占高度阀值

	/**
	 * A contact matches if its name contains the text or its pinyin from characterParser starts
	 * with it. An empty text shows every contact.
	 */
	private void filterData(String filterStr) {
		List<Contract> filterDateList = new ArrayList<>();
		if (TextUtils.isEmpty(filterStr)) {
			// This points at SourceDateList itself, so the sort below reorders the source list in
			// place.
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (Contract sortModel : SourceDateList) {
				String name = sortModel.getContactName();
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.setContacts(filterDateList);
	}

	/**
	 * Builds the share text, image and link, then calls ShareHelper: type 0 shares to a session, 1
	 * to the timeline, 2 to QQ, and any other value shares nothing.
	 */
	private void share(final int type) {
		String title = "我正在用“婚语”婚礼人工具，推荐给你。";
		String summary = "策划师找主持、四大金刚、档期管理、团队管理";
		String imgurl = MyApplication.siteUrl + "resources/images/logo.jpg";
		String webUrl = MyApplication.siteUrl;

		// If stored team info parses with result 1, the team's name and logo replace the default
		// title, summary and image; the link always stays siteUrl.
		String result = AppPreferenceStore.getTeamInfo();
		if (result != null) {
			JSONObject obj;
			try {
				obj = new JSONObject(result);
				if (obj.getInt("result") == 1) {
					obj = obj.getJSONObject("data").getJSONObject("teamInfo");
					title = "我用婚语创建了“" + obj.getString("name") + "”";
					summary = "邀请你加入！很好用的婚礼人工具！";
					imgurl = obj.getString("logo");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		if (type == 0) {
			ShareHelper.shareWebpageToSession(this, imgurl, title, summary, webUrl, new ShareHelper.ShareCallback() {

				@Override
				public void success() {

				}

				@Override
				public void start() {
				}
			});

		} else if (type == 1) {
			// The timeline share takes no summary.
			ShareHelper.shareWebpageToTimeline(this, imgurl, title, webUrl, new ShareHelper.ShareCallback() {
				@Override
				public void success() {

				}

				@Override
				public void start() {
				}
			});
		} else if (type == 2) {
			Activity activity = this;
			ShareHelper.shareNewsToQQ(this, activity, imgurl, title, summary, webUrl, new ShareHelper.ShareCallback() {
				
				@Override
				public void success() {
				}
				
				@Override
				public void start() {
				}
			});
		}
	}

	/**
	 * Loads device contacts through send. handleEmpty shows a progress dialog, sendData rebuilds
	 * SourceDateList from ContactHelper sorted by pinyin, and either success or error closes the
	 * dialog.
	 */
	public void loadContract() {
		send(new BaseThreadCallBack() {

			@Override
			public void handleSuccess(String arg0) throws Exception {
				closeProgressDialog();
				adapter.notifyDataSetChanged();
			}

			@Override
			public String sendData() throws Exception {
				// The list is cleared and refilled rather than replaced, which keeps the list
				// object that was handed to the adapter in onCreate.
				SourceDateList.clear();
				SourceDateList.addAll(ContactHelper.getAllContracts(getApplicationContext()));
				Collections.sort(SourceDateList, pinyinComparator);
				return "success";
			}

			@Override
			public void handleError(String arg0) {
				closeProgressDialog();
			}

			@Override
			public void handleEmpty() {
				showProgressDialog("加载联系人...");
			}
		});

	}

	/**
	 * Searches registered users via listTeamMemberSearch.do with the trimmed keyword. On result 1
	 * it rebuilds dataList from data.users and shows either the list or the empty message.
	 */
	@Override
	protected void loadData() {
		if (TextUtils.isEmpty(edtKey.getText().toString().trim())) {
			ToastUtil.showToast("关键字不能为空");
			return;
		}
		HttpParams param = new HttpParams();
		param.put("key", edtKey.getText().toString().trim());
		OkGo.<String>post(MyApplication.apiUrl + "listTeamMemberSearch.do")//
				.tag(this)//
				.params(param)//
				.execute(new ProgressJsonCallback(TeamMemeberAddActivity.this, "加载数据") {
					@Override
					public void onSuccess(int result, String msg, JSONObject data, String rawData) throws Exception {
						// Any other result leaves the previous results and views unchanged.
						if (result == 1) {
							JSONArray array = data.getJSONArray("users");
							dataList.clear();
							for (int i = 0; i < array.length(); i++) {
								// Each user object becomes a flat string map, whose keys the row
								// listeners rely on.
								Map<String, String> row = JsonUtils.jsonToMap(array.getJSONObject(i));
								dataList.add(row);
							}
							if (dataList.isEmpty()) {
								tvEmpty.setVisibility(View.VISIBLE);
								userListView.setVisibility(View.GONE);
							} else {
								tvEmpty.setVisibility(View.GONE);
								userListView.setVisibility(View.VISIBLE);
							}
							userAdapter.notifyDataSetChanged();
						}
					}
				});
	}

	/**
	 * Dispatches clicks by view id after super.onClick has run.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.lWeiXin) {
			share(0);
		} else if (v.getId() == R.id.lWeiXinCycle) {
			share(1);
		} else if (v.getId() == R.id.lQQ) {
			share(2);
		} else if (v.getId() == R.id.btnSearch) {
			loadData();
		} else if (v.getId() == R.id.tvUser) {
			lUser.setVisibility(View.VISIBLE);
			lContract.setVisibility(View.GONE);
			tvUser.setTextColor(getResources().getColor(R.color.white));
			tvContract.setTextColor(getResources().getColor(R.color.color1));
			tvUser.setBackgroundColor(getResources().getColor(R.color.color1));
			tvContract.setBackgroundColor(getResources().getColor(R.color.color7));
		} else if (v.getId() == R.id.tvContract) {
			lUser.setVisibility(View.GONE);
			lContract.setVisibility(View.VISIBLE);
			tvContract.setTextColor(getResources().getColor(R.color.white));
			tvUser.setTextColor(getResources().getColor(R.color.color1));

			tvContract.setBackgroundColor(getResources().getColor(R.color.color1));
			tvUser.setBackgroundColor(getResources().getColor(R.color.color7));

			// Permission is requested only while no contacts are loaded, so later switches to this
			// tab reuse the loaded list.
			if (SourceDateList.isEmpty()) {
				XXPermissions.with(TeamMemeberAddActivity.this)
						.permission(Manifest.permission.READ_CONTACTS)
						.request(new OnPermissionCallback() {
							@Override
							public void onGranted(@NonNull List<String> permissions, boolean all) {
								loadContract();
							}
							@Override
							public void onDenied(@NonNull List<String> permissions, boolean never) {
								// never is true when the user has blocked further prompts, so the
								// app opens the permission settings screen instead.
								if (never) {
									ToastUtil.showWarning("读取通讯录权限被永久拒绝授权，请手动授予权限");
									XXPermissions.startPermissionActivity(TeamMemeberAddActivity.this, permissions);
								} else {
									ToastUtil.showWarning("获取权限失败");
								}
							}
						});
			}
		} else if (v.getId() == R.id.btnInvite) {
			// Collects the flagged contacts. Picking A and B gives "pA,pB," and "A，B，", where the
			// names use a full-width comma.
			String strPhones = "";
			String strNames = "";
			for (int i = 0; i < SourceDateList.size(); i++) {
				Contract bean = SourceDateList.get(i);
				if (bean.isFlag()) {
					strPhones = strPhones + bean.getPhoneNumber() + ",";
					strNames = strNames + bean.getContactName() + "，";
				}
			}
			// strPhones is still empty when nothing is flagged, so no dialog or request follows.
			if (TextUtils.isEmpty(strPhones)) {
				ToastUtil.showWarning("请选择邀请人");
				return;
			}
			// Both strings end with a one-character separator here, so length - 1 removes exactly
			// that.
			final String phoneStr = strPhones.substring(0, strPhones.length() - 1);
			final String nameStr = strNames.substring(0, strNames.length() - 1);
			new AlertDialog(this).builder().setTitle("提示").setMsg("确定向 " + nameStr + " 发送邀请?").setPositiveButton("确定", new OnClickListener() {
				@Override
				public void onClick(View v) {
					HttpParams param = new HttpParams();
					// The server receives all numbers as one comma-separated phones value.
					param.put("phones", phoneStr);
					OkGo.<String>post(MyApplication.apiUrl + "inviteContract.do")//
							.tag(TeamMemeberAddActivity.this)//
							.params(param)//
							.execute(new ProgressJsonCallback(TeamMemeberAddActivity.this, "提交数据") {
								@Override
								public void onSuccess(int result, String msg, JSONObject data, String rawData) throws Exception {
									new AlertDialog(TeamMemeberAddActivity.this).builder().setTitle("提示").setMsg("发送邀请成功！").setPositiveButton("确定", new OnClickListener() {

										@Override
										public void onClick(View v) {

										}
									}).show();

								}
							});
				}
			}).setNegativeButton("取消", new OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			}).show();

		}
	}

	/**
	 * Sets up keyboard detection from the window height, the click listeners for the share
	 * entries, search button and tabs, the search result list, the letter side bar, the contact
	 * list and the filter box.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_invite);
		setTitleMessage("邀请新成员");
		setBackButton();

		WindowManager wm = this.getWindowManager();
		screenHeight = wm.getDefaultDisplay().getHeight();
		// With keyHeight at 240 on a 1920 px screen, a layout shrink of 600 px counts as the
		// keyboard opening.
		keyHeight = screenHeight / 8;

		AppPreferenceStore.setContractPermission(true);

		lWeiXin.setOnClickListener(this);
		lWeiXinCycle.setOnClickListener(this);
		lQQ.setOnClickListener(this);

		userListView = (ListView) findViewById(R.id.userListView);
		btnSearch.setOnClickListener(this);
		tvUser.setOnClickListener(this);
		tvContract.setOnClickListener(this);

		// TeamMemeberAddActivity$1 receives this activity so its row listeners can reach dataList
		// and userAdapter.
		userAdapter = new MapListAdapter(getApplicationContext(), dataList, new TeamMemeberAddActivity$1(this), R.layout.activity_teammemberadd_item);
		userListView.setAdapter(userAdapter);
		userListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

		characterParser = CharacterParser.getInstance();

		pinyinComparator = new ContractPinyinComparator();

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		// 设置字母导航触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// -1 means no contact starts with that letter, and the list stays where it is.
				if (position != -1) {
					listView.setSelection(position);
				}

			}
		});

		listView = (ListView) findViewById(R.id.country_lvcountry);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 这里要利用adapter.getItem(position)来获取当前position所对应的对象
				Contract bean = (Contract) adapter.getItem(position);
				// filterData passes on the same Contract objects held in SourceDateList, so a flag
				// set on a filtered row is still seen by the invite button.
				bean.setFlag(!bean.isFlag());
				adapter.notifyDataSetChanged();
			}
		});

		// This sorts whatever SourceDateList holds before the adapter is created; contacts arrive
		// later through loadContract.
		Collections.sort(SourceDateList, pinyinComparator);
		adapter = new ContactAdapter(this, SourceDateList);
		listView.setAdapter(adapter);

		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);

		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	//当键盘弹出隐藏的时候会 调用此方法。
	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// A zero bottom on either side is ignored. For example, with keyHeight 240, oldBottom 1800
		// and bottom 1000 hide the side bar, and the reverse change shows it again.
		if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyHeight) {
			sideBar.setVisibility(View.GONE);
		} else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyHeight) {
			sideBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		// Only request code 10005 is handled; a permanent denial brings up a dialog that passes
		// the same code.
		if (requestCode == 10005) {
			if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
				showPermissionDialog("请打开读取通讯录权限！", 10005);
			}
		}
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		// Granting request 10005 starts the contact load, just as the contacts tab does after its
		// own grant.
		if (requestCode == 10005) {
			loadContract();
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwarding the result lets EasyPermissions call onPermissionsGranted or
		// onPermissionsDenied on this activity.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registers onLayoutChange on the root view so the side bar follows the keyboard while the
		// screen is shown.
		activityRootView.addOnLayoutChangeListener(this);
	}

}
