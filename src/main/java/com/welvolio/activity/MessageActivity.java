/*
 * Shows a paged list of assistant messages, each row carrying up to three action buttons whose
 * labels come from a comma-separated "button" field. loadData posts pageNo and pageSize;
 * pull-to-refresh resets to page 1 and clears the list on success, while load-more moves to the
 * next page and appends. A button tap stores the row position in clickIndex and then dispatches on
 * the row's "type": some types open a web page, chat, dialer or another screen, others confirm in
 * a dialog and post a decision. Those posts return the updated message, which refreshMessage
 * writes back into the list at clickIndex.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.welvolio.R;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.tencentim.ChatLauncher;
import com.welvolio.util.AppUtils;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RoleNames;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

//消息列表
public class MessageActivity extends BaseActivity {

	/**
	 * Rows shared with the adapter; cleared on refresh, appended on load-more and replaced one at
	 * a time by refreshMessage.
	 */
	private List<Map<String, String>> listDatas = new ArrayList<Map<String, String>>();
	private XListView listView;
	private MapListAdapter adapter;
	/**
	 * One-based page index; onRefresh resets it to 1 and onLoadMore increments it before
	 * requesting.
	 */
	private int pageNo = 1;
	private int pageSize = 10;
	/**
	 * Total message count reported by the server with each successful page.
	 */
	private int total = 0;
	/**
	 * Position of the row whose button was tapped last; refreshMessage replaces the row at this
	 * index, so it must be set before any action request is sent.
	 */
	private int clickIndex = 0;

	/**
	 * Only the first load shows the title progress indicator; later loads use the list's own
	 * refresh and load-more indicators.
	 */
	private boolean isFirst = true;
	/**
	 * When true the success callback empties the list before adding the page; it starts true so
	 * the first load begins from an empty list.
	 */
	private boolean refresh = true;

	/**
	 * Confirms and then rejects a team join application: extras supplies applyName for the prompt
	 * plus teamId and applyAccessToken, and agree 0 is posted. If extras is not valid JSON or
	 * lacks applyName, the exception is caught and no dialog appears.
	 */
	private void adminJuJueJoinTeam(final Map<String, String> item) {
		try {
			String extras = item.get("extras");
			final JSONObject jsonObject = new JSONObject(extras);
			new AlertDialog(this).builder().setTitle("提示")
					.setMsg("确定要拒绝" + jsonObject.getString("applyName") + "加入团队？")
					.setPositiveButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							HttpParams params = new HttpParams();
							// A missing teamId or token is only logged; the request is still sent
							// with whatever parameters were added before the failure.
							try {
								params.put("teamId", jsonObject.getInt("teamId"));
								params.put("applyAccessToken",
										jsonObject.getString("applyAccessToken"));
								params.put("agree", 0);
								params.put("messageId", item.get("messageId"));
							} catch (Exception e) {
								e.printStackTrace();
							}

							OkGo.<String>post(MyApplication.apiRootUrl+"applyJoinTeamAgree.do").tag(MessageActivity.this)
									.params(params)
									.execute(new ProgressJsonCallback(MessageActivity.this, "提交数据") {
										@Override
										public void onSuccess(int status, String message, JSONObject data,String ext)
												throws Exception {
											ToastUtil.showToast(message);
											// The reply carries the updated message, which
											// replaces the tapped row.
											refreshMessage(data);
										}
									});

						}
					}).setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View view) {

				}
			}).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as the rejection above, but posts agree 1 to accept the applicant.
	 */
	private void adminTongYiJoinTeam(final Map<String, String> item) {
		try {
			String extras = item.get("extras");
			final JSONObject jsonObject = new JSONObject(extras);
			new AlertDialog(this).builder().setTitle("提示")
					.setMsg("确定要同意" + jsonObject.getString("applyName") + "加入团队？")
					.setPositiveButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							HttpParams params = new HttpParams();
							try {
								params.put("teamId", jsonObject.getInt("teamId"));
								params.put("applyAccessToken",
										jsonObject.getString("applyAccessToken"));
								params.put("agree", 1);
								params.put("messageId", item.get("messageId"));
							} catch (Exception e) {
								e.printStackTrace();
							}

							OkGo.<String>post(MyApplication.apiRootUrl+"applyJoinTeamAgree.do").tag(MessageActivity.this)
									.params(params)
									.execute(new ProgressJsonCallback(MessageActivity.this, "提交数据") {
										@Override
										public void onSuccess(int status, String message, JSONObject data,String ext)
												throws Exception {
											ToastUtil.showToast(message);
											refreshMessage(data);
										}
									});

						}
					}).setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View view) {

				}
			}).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The prompt text comes from extras "agreeText"; confirming posts type 1 with only the
	 * messageId to the team money endpoint.
	 */
	private void agreeTeamUserMoney(final Map<String, String> item) {
		try {
			String extras = item.get("extras");
			final JSONObject jsonObject = new JSONObject(extras);
			new AlertDialog(this).builder().setTitle("提示")
					.setMsg(jsonObject.getString("agreeText"))
					.setPositiveButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							HttpParams params = new HttpParams();
							try {
								params.put("type", 1);
								params.put("messageId", item.get("messageId"));
							} catch (Exception e) {
								e.printStackTrace();
							}

							OkGo.<String>post(MyApplication.apiRootUrl+"submitTeamUserMoneyResult.do").tag(MessageActivity.this)
									.params(params)
									.execute(new ProgressJsonCallback(MessageActivity.this, "提交数据") {
										@Override
										public void onSuccess(int status, String message, JSONObject data,String ext)
												throws Exception {
											ToastUtil.showErrorToast(message);
											refreshMessage(data);
										}
									});
						}
					}).setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View view) {

				}
			}).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Declines a team invitation: uses teamName for the prompt and teamId plus inviteAccessToken
	 * in the request, with agree 0.
	 */
	private void joinTeamJuJue(final Map<String, String> item) {
		try {
			String extras = item.get("extras");
			final JSONObject jsonObject = new JSONObject(extras);
			new AlertDialog(this).builder().setTitle("提示")
					.setMsg("确定要拒绝加入" + jsonObject.getString("teamName") + "团队？")
					.setPositiveButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							HttpParams params = new HttpParams();
							try {
								params.put("teamId", jsonObject.getInt("teamId"));
								params.put("inviteAccessToken",
										jsonObject.getString("inviteAccessToken"));
								params.put("agree", 0);
								params.put("messageId", item.get("messageId"));
							} catch (Exception e) {
								e.printStackTrace();
							}

							OkGo.<String>post(MyApplication.apiRootUrl+"inviteJoinTeamAgree.do").tag(MessageActivity.this)
									.params(params)
									.execute(new ProgressJsonCallback(MessageActivity.this, "提交数据") {
										@Override
										public void onSuccess(int status, String message, JSONObject data,String ext)
												throws Exception {
											ToastUtil.showToast(message);
											refreshMessage(data);
										}
									});

						}
					}).setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View view) {

				}
			}).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Accepts a team invitation through the same endpoint as the decline, with agree 1.
	 */
	private void joinTeamTongYi(final Map<String, String> item) {
		try {
			String extras = item.get("extras");
			final JSONObject jsonObject = new JSONObject(extras);
			new AlertDialog(this).builder().setTitle("提示")
					.setMsg("确定要加入" + jsonObject.getString("teamName") + "团队？")
					.setPositiveButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							HttpParams params = new HttpParams();
							try {
								params.put("teamId", jsonObject.getInt("teamId"));
								params.put("inviteAccessToken",
										jsonObject.getString("inviteAccessToken"));
								params.put("agree", 1);
								params.put("messageId", item.get("messageId"));
							} catch (Exception e) {
								e.printStackTrace();
							}

							OkGo.<String>post(MyApplication.apiRootUrl+"inviteJoinTeamAgree.do").tag(MessageActivity.this)
									.params(params)
									.execute(new ProgressJsonCallback(MessageActivity.this, "提交数据") {
										@Override
										public void onSuccess(int status, String message, JSONObject data,String ext)
												throws Exception {
											ToastUtil.showToast(message);
											refreshMessage(data);
										}
									});

						}
					}).setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View view) {

				}
			}).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the send-order user list, passing the sendOrderId from extras as a string; bad extras
	 * are logged and nothing opens.
	 */
	private void jumpSendOrderUserList(Map<String,String> item) {
		try{
			String extras = item.get("extras");
			JSONObject json = new JSONObject(extras);

			Map<String,Object> extra = new HashMap<String,Object>();

			extra.put("sendOrderId", json.getString("sendOrderId"));

			startIntent(SendOrderUserListActivity.class, extra);

		}catch(Exception e){
			e.printStackTrace();
		}

	}

	private void loadWeb(Map<String, String> item) {
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("title", item.get("title"));
		// The row's "url" is passed to WebActivity under the key "href".
		params.put("href", item.get("url"));
		startIntent(WebActivity.class, params);
	}

	/**
	 * Parses data.message into a map and swaps it in at clickIndex; a missing message or an index
	 * outside the list throws before any change, so the list stays as it was.
	 */
	private void refreshMessage(JSONObject data) {
		try {
			Map<String, String> message = JsonUtils.jsonToMap(data
					.getJSONObject("message"));
			// Remove then add at the same index keeps the order and size: with five rows and
			// clickIndex 2, row 2 is replaced and the list still has five rows.
			listDatas.remove(clickIndex);
			listDatas.add(clickIndex, message);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts type 0 to the same endpoint the agree path uses; parsing extras first means a row
	 * without valid extras JSON shows no dialog.
	 */
	private void refuseTeamUserMoney(final Map<String, String> item) {
		try {
			String extras = item.get("extras");
			final JSONObject jsonObject = new JSONObject(extras);
			new AlertDialog(this).builder().setTitle("提示")
					.setMsg("确定拒绝团队抽成申请？")
					.setPositiveButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							HttpParams params = new HttpParams();
							try {
								params.put("type", 0);
								params.put("messageId", item.get("messageId"));
							} catch (Exception e) {
								e.printStackTrace();
							}

							OkGo.<String>post(MyApplication.apiRootUrl+"submitTeamUserMoneyResult.do").tag(MessageActivity.this)
									.params(params)
									.execute(new ProgressJsonCallback(MessageActivity.this, "提交数据") {
										@Override
										public void onSuccess(int status, String message, JSONObject data,String ext)
												throws Exception {
											ToastUtil.showErrorToast(message);
											refreshMessage(data);
										}
									});
						}
					}).setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View view) {

				}
			}).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void sendOrderSelectChat(Map<String, String> item) {
		try {
			String extras = item.get("extras");
			JSONObject json = new JSONObject(extras);
			// The chat title joins the role name for the "role" code and the counterpart's name
			// with a space.
			String title = RoleNames.getRoleNameByCode(json.getString("role"))+" "+json.getString("name");
			ChatLauncher.startChat(this, json.getString("userId"),json.getString("avatar"), title);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Unlike the team actions, this posts at once with no confirmation dialog.
	 */
	private void tongyiKefuPermission(Map<String, String> item) {
		try {
			HttpParams params = new HttpParams();
			params.put("messageId", item.get("messageId"));
			OkGo.<String>post(MyApplication.apiRootUrl+"tongyiKefuPermission.do").tag(this).params(params)
					.execute(new ProgressJsonCallback(this, "提交数据") {
						@Override
						public void onSuccess(int status, String message, JSONObject data,String ext)
								throws Exception {
							ToastUtil.showToast(message);
							refreshMessage(data);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void loadData() {
		HttpParams params = new HttpParams();
		params.put("pageNo", pageNo);
		params.put("pageSize", pageSize);
		OkGo.<String>post(MyApplication.apiRootUrl + "messageList2.do").tag(this).params(params)
				.execute(new JsonCallback() {

					@Override
					public void onBefore(BaseRequest request) {
						super.onBefore(request);
						// isFirst is cleared after the first request, so later loads skip the
						// title indicator.
						if (isFirst) {
							showTitleProgress();
							isFirst = false;
						}
					}

					@Override
					public void onAfter(String msg,Exception e) {
						super.onAfter(msg, e);
						hideTitleProgress();
						// Both list indicators are stopped whichever gesture started the request,
						// on success or error.
						listView.stopRefresh();
						listView.stopLoadMore();
					}

					@Override
					public void onError(String message) {
						super.onError(message);
						ToastUtil.showToast(message);
					}

					@Override
					public void onSuccess(int status, String message, JSONObject data,String ext)
							throws Exception {
						// The clear happens before the status check, so a refresh that returns a
						// status other than 1 leaves the list empty.
						if (refresh) {
							listDatas.clear();
							adapter.notifyDataSetChanged();
						}
						// Rows are added only for status 1; load-more appends them after the rows
						// already shown.
						if (status == 1) {
							total = data.getInt("total");
							listDatas.addAll(JsonUtils.jsonArrayToMapList(data.getJSONArray("messages")));
							adapter.notifyDataSetChanged();
						}
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xlistview);
		setTitleMessage("婚语助手");
		setBackButton();

		adapter = new MapListAdapter(getApplicationContext(), listDatas,
				new MapListAdapter.ItemBinder() {
					@Override
					public void handle(MapListAdapter.ViewHolder holder,
									   final Map<String, String> item, final int position) {
						holder.textViews.get(0).setText(item.get("msgDate"));
						holder.textViews.get(1).setText(item.get("content"));

						String button = item.get("button");
						// TextUtils.isEmpty covers both null and empty, hiding all three buttons.
						if (TextUtils.isEmpty(button)) {
							holder.buttons.get(0).setVisibility(View.GONE);
							holder.buttons.get(1).setVisibility(View.GONE);
							holder.buttons.get(2).setVisibility(View.GONE);
						} else {
							// For example "Agree,Decline" gives two labels: buttons 0 and 1 are
							// shown and button 2 is hidden; a string of only commas splits into
							// zero elements.
							String[] buttons = button.split(",");
							if (buttons.length > 0) {
								holder.buttons.get(0).setText(buttons[0]);
								holder.buttons.get(0).setVisibility(View.VISIBLE);
								holder.buttons.get(0).setOnClickListener(
										new View.OnClickListener() {
											@Override
											public void onClick(View view) {
												// Set before dispatching so a later refreshMessage
												// replaces this row.
												clickIndex = position;
												// First-button dispatch by type: 0 or 3 web page, 1
												// accept invitation, 2 accept application, 4 to 7
												// chat, 8 grant permission, 9 copy, 10 call, 12
												// agree to the team money request, 11 send-order
												// user list; any other type does nothing.
												if (TextUtils.equals(item.get("type"),
														String.valueOf(0))
														|| TextUtils.equals(item.get("type"),
														String.valueOf(3))) {
													MessageActivity.this.loadWeb(item);
												} else if (TextUtils.equals(item.get("type"),
														String.valueOf(1))) {
													MessageActivity.this.joinTeamTongYi(item);
												} else if (TextUtils.equals(item.get("type"),
														String.valueOf(2))) {
													MessageActivity.this.adminTongYiJoinTeam(item);
												} else if (TextUtils.equals(item.get("type"),
														String.valueOf(4))
														|| TextUtils.equals(item.get("type"),
														String.valueOf(5))
														|| TextUtils.equals(item.get("type"),
														String.valueOf(6))
														|| TextUtils.equals(item.get("type"),
														String.valueOf(7))) {
													// Chat types read title, rongUserId and avatar from
													// extras; any missing key is caught before the chat
													// opens.
													try {
														String extras = item.get("extras");
														JSONObject json = new JSONObject(extras);
														String title = json.getString("title");
														String rongUserId = json.getString("rongUserId");
														String accessToken = json.getString("accessToken");
														String avatar = json.getString("avatar");
														ChatLauncher.startChat(MessageActivity.this, rongUserId, avatar,title);
													} catch (Exception e) {
														e.printStackTrace();
													}
												} else if (TextUtils.equals(item.get("type"),
														String.valueOf(8))) {
													tongyiKefuPermission(item);
												} else if (TextUtils.equals(item.get("type"),
														String.valueOf(9))) {
													try {
														String extras = item.get("extras");
														JSONObject json = new JSONObject(extras);
														String weixin = json.getString("weixin");
														// Copies the extras "weixin" value to the clipboard
														// and confirms with a toast.
														AppUtils.copyToClipboard(getApplicationContext(), weixin);
														ToastUtil.showToast("复制成功！");
													} catch (Exception e) {
														e.printStackTrace();
													}
												} else if (TextUtils.equals(item.get("type"),
														String.valueOf(10))) {
													try {
														String extras = item.get("extras");
														JSONObject json = new JSONObject(
																extras);
														// The number comes from extras "phone" and is
														// offered in a call dialog.
														AppUtils.showCallDialog(MessageActivity.this, json.getString("phone"));
													} catch (Exception e) {
														e.printStackTrace();
													}
												} else if (TextUtils.equals(item.get("type"),
														String.valueOf(12))) {
													agreeTeamUserMoney(item);
												} else if( TextUtils.equals(item.get("type"),String.valueOf(11))){
													jumpSendOrderUserList(item);
												}

											}
										});
							}
							if (buttons.length > 1) {
								holder.buttons.get(1).setText(buttons[1]);
								holder.buttons.get(1).setVisibility(View.VISIBLE);
								holder.buttons.get(1).setOnClickListener(
										new View.OnClickListener() {
											@Override
											public void onClick(View view) {
												// Second-button dispatch: 1 declines an invitation,
												// 2 rejects an application, 10 opens a chat with the
												// counterpart, 12 refuses the team money request;
												// types 0 and others do nothing.
												clickIndex = position;
												if (TextUtils.equals(item.get("type"),
														String.valueOf(0))) {

												} else if (TextUtils.equals(item.get("type"),
														String.valueOf(1))) {
													MessageActivity.this.joinTeamJuJue(item);
												} else if (TextUtils.equals(item.get("type"),
														String.valueOf(2))) {
													MessageActivity.this.adminJuJueJoinTeam(item);
												} else if (TextUtils.equals(item.get("type"),
														String.valueOf(10))) {
													MessageActivity.this.sendOrderSelectChat(item);
												} else if (TextUtils.equals(item.get("type"),
														String.valueOf(12))) {
													MessageActivity.this.refuseTeamUserMoney(item);
												}
											}
										});
							} else {
								holder.buttons.get(1).setVisibility(View.GONE);
							}
							if (buttons.length > 2) {
								holder.buttons.get(2).setText(buttons[2]);
								holder.buttons.get(2).setVisibility(View.VISIBLE);
								holder.buttons.get(2).setOnClickListener(
										new View.OnClickListener() {
											@Override
											public void onClick(View view) {
												// The third button only records the position and
												// starts no action.
												clickIndex = position;
											}
										});
							} else {
								holder.buttons.get(2).setVisibility(View.GONE);
							}
						}
					}
				}, R.layout.chat_assistant_list_item);
		listView.setAdapter(adapter);
		// Enables pull-up loading so onLoadMore below can fetch further pages.
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Back to page 1 with refresh set, so the success callback replaces the old rows.
				pageNo = 1;
				refresh = true;
				loadData();
			}

			@Override
			public void onLoadMore() {
				// Advances to the next page and keeps the current rows so the new page is
				// appended.
				pageNo++;
				refresh = false;
				loadData();
			}
		});
		// Initial load fetches page 1 with refresh true.
		loadData();
	}
}
