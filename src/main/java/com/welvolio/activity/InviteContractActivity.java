/*
 * Lists the device's contacts sorted by pinyin, lets the user tick some and send them an invite
 * request, and offers app-share buttons for the chat and QQ platforms. Contacts are read into
 * SourceDateList only after READ_CONTACTS is granted. The adapter, the text filter, the A-Z side
 * bar and the invite button all work on that same list. Taps toggle each contact's flag, and the
 * invite button then collects the flagged entries. A root-layout listener hides the side bar while
 * the soft keyboard is open.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ab.ads.R;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.adapter.ContactAdapter;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.domain.Contract;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.ContactHelper;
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

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 联系人Activity
 */
public class InviteContractActivity extends BaseActivity implements View.OnLayoutChangeListener,
		EasyPermissions.PermissionCallbacks {
	private ListView listView;
	/** 展示字母的dialog */
	private TextView dialog;

	private ContactAdapter adapter;
	/**
	 * Master contact list, built once and refilled in place by loadContract; the adapter is
	 * created on this same instance, and filtering reads from it.
	 */
	private List<Contract> SourceDateList = new ArrayList<Contract>();

	/** 汉字转换成拼音的类 */
	private CharacterParser characterParser;
	/** 根据拼音来排列ListView里面的数据类 */
	private ContractPinyinComparator pinyinComparator;

	/** 右侧的A-Z自定义筛选listview显示部分 */
	private SideBar sideBar;
	private View lWeiXin, lWeiXinCycle, lQQ, lInvite;
	private Button btnInvite;
	private ClearEditText mClearEditText;

	/** 最顶层布局 */
	private View activityRootView;

	/* 屏幕高度 */
	private int screenHeight = 0;
	/* 判断软键盘弹出或收起的高度阈值 */
	private int keyHeight = 0;

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 *
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		// An empty filter reuses SourceDateList itself rather than a copy, so the sort below
		// reorders the master list in place.
		List<Contract> filterDateList = new ArrayList<Contract>();

		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (Contract contact : SourceDateList) {
				String name = contact.getContactName();

				// A contact matches if the text appears anywhere in its name, or if the name's
				// pinyin spelling starts with the text; typing "zh" can thus match a Chinese name
				// whose spelling begins with those letters.
				if (name.indexOf(filterStr.toString()) != -1 ||
						characterParser.getSelling(name).startsWith(filterStr.toString())) {
					filterDateList.add(contact);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.setContacts(filterDateList);
	}

	/**
	 * Normalises a phone number to bare digits, returning null when it is empty or does not start
	 * with "+86" or "1"; for example "+8613800000000" is cut from its first '1' to "13800000000",
	 * and "138-0000-0000" loses its dashes and becomes "13800000000".
	 */
	private String getPhone(String phone) {
		if (TextUtils.isEmpty(phone)) {
			return null;
		}
		if (phone.startsWith("+86")) {
			phone = phone.substring(phone.indexOf("1"));
			String resultPhone = "";
			for (int i = 0; i < phone.length(); ++i)
				if (phone.charAt(i) >= '0' && phone.charAt(i) <= '9')
					resultPhone = resultPhone + phone.charAt(i);
			return resultPhone;
		} else if (phone.startsWith("1")) {
			String resultPhone = "";
			for (int i = 0; i < phone.length(); ++i)
				if (phone.charAt(i) >= '0' && phone.charAt(i) <= '9')
					resultPhone = resultPhone + phone.charAt(i);
			return resultPhone;
		}
		return null;
	}

	/**
	 * Shows a progress dialog, then reloads SourceDateList from ContactHelper and sorts it;
	 * success points the adapter back at the full list, and both outcomes close the dialog.
	 */
	public void loadContract() {
		send(new BaseThreadCallBack() {
			@Override
			public void handleEmpty() {
				showProgressDialog("加载联系人...");
			}

			@Override
			public void handleError(String message) {
				closeProgressDialog();
			}

			@Override
			public void handleSuccess(String data) throws Exception {
				closeProgressDialog();
				adapter.setContacts(SourceDateList);
			}

			@Override
			public String sendData() throws Exception {
				List<Contract> mSortList = ContactHelper.getAllContracts(getApplicationContext());
				// Cleared and refilled rather than replaced, because the adapter and filterData
				// hold references to this exact list object.
				SourceDateList.clear();
				SourceDateList.addAll(mSortList);
				Collections.sort(SourceDateList, pinyinComparator);
				return "success";
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// All three share targets use the same site logo and site link built from
		// MyApplication.siteUrl.
		String logo = MyApplication.siteUrl + "resources/images/logo.jpg";
		String link = MyApplication.siteUrl;
		if (v.getId() == R.id.lWeiXin) {
			ShareHelper.shareWebpageToSession(this, logo, "我正在用“婚语”婚礼人工具，推荐给你。",
					"策划师找主持、四大金刚、档期管理、团队管理", link, new ShareHelper.ShareCallback() {
						@Override
						public void start() {

						}

						@Override
						public void success() {

						}
					});
		} else if (v.getId() == R.id.lWeiXinCycle) {
			ShareHelper.shareWebpageToTimeline(this, logo, "我正在用“婚语”婚礼人工具，推荐给你。",
					link, new ShareHelper.ShareCallback() {
						@Override
						public void start() {

						}

						@Override
						public void success() {

						}
					});
		} else if (v.getId() == R.id.lQQ) {
			ShareHelper.shareNewsToQQ(this, this, logo, "我正在用“婚语”婚礼人工具，推荐给你。",
					"策划师找主持、四大金刚、档期管理、团队管理", link, new ShareHelper.ShareCallback() {
						@Override
						public void start() {

						}

						@Override
						public void success() {

						}
					});
		} else if (v.getId() == R.id.btnInvite) {
			// Phones are joined with an ASCII comma for the request, and names with a full-width
			// comma for the confirmation text; with flagged contacts 111 and 222, allPhones is
			// "111,222," before trimming.
			String allPhones = "";
			String allNames = "";
			for (int i = 0; i < SourceDateList.size(); ++i) {
				Contract contract = SourceDateList.get(i);
				if (contract.isFlag()) {
					allPhones = allPhones + contract.getPhoneNumber() + ",";
					allNames = allNames + contract.getContactName() + "，";
				}
			}
			if (TextUtils.isEmpty(allPhones)) {
				ToastUtil.showToast("请选择邀请人");
			} else {
				// Drops the trailing separator, so "111,222," becomes "111,222"; this only runs
				// when at least one contact was flagged, so the string is never empty here.
				final String phones = allPhones.substring(0, allPhones.length() - 1);
				final String names = allNames.substring(0, allNames.length() - 1);
				new AlertDialog(this)
						.builder()
						.setTitle("提示")
						.setMsg("确定向 " + names + " 发送邀请?")
						.setPositiveButton("确定", new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// Sent only after the user confirms; the request is tagged with
								// this activity, and a success response only shows an
								// acknowledgement dialog.
								HttpParams params = new HttpParams();
								params.put("phones", phones);
								(OkGo.<String> post(MyApplication.apiUrl + "plannerInviteContract.do")
										.tag(InviteContractActivity.this).params(params))
										.execute(new ProgressJsonCallback(InviteContractActivity.this, "提交数据") {
											@Override
											public void onSuccess(int code, String msg, JSONObject jsonData, String jsonArray)
													throws Exception {
												new AlertDialog(InviteContractActivity.this).builder().setTitle("提示")
														.setMsg("发送邀请成功！")
														.setPositiveButton("确定", new View.OnClickListener() {
															@Override
															public void onClick(View arg0) {

															}
														}).show();
											}
										});
							}
						}).setNegativeButton("取消", new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {

							}
						}).show();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_contact);
		setTitleMessage("邀请好友");
		setBackButton();
		WindowManager wm = this.getWindowManager();
		screenHeight = wm.getDefaultDisplay().getHeight();
		// With a 1920-pixel screen this gives 240, so a layout change of more than 240 pixels is
		// taken as the keyboard appearing or disappearing.
		keyHeight = screenHeight / 8;
		AppPreferenceStore.setContractPermission(true);
		lWeiXin.setOnClickListener(this);
		lWeiXinCycle.setOnClickListener(this);
		lQQ.setOnClickListener(this);
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new ContractPinyinComparator();

		// The side bar writes the touched letter into the dialog TextView while the user drags
		// along it.
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					listView.setSelection(position);
				}

			}
		});

		listView = (ListView) findViewById(R.id.country_lvcountry);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Toggling the flag here is what marks a contact for the invite button;
				// notifyDataSetChanged redraws the rows.
				Contract contract = (Contract) adapter.getItem(position);
				contract.setFlag(!contract.isFlag());
				adapter.notifyDataSetChanged();
			}

		});

		// At this point the list is usually empty; the real data arrives later through
		// loadContract, which fills this same list the adapter was given.
		Collections.sort(SourceDateList, pinyinComparator);
		adapter = new ContactAdapter(this, SourceDateList);
		listView.setAdapter(adapter);

		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);

		// 根据输入框输入值的改变来过滤搜索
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

		// Contacts are loaded only from the grant callback. A permanent denial sends the user to
		// the system permission page, while a plain denial just shows a toast.
		XXPermissions.with(this).
				permission(Permission.READ_CONTACTS).
				request(new OnPermissionCallback() {
					@Override
					public void onGranted(@NonNull List<String> permissions, boolean
							allGranted) {
						loadContract();
					}

					@Override
					public void onDenied(@NonNull List<String> permissions, boolean
							doNotAskAgain) {
						if (doNotAskAgain) {
							ToastUtil.showToast("读取通讯录权限被永久拒绝授权，请手动授予权限");
							XXPermissions.startPermissionActivity(InviteContractActivity.this, permissions);
						} else {
							ToastUtil.showToast("获取权限失败");
						}
					}
				});
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right,
							   int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Zero bottoms are skipped, since they occur before the first real layout. With keyHeight
		// 240, a bottom moving from 1800 to 1100 shrinks by 700, so the keyboard is treated as
		// shown and the side bar is hidden.
		if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
			sideBar.setVisibility(View.GONE);
		} else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)) {
			sideBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {

	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		// The EasyPermissions path loads contacts only for request code 10005; other codes are
		// ignored.
		if (requestCode == 10005) {
			loadContract();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwards the result to EasyPermissions so that onPermissionsGranted and
		// onPermissionsDenied are called.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The listener is attached on every resume, so keyboard tracking is active whenever the
		// screen is visible.
		activityRootView.addOnLayoutChangeListener(this);
	}
}
