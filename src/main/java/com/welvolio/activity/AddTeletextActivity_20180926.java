/*
 * Builds and publishes a post made of a cover image, a title, a publish flag and an ordered list
 * of image and text rows. Rows live both in itemViews and as children of listLayout, and each
 * row's position field keeps the two in step through deletes and moves. Each image row starts
 * uploading as soon as it is added or replaced. Publishing is allowed only once every image row
 * has STATE_SUCCESS, and it sends the upload keys rather than local paths. When no member token is
 * passed, a complete post is mirrored to AppPreferenceStore as a draft after most edits and
 * replayed on the next open within 120 minutes.
 */
package com.welvolio.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.media.R;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.photoselector.model.PhotoModel;
import com.welvolio.photoselector.ui.PhotoSelectorActivity;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.DateUtil;
import com.welvolio.util.ImageOptions;
import com.welvolio.util.LoginUtil;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RandomUtil;
import com.welvolio.util.StatisticsUtil;
import com.welvolio.util.ToastUtil;
import com.welvolio.util.image.ImagePicker;
import com.welvolio.util.image.ResultCallback;
import com.welvolio.view.ActionSheetDialog;
import com.welvolio.view.ActionSheetDialog.OnSheetItemClickListener;
import com.welvolio.view.ActionSheetDialog.SheetItemColor;
import com.welvolio.view.AlertDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks;

public class AddTeletextActivity_20180926 extends BaseActivity implements PermissionCallbacks {

	private EditText edtTitle, edtText;
	private TextView tvImage, tvText;
	/**
	 * Holds only row views, so a child's index equals its ItemView.position; the move-up handler
	 * relies on that.
	 */
	private LinearLayout listLayout;// 内容列表
	private View lPublish;// 非发布按钮
	private ImageView ivTitle, ivPublish;

	private TextView btnSend;

	/**
	 * Local file path of the cover image; an empty value blocks both publishing and draft saving.
	 */
	private String titleImage = "";// 封面
	/**
	 * Forced to 0 for roles 2 and 4, and to 1 when acting for a member.
	 */
	private int publish = 1; // 是否发表 0不发表 ,1表示发表
	/**
	 * Target of the next picker or editor result: null means the cover or a new row, otherwise the
	 * row being replaced or edited.
	 */
	private ItemView clickItemView;
	/**
	 * When non-empty, the post is made on behalf of another member: drafts are neither loaded nor
	 * saved, and the request carries both tokens.
	 */
	private String memberAccessToken;// 会员AccessToken
	private ScrollView scrollView;

	/**
	 * Set in onDestroy; it makes pending uploads report cancelled and suppresses upload-failure
	 * dialogs.
	 */
	private boolean isDestory = false;

	/**
	 * One row of the post with its views and upload bookkeeping; position is its index in both
	 * itemViews and listLayout and must be kept in step on every remove or move.
	 */
	class ItemView {

		public static final int TYPE_IMAGE = 1, TYPE_TEXT = 2;
		public int type, position, state = STATE_NORMAL; // 状态，0正常，1压缩中，2上传中,3上传成功，4失败可以重新上传
		/**
		 * Key the image is uploaded under, set when an upload starts and sent as the row content
		 * on publish; cleared when the image is replaced.
		 */
		public String imageKey;

		public static final int STATE_NORMAL = 0, STATE_COMPRESS = 1, STATE_UPlOADING = 2, STATE_SUCCESS = 3, STATE_ERROR = 4;

		/**
		 * Local file path for image rows, the text itself for text rows.
		 */
		public String content;
		public View view, rootView;
		public ImageView ivImage, ivUp, ivDelete;
		public TextView tvText, tvProgress, tvError;
	}

	/**
	 * With no clickItemView the path becomes the cover; otherwise it replaces the row's image, and
	 * the row's key and state are reset before a fresh upload. The draft is saved in both cases.
	 */
	private void changeImage(String path) {
		if (clickItemView == null) {
			titleImage = path;
			ImageLoader.getInstance().displayImage("file://" + titleImage, ivTitle, ImageOptions.displayOptions);
		} else {
			clickItemView.imageKey = null;
			clickItemView.state = ItemView.STATE_NORMAL;
			clickItemView.content = path;
			ImageLoader.getInstance().displayImage("file://" + clickItemView.content, clickItemView.ivImage, ImageOptions.displayOptions);
			uploadImage(clickItemView);
		}
		saveLocalTeletext();
	}

	/**
	 * Restores a draft only for one's own posts, and only when its timestamp is nonzero and within
	 * 120 minutes as DateUtil.minutesBetween reports.
	 */
	private void loadLocalTeletext() {
		if (TextUtils.isEmpty(memberAccessToken)) {
			long time = AppPreferenceStore.getTeletextTime();
			if (time != 0 && DateUtil.minutesBetween(new Date().getTime(), time) <= 120) {
				String data = AppPreferenceStore.getTeletext();
				if (!TextUtils.isEmpty(data)) {
					try {
						JSONObject obj = new JSONObject(data);
						edtTitle.setText(obj.getString("title"));
						if (!obj.isNull("titleImage")) {
							titleImage = obj.getString("titleImage");
						}
						ImageLoader.getInstance().displayImage("file://" + titleImage, ivTitle, ImageOptions.displayOptions);
						publish = obj.getInt("publish");
						if (publish == 1) {
							ivPublish.setImageResource(R.drawable.add_teletext_public_true);// 发布
						} else {
							ivPublish.setImageResource(R.drawable.add_teletext_public_false);// 非发布
						}
						// Each row is replayed through addContent, so image rows start uploading
						// again and the draft is rewritten with the rows rebuilt so far. A parse
						// error stops the replay and leaves the rows already added in place.
						JSONArray contents = obj.getJSONArray("content");
						for (int i = 0; i < contents.length(); i++) {
							addContent(contents.getJSONObject(i).getInt("type"), contents.getJSONObject(i).getString("content"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * The stored draft is cleared first, so a post that is incomplete (no title, cover or rows) or
	 * made for a member leaves no draft behind. Image rows are stored by local path, not upload
	 * key, which is why loading uploads them again.
	 */
	private void saveLocalTeletext() {
		AppPreferenceStore.setTeletextTime(0);
		AppPreferenceStore.setTeletext(null);
		if (TextUtils.isEmpty(memberAccessToken) && !TextUtils.isEmpty(edtTitle.getText().toString().trim()) && !TextUtils.isEmpty(titleImage) && itemViews.size() > 0) {
			try {
				JSONObject obj = new JSONObject();
				obj.put("title", edtTitle.getText().toString().trim());
				obj.put("titleImage", titleImage);
				obj.put("publish", publish);
				JSONArray contents = new JSONArray();
				for (int i = 0; i < itemViews.size(); i++) {
					JSONObject content = new JSONObject();
					content.put("type", itemViews.get(i).type);
					content.put("content", itemViews.get(i).content);
					contents.put(content);
				}
				obj.put("content", contents);
				AppPreferenceStore.setTeletextTime(new Date().getTime());
				AppPreferenceStore.setTeletext(obj.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Opens the multi-photo picker capped at 20 selections; the result comes back with request
	 * code 123.
	 */
	private void selectMultPhoto() {
		Intent intent = new Intent(this, PhotoSelectorActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("key_max", 20);
		intent.putExtras(bundle);
		startActivityForResult(intent, 123);
	}

	/**
	 * An incomplete post is discarded and the screen closes without asking. When acting for a
	 * member with a complete post, the screen closes without a prompt.
	 */
	private void showSaveAlertDialog() {
		if (TextUtils.isEmpty(edtTitle.getText().toString().trim()) || TextUtils.isEmpty(titleImage) || itemViews.size() <= 0) {
			AppPreferenceStore.setTeletextTime(0);
			AppPreferenceStore.setTeletext(null);
			finish();
		} else if (TextUtils.isEmpty(memberAccessToken)) {
			new AlertDialog(this).builder().setTitle("提示").setMsg("是否保存图文草稿，保存图文2小时内有效！").setPositiveButton("保存", new OnClickListener() {

				@Override
				public void onClick(View v) {
					saveLocalTeletext();
					ToastUtil.showToast("保存图文草稿成功！");
					finish();
				}
			}).setNegativeButton("不保存", new OnClickListener() {

				@Override
				public void onClick(View v) {
					AppPreferenceStore.setTeletextTime(0);
					AppPreferenceStore.setTeletext(null);
					finish();
				}
			}).show();
		} else {
			finish();
		}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is caught on key down and not passed on, so leaving by the back key always goes
		// through showSaveAlertDialog.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				showSaveAlertDialog();
				return false;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * The background thread only marks the row as uploading; the view updates and the upload call
	 * run through baseHandler. Each attempt makes a new key of "temp" plus a random string, so a
	 * retry or replacement never reuses an earlier key.
	 */
	private void uploadImage(final ItemView itemView) {
		new Thread() {
			@Override
			public void run() {
				itemView.state = ItemView.STATE_UPlOADING;
				baseHandler.post(new Runnable() {

					@Override
					public void run() {
						itemView.tvProgress.setVisibility(View.VISIBLE);
						itemView.tvError.setVisibility(View.GONE);
						itemView.tvText.setText("正在上传");
						MyUpCompletionHandler completionHandler = new MyUpCompletionHandler(itemView);
						MyUpProgressHandler progressHandler = new MyUpProgressHandler(itemView);
						final String key = "temp" + RandomUtil.randomString();
						itemView.imageKey = key;
						UpCancellationSignal cancellationSignal = new UpCancellationSignal() {

							// Queried by the upload manager: the upload stops once the screen is
							// destroyed or once a delete has put this row's key into cancelKey.
							@Override
							public boolean isCancelled() {
								if (isDestory) {
									return true;
								}
								if (cancelKey.contains(key)) {
									Log.e("取消上传", "取消上传了：" + itemView.content);
									return true;
								}
								return false;
							}
						};

						UploadOptions options = new UploadOptions(null, null, false, progressHandler, cancellationSignal);

						// The upload token is read from preferences; completion and progress go to
						// the handlers built above for this row.
						MyApplication.getUploadManager().put(new File(itemView.content), key, AppPreferenceStore.getUploadToken(), completionHandler, options);
					}
				});

			};
		}.start();
	}

	/**
	 * Rows in display order; index i matches listLayout child i.
	 */
	private Vector<ItemView> itemViews = new Vector<ItemView>();
	/**
	 * Keys of deleted rows. Nothing here removes entries, so a cancelled key stays cancelled.
	 */
	private Vector<String> cancelKey = new Vector<String>();

	/**
	 * Builds one row from its layout and wires its click, delete and move-up handlers. It then
	 * appends the row to both lists, starts the upload for an image row and saves the draft.
	 */
	public void addContent(final int type, final String content) {
		final ItemView itemView = new ItemView();
		itemView.rootView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_addteletext_item, null);
		itemView.view = itemView.rootView.findViewById(2131233635);
		itemView.ivImage = (ImageView) itemView.rootView.findViewById(R.id.iv_image);
		itemView.tvText = (TextView) itemView.rootView.findViewById(R.id.tvText);
		itemView.ivUp = (ImageView) itemView.rootView.findViewById(R.id.iv_up);
		itemView.ivDelete = (ImageView) itemView.rootView.findViewById(2131231436);
		itemView.tvProgress = (TextView) itemView.rootView.findViewById(R.id.tv_progress);
		itemView.tvError = (TextView) itemView.rootView.findViewById(R.id.tv_error);
		itemView.type = type;
		itemView.content = content;
		// The new row takes the next index, e.g. 3 when three rows already exist.
		itemView.position = itemViews.size();
		if (type == ItemView.TYPE_TEXT) {
			itemView.tvText.setText(content);
			itemView.ivImage.setVisibility(View.GONE);
			itemView.tvText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Editing existing text: the editor result with code 118 updates this row
					// instead of adding a new one.
					clickItemView = itemView;
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("content", itemView.content);
					startIntentForResult(AddTeletextContentActivity.class, map, 118);
				}
			});
		} else if (type == ItemView.TYPE_IMAGE) {
			ImageLoader.getInstance().displayImage("file://" + content, itemView.ivImage, ImageOptions.displayOptions);
			itemView.tvText.setVisibility(View.GONE);
			itemView.ivImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A failed row retries on tap. A row still compressing or uploading is locked.
					// Only normal or uploaded rows can have their image replaced.
					if (itemView.state == ItemView.STATE_ERROR) {
						clickItemView = itemView;
						uploadImage(itemView);
						return;
					} else if (itemView.state != ItemView.STATE_NORMAL && itemView.state != ItemView.STATE_SUCCESS) {
						ToastUtil.showToast("正在上传图片，请稍后操作");
						return;
					}
					clickItemView = itemView;
					new ActionSheetDialog(AddTeletextActivity_20180926.this).builder().setCancelable(true).setTitle("替换图片").setCanceledOnTouchOutside(true)
							.addSheetItem("拍照", SheetItemColor.Blue, new OnSheetItemClickListener() {

								@Override
								public void onClick(int which) {
									String[] perms = { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE };
									if (EasyPermissions.hasPermissions(AddTeletextActivity_20180926.this, perms)) {
										openCamera();
									} else {
										EasyPermissions.requestPermissions(AddTeletextActivity_20180926.this, "请求相机与存取文件的权限",
												10003, perms);
									}
								}
							}).addSheetItem("相册选择", SheetItemColor.Blue, new OnSheetItemClickListener() {

								@Override
								public void onClick(int which) {
									String[] perms = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
									if (EasyPermissions.hasPermissions(AddTeletextActivity_20180926.this, perms)) {
										openAlbum();
									} else {
										EasyPermissions.requestPermissions(AddTeletextActivity_20180926.this, "请求存取相册的权限",
												10002, perms);
									}
								}
							}).show();
				}
			});
		}

		itemView.ivDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String text = "确定要删除这张图片?";
				if (itemView.type == ItemView.TYPE_TEXT) {
					text = "确定要删除这段文字?";
				}
				new AlertDialog(AddTeletextActivity_20180926.this).builder().setTitle("提示").setMsg(text).setPositiveButton("确定", new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Removing by position and then decrementing every later position keeps
						// indices dense: deleting row 1 of rows 0, 1 and 2 leaves the old row 2 at
						// position 1. The row's key goes into cancelKey so an unfinished upload
						// stops.
						listLayout.removeView(itemView.rootView);
						itemViews.remove(itemView.position);
						cancelKey.add(itemView.imageKey);
						for (int i = itemView.position; i < itemViews.size(); i++) {
							itemViews.get(i).position--;
						}
						saveLocalTeletext();
					}
				}).setNegativeButton("取消", new OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				}).show();
			}
		});
		itemView.ivUp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Swaps the row with the one above it in both lists. Moving the row at 2: its view
				// is reinserted at 1 and its entry moved to index 1. The displaced row, now at
				// index 2, gets position 2, and this row's position becomes 1.
				if (itemView.position != 0) {
					View v = listLayout.getChildAt(itemView.position);
					listLayout.removeViewAt(itemView.position);
					listLayout.addView(v, itemView.position - 1);

					ItemView tag = itemViews.get(itemView.position);
					itemViews.remove(itemView.position);
					itemViews.add(itemView.position - 1, tag);

					itemViews.get(itemView.position).position = itemView.position;
					itemView.position--;
					saveLocalTeletext();
				}
			}
		});

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		itemView.rootView.setLayoutParams(layoutParams);
		listLayout.addView(itemView.rootView, layoutParams);
		itemViews.add(itemView);
		if (itemView.type == ItemView.TYPE_IMAGE) {
			uploadImage(itemView);
		}
		saveLocalTeletext();
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ivTitle:// 封面
			// A null target makes changeImage treat the picked image as the cover.
			clickItemView = null;
			new ActionSheetDialog(this).builder().setCancelable(true).setCanceledOnTouchOutside(true).addSheetItem("拍照", SheetItemColor.Blue, new OnSheetItemClickListener() {

				@Override
				public void onClick(int which) {
					String[] perms = { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE };
					if (EasyPermissions.hasPermissions(AddTeletextActivity_20180926.this, perms)) {
						openCamera();
					} else {
						EasyPermissions.requestPermissions(AddTeletextActivity_20180926.this, "请求相机与存取文件的权限",
								10003, perms);
					}
				}
			}).addSheetItem("相册选择", SheetItemColor.Blue, new OnSheetItemClickListener() {

				@Override
				public void onClick(int which) {
					String[] perms = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
					if (EasyPermissions.hasPermissions(AddTeletextActivity_20180926.this, perms)) {
						openAlbum();
					} else {
						EasyPermissions.requestPermissions(AddTeletextActivity_20180926.this, "请求存取相册的权限", 10002,
								perms);
					}
				}
			}).show();
			break;
		case R.id.ivPublish:// 是否发布
			StatisticsUtil.recordEvent("3add_4_02_teletext_zuoping");
			// Toggles between 1 and 0 and swaps the icon; the draft is not rewritten here, only on
			// the next edit that saves it.
			if (publish == 1) {
				publish = 0;
				ivPublish.setImageResource(R.drawable.add_teletext_public_false);// 非发布
			} else {
				publish = 1;
				ivPublish.setImageResource(R.drawable.add_teletext_public_true);// 发布
			}
			break;
		case R.id.tvImage:// 添加图片
			StatisticsUtil.recordEvent("3add_4_03_teletext_addimage");
			// A null target makes a 10002 permission grant reopen the multi-photo picker rather
			// than the single album.
			clickItemView = null;
			String[] perms = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
			if (EasyPermissions.hasPermissions(AddTeletextActivity_20180926.this, perms)) {
				selectMultPhoto();
			} else {
				EasyPermissions.requestPermissions(AddTeletextActivity_20180926.this, "请求存取相册的权限", 10002,
						perms);
			}
			break;
		case R.id.tvText:// 添加文字
			StatisticsUtil.recordEvent("3add_4_04_teletext_addtext");
			// A null target makes the editor result add a new text row.
			clickItemView = null;
			startIntentForResult(AddTeletextContentActivity.class, 118);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addteletext);
		setTitleMessage("添加图文");

		btnSend = (TextView) findViewById(R.id.title).findViewById(R.id.rightTextButton);

		// For roles 2 and 4 the flag is fixed at 0 and its toggle hidden.
		if (AppPreferenceStore.getRole() == 2 || AppPreferenceStore.getRole() == 4) {
			publish = 0;
			ivPublish.setImageResource(R.drawable.add_teletext_public_false);// 非发布
			lPublish.setVisibility(View.GONE);
		} else {
			publish = 1;
			ivPublish.setImageResource(R.drawable.add_teletext_public_true);// 发布
		}
		memberAccessToken = getIntent().getStringExtra("memberAccessToken");
		// Acting for a member overrides the role choice and forces the flag to 1.
		if (!TextUtils.isEmpty(memberAccessToken)) {
			publish = 1;
			ivPublish.setImageResource(R.drawable.add_teletext_public_true);// 发布
			setTitleMessage("帮" + getIntent().getStringExtra("name") + "发布作品");
		}

		setBackButton(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showSaveAlertDialog();
			}
		});

		tvImage.setOnClickListener(this);
		tvText.setOnClickListener(this);
		ivTitle.setOnClickListener(this);
		ivPublish.setOnClickListener(this);
		// Leaving the title field saves the draft, since typing alone does not.
		edtTitle.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					saveLocalTeletext();
				}
			}

		});

		// Runs after the role and token setup, so a restored draft's publish value replaces the
		// one chosen above.
		loadLocalTeletext();

		setTitleButton("发布", new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in this order: at least one row, a title, a cover, then every image
				// uploaded.
				if (itemViews.isEmpty()) {
					ToastUtil.showToast("请添加图文");
					return;
				}
				final String title = edtTitle.getText().toString().trim();
				if (TextUtils.isEmpty(title)) {
					ToastUtil.showToast("请输入图文标题");
					return;
				}

				if (TextUtils.isEmpty(titleImage)) {
					ToastUtil.showToast("请添加封面");
					return;
				}

				int image = 0;
				int text = 0;
				for (ItemView itemView : itemViews) {
					if (itemView.type == ItemView.TYPE_IMAGE) {
						if (itemView.state == ItemView.STATE_ERROR) {
							showAlertDialog("请删除上传失败的图片之后在提交");
							return;
						} else if (itemView.state != ItemView.STATE_SUCCESS) {
							ToastUtil.showWarning("请等待图片上传完成在提交");
							return;
						}
						image++;
					} else {
						text++;
					}
				}
				// Rejects a lone image or a lone text row. For example, image=1, text=0 fails,
				// while one image with one text passes, as do two images.
				if ((image == 1 && text == 0) || image == 0 && text == 1) {
					showAlertDialog("发布图文至少需要一张图片配文字或者两张图片！");
					return;
				}

				HttpParams params = new HttpParams();

				JSONArray contents = new JSONArray();
				for (int i = 0; i < itemViews.size(); i++) {
					try {
						JSONObject content = new JSONObject();
						content.put("type", String.valueOf(itemViews.get(i).type));
						// Image rows send their upload key and text rows their text; type is sent
						// as a string.
						content.put("content", itemViews.get(i).type == ItemView.TYPE_IMAGE ? itemViews.get(i).imageKey : itemViews.get(i).content);
						contents.put(content);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				params.put("title", title);
				params.put("publish", publish);
				params.put("content", contents.toString());
				// On behalf of a member, the current user's own token goes as kefuAccessToken and
				// the member's token as accessToken.
				if (!TextUtils.isEmpty(memberAccessToken)) {
					params.put("kefuAccessToken", AppPreferenceStore.getAccessToken());
					params.put("accessToken", memberAccessToken);
				}
				// The cover travels as a file in this request, not through the separate image
				// upload.
				params.put("file", new File(titleImage));

				OkGo.post(MyApplication.baseUrl + "addTeletext2.do").tag(AddTeletextActivity_20180926.this).params(params)
						.execute(new ProgressJsonCallback(AddTeletextActivity_20180926.this, "提交数据") {

							@Override
							public void onSuccess(int errorCode, String message, JSONObject jsonObject, String rawData) throws Exception {
								// errorCode 1 means success; any other code shows the server
								// message and keeps the screen open.
								if (errorCode == 1) {
									if (TextUtils.isEmpty(memberAccessToken)) {
										if (!jsonObject.isNull("integralInfo")) {
											JSONObject integralInfo = jsonObject.getJSONObject("integralInfo");
											String integral = integralInfo.getString("integral");
											int rank = integralInfo.getInt("rank");
											String msg = "发布图文，积分" + integral;
											// Rank is appended only when positive; with rank 0 the
											// toast shows the points alone.
											if (rank > 0) {
												msg += "，排名+" + rank;
											}
											ToastUtil.showSuccessToast(msg);
										} else {
											showLongToast("发布图文成功！");
										}
									} else {
										showLongToast("保存作品成功！");
									}
									// Success clears the stored draft before closing.
									AppPreferenceStore.setTeletextTime(0);
									AppPreferenceStore.setTeletext(null);
									finish();
								} else {
									showLongToast(message);
								}
							}

							@Override
							public void onError(String error) {
								super.onError(error);
								closeProgressDialog();
								showLongToast(error);
							}

							// The send button stays disabled while the request runs, so it cannot
							// be submitted twice; onAfter enables it again.
							@Override
							public void onBefore(BaseRequest request) {
								super.onBefore(request);
								btnSend.setEnabled(false);
							}

							@Override
							public void onAfter(String s, Exception e) {
								super.onAfter(s, e);
								btnSend.setEnabled(true);
							}
						});

			}
		});

	}

	@Override
	protected void onDestroy() {
		// Set before super.onDestroy so pending cancellation signals report true.
		isDestory = true;
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes 12321, 12323 and 12322 are image results handed to ImagePicker; cover
		// picks use MODE_THREE_TWO and row picks MODE_NONE. For 12321 the result is applied only
		// to a targeted row, never to the cover.
		if (resultCode == RESULT_OK && requestCode == 12321) {
			ImagePicker.handleResult(this, requestCode, data, clickItemView == null ? ImagePicker.MODE_THREE_TWO : ImagePicker.MODE_NONE, new ResultCallback() {

				@Override
				public void Success(String path) {
					if (clickItemView != null) {
						changeImage(path);
					}
				}

				public void Failed(String error) {
				}
			});

		} else if (resultCode == RESULT_OK && requestCode == 12323) {
			ImagePicker.handleResult(this, requestCode, data, clickItemView == null ? ImagePicker.MODE_THREE_TWO : ImagePicker.MODE_NONE, new ResultCallback() {

				@Override
				public void Success(String path) {
					changeImage(path);
				}

				public void Failed(String error) {
				}
			});

		} else if (resultCode == RESULT_OK && requestCode == 12322) {
			ImagePicker.handleResult(this, requestCode, data, ImagePicker.MODE_NONE, new ResultCallback() {

				@Override
				public void Success(String path) {
					changeImage(path);
				}

				public void Failed(String error) {
				}
			});
		} else if (resultCode == RESULT_OK && requestCode == 118) {
			// With no target row the text becomes a new row; otherwise it replaces the clicked
			// row's text and the draft is saved.
			String content = data.getStringExtra("content");
			if (clickItemView == null) {
				addContent(ItemView.TYPE_TEXT, content);
			} else {
				clickItemView.content = content;
				clickItemView.tvText.setText(content);
				saveLocalTeletext();
			}
			// Scrolls to the bottom after 600 ms so the updated rows are laid out first.
			baseHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					scrollView.fullScroll(ScrollView.FOCUS_DOWN);
				}
			}, 600);
		} else if (resultCode == RESULT_OK && requestCode == 123) {
			// Adds one image row per chosen photo, in order, and each row starts its own upload.
			ArrayList<PhotoModel> photos = (ArrayList<PhotoModel>) data.getExtras().getSerializable("photos");
			for (int i = 0; i < photos.size(); i++) {
				addContent(ItemView.TYPE_IMAGE, photos.get(i).getOriginalPath());
			}
			baseHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					scrollView.fullScroll(ScrollView.FOCUS_DOWN);
				}
			}, 600);
		}
	}

	/**
	 * Applies the result of one row's upload to that row's views and state.
	 */
	public class MyUpCompletionHandler implements UpCompletionHandler {

		ItemView itemView;

		public MyUpCompletionHandler(ItemView itemView) {
			this.itemView = itemView;
		}

		@Override
		public void complete(String key, ResponseInfo info, JSONObject response) {
			try {
				// Failure means a missing response, a missing result field, or a result other than
				// "success".
				if (response == null || response.isNull("result") || !TextUtils.equals("success", response.getString("result"))) {
					itemView.tvProgress.setVisibility(View.GONE);
					itemView.tvError.setVisibility(View.VISIBLE);
					itemView.tvError.setText("上传失败，点击重试");
					itemView.state = ItemView.STATE_ERROR;

					// A response mentioning "expired", or info mentioning "no token", clears the
					// login.
					if ((response != null && response.toString().contains("expired")) || (info != null && info.toString().contains("no token"))) {
						LoginUtil.clearLogin();
					}

					String text = "上传失败" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\n\n" + (info != null ? info.toString() : "空") + "\n\n\n\n\n\n"
							+ (response != null ? response.toString() : "空的") + " 添加图文上传";
					// Messages containing the cancellation text or a zero-sent marker skip both
					// the log and the dialog. The dialog numbers rows from 1, so position 2 reads
					// as the third image.
					if (!text.contains("cancelled by user") && !text.contains("sent:0,error:null}") && !text.contains("sent:0,error:null body}")) {
						Log.e("上传图片错误", "错误信息" + text);
						if (!isDestory) {
							showAlertDialog("第" + (itemView.position + 1) + "张图片上传失败，请重试");
						}
					}
				} else {
					itemView.tvProgress.setVisibility(View.GONE);
					itemView.tvError.setVisibility(View.GONE);
					itemView.state = ItemView.STATE_SUCCESS;
					// The success toast appears only when every entry in itemViews has
					// STATE_SUCCESS.
					boolean success = true;
					for (ItemView itemView : itemViews) {
						if (itemView.state != ItemView.STATE_SUCCESS) {
							success = false;
							break;
						}
					}
					if (success) {
						ToastUtil.showSuccessToast("图片上传成功！");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows the upload progress on its row.
	 */
	public class MyUpProgressHandler implements UpProgressHandler {
		ItemView itemView;

		public MyUpProgressHandler(ItemView itemView) {
			this.itemView = itemView;
		}

		@Override
		public void progress(String key, double percent) {
			// percent is a 0–1 fraction truncated to a whole percent, e.g. 0.456 shows 45%.
			itemView.tvProgress.setText("正在上传(" + (int) (percent * 100) + "%)");
		}
	}

	/**
	 * Code 10003 reopens the camera. Code 10002 serves both the multi-photo picker and the single
	 * album, and clickItemView decides which one opens.
	 */
	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		if (requestCode == 10003) {
			openCamera();
		} else if (requestCode == 10002) {
			if (clickItemView == null) {
				selectMultPhoto();
			} else {
				openAlbum();
			}
		}
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		if (requestCode == 10003) {
			// Only a permanent denial leads to the settings prompt; an ordinary denial does
			// nothing.
			if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
				showPermissionDialog("请打开相机和文件读取权限！", 10003);
			}
		} else if (requestCode == 10002) {
			if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
				showPermissionDialog("请打开相册和文件读取权限！", 10002);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Hands the result to EasyPermissions so the granted and denied callbacks above run.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}
}
