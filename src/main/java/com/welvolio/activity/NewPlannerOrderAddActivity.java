/*
 * Lets the user create a new planner order or edit an existing one. The order holds the wedding
 * date and time slot, an exact time, a hotel, groom and bride contacts, paid and unpaid amounts, a
 * comment and up to 8 comment images. An "orderInfo" intent extra switches the screen to edit
 * mode: parseEditInfo fills the fields from that JSON and hides the schedule picker, and without
 * it the screen starts on today with slot 2. Each picked image joins the shared images list in the
 * uploading state and goes to the Qiniu upload manager under a fresh key. Its completion handler
 * marks it as succeeded, storing the key as httpPath, or as failed with tap-to-retry. The adapter
 * renders the same images list, and the upload cancellation signal polls cancelKey and isDestory.
 * save refuses to submit while any image is uploading or has failed, and on success it returns
 * RESULT_OK and broadcasts a refresh.
 */
package com.welvolio.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;

import com.ab.ads.R;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.domain.Schedule;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.AppContext;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.ContactHelper;
import com.welvolio.util.DateUtil;
import com.welvolio.util.ImageOptions;
import com.welvolio.util.LoginUtil;
import com.welvolio.util.LunarDate;
import com.welvolio.util.MyApplication;
import com.welvolio.util.PictureSelectorHelper;
import com.welvolio.util.PlannerRefreshSender;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.BaseDialog;
import com.welvolio.view.ScheduleDateView;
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

import org.json.JSONObject;

public class NewPlannerOrderAddActivity extends BaseActivity{
	
	/**
	 * Request codes passed to launchForResult and pickContactForResult, then matched in
	 * onActivityResult to route each result.
	 */
	public static final int REQUEST_CODE_SELECT_ADDRESS = 123;
	public static final int REQUEST_CODE_SELECT_BRIDEGROOM_PHONE = 124;
	public static final int REQUEST_CODE_SELECT_BRIDE_PHONE = 125;
	
	/**选择图片请求*/
	public static final int REQUEST_CODE_SELECT_IMAGE = 126;
	
	/**
	 * Upload state kept on each ImageItem; save blocks submission unless every item is
	 * IMAGE_STATE_SUCCESS.
	 */
	private static final int IMAGE_STATE_SUCCESS = 1;
	private static final int IMAGE_STATE_UPLOADING = 2;
	private static final int IMAGE_STATE_ERROR = 3;
	/**
	 * Set just before a contact pick so the same code goes out as the request code;
	 * onActivityResult switches on the returned requestCode, not on this field.
	 */
	private int selecContrectRequestCode = REQUEST_CODE_SELECT_BRIDEGROOM_PHONE;
	/**
	 * Empty means a new order. parseEditInfo overwrites it with the intent extra, which is null
	 * when the extra is absent, and the save success path treats null and empty alike through
	 * TextUtils.isEmpty.
	 */
	private String plannerOrderId = "";

	/**档期*/
	private ScheduleDateView scheduleDateView;
	private TextView tvWeddingDate;
	
	/**婚期描述*/
	private TextView tvWeddingTimeDesc;
	
	/**精确时间，view点击事件*/
	private TextView tvSpecificTime;
	
	/**酒店*/
	private TextView tvHotel;
	
	private TextView tvHotelDetail;
	
	/**
	 * Tapping lWeddingDate reopens the schedule view; lHotelSelect shows until a hotel is set, and
	 * setHotelInfo then swaps it for lHotelDetail.
	 */
	private View lWeddingDate;
	private View lHotelSelect,lHotelDetail;

	/**新郎、新娘的姓名和电话*/
	private EditText edtBridegroomName,edtBridegroomPhone,edtBrideName,edtBridePhone;

	/**已付款，待付款*/
	private EditText edtPaid,edtNoPaid;

	/**备注文字和图片*/
	private EditText edtComment;
	private ImageView ivBridegroom,ivBride,ivComment;
	private GridView imageGridView;

	
	/**图片*/
	private List<ImageItem> images = new ArrayList<>();
	/**
	 * Reads the outer images list directly, so every change to the list must be followed by
	 * notifyDataSetChanged.
	 */
	private ImageAdapter imageAdapter;
	
	/**婚期*/
	private String weddingDate,weddingTime;
	/**
	 * JSON string carrying "address" and "detailAddress", taken from the address picker or the
	 * edited order and sent to the server unchanged.
	 */
	private String hotel;
	/**
	 * Set in onDestroy; the upload cancellation signal polls it so that pending uploads stop once
	 * the screen is gone.
	 */
	private boolean isDestory = false;
	
	/**
	 * Order matters here: the adapter is created before parseEditInfo, which calls
	 * notifyDataSetChanged on it, and the default date is shown first so that edit-mode values can
	 * override it.
	 */
	private void initView() {

		lHotelSelect.setOnClickListener(this);
		lHotelDetail.setOnClickListener(this);

		ivBridegroom.setOnClickListener(this);
		ivBride.setOnClickListener(this);


		lWeddingDate.setOnClickListener(this);
		tvSpecificTime.setOnClickListener(this);
		

		imageAdapter = new ImageAdapter(this);
		imageGridView.setAdapter(imageAdapter);

		// Default wedding date is today in yyyy-MM-dd with slot 2; showDate also writes
		// weddingDate and weddingTime, so save has values even when the user picks nothing.
		showDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),2);

		scheduleDateView.setEmptyClickHideView();
		scheduleDateView.setSelectDateCallBack(new ScheduleDateView.SelectDateCallBack() {
			@Override
			public void selectDate(String date, int time) {
				showDate(date, time);
			}
		});

		ivComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The picker limit is the remaining room, for example 5 images already present
				// leave 8 - 5 = 3 more.
				if (images.size() >= MAX_IMAGE_COUNT) {
					ToastUtil.showWarning("最多选择" + MAX_IMAGE_COUNT + "张备注图片！");
				} else {
					PictureSelectorHelper.openGalleryWithCompress(NewPlannerOrderAddActivity.this,
							MAX_IMAGE_COUNT - images.size(), new OnResultCallbackListener<LocalMedia>() {
								@Override
								public void onResult(ArrayList<LocalMedia> result) {

									for (int i = 0; i < result.size(); i++) {

										ImageItem imageItem = new ImageItem();
										// Uses the compressed file when the picker produced one,
										// otherwise the original real path.
										String path = result.get(i).getCompressPath();
										if (path == null || "".equals(path)) {
											path = result.get(i).getRealPath();
										}
										imageItem.setLocalPath(path);
										// The item is marked uploading before it enters the list,
										// so a save pressed at once is blocked until this upload
										// finishes.
										imageItem.setState(IMAGE_STATE_UPLOADING);
										images.add(imageItem);

										// On this first call the item has no bound state label
										// yet, so uploadImage skips the label reset.
										uploadImage(imageItem);
									}
									imageGridView.setVisibility(View.VISIBLE);
									imageAdapter.notifyDataSetChanged();

								}

								@Override
								public void onCancel() {

								}
							});
				}
			}
		});

		// Runs after the default date and listeners are set, so edit data replaces the defaults.
		parseEditInfo();

		setTitleButton("保存", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// JSONException from building the contact JSON in save ends up here as a generic
				// submit-error toast.
				try {
					save();
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showWarning("提交数据错误");
				}
			}
		});
	}
	
	/**解析要编辑的订单信息*/
	private void parseEditInfo() {
		// Both extras are null for a new order; only a non-empty orderInfo turns on edit mode.
		plannerOrderId = getIntent().getStringExtra("plannerOrderId");
		String orderInfo = getIntent().getStringExtra("orderInfo");
		if(!TextUtils.isEmpty(orderInfo)){
			// In edit mode the picker starts hidden; tapping lWeddingDate shows it again.
			scheduleDateView.setVisibility(View.GONE);
			try {
				JSONObject json = new JSONObject(orderInfo);
				
				// getString throws when a key is missing, which jumps to the catch and leaves
				// every later field unfilled.
				weddingDate = json.getString("weddingDate");
				weddingTime = json.getString("weddingTime");
				String specificTime = json.getString("specificTime");
				
				// weddingTime arrives as a string slot number; showDate parses the date and writes
				// both fields back.
				showDate(weddingDate,Integer.parseInt(weddingTime));
				
				hotel = json.getString("hotel");
				setHotelInfo();

				// "00:00" counts as no exact time, so the view keeps its placeholder, the same
				// rule TimeSelectDialog applies when prefilling.
				if(!(TextUtils.isEmpty(specificTime) || TextUtils.equals(specificTime, "00:00"))){
					tvSpecificTime.setText(specificTime);
				}

				// Contacts are nested JSON strings, and an empty string means none, matching what
				// save sends when both name and phone are blank.
				String bridegroom = json.getString("bridegroom");
				if(!TextUtils.isEmpty(bridegroom)){
					JSONObject bridegroomJson = new JSONObject(bridegroom);
					edtBridegroomName.setText(bridegroomJson.getString("name"));
					edtBridegroomPhone.setText(bridegroomJson.getString("phone"));
				}

				String bride = json.getString("bride");
				if(!TextUtils.isEmpty(bride)) {
					JSONObject brideJson = new JSONObject(bride);
					edtBrideName.setText(brideJson.getString("name"));
					edtBridePhone.setText(brideJson.getString("phone"));
				}

				String comment = json.getString("comment");
				edtComment.setText(comment);
				// isNull guards make these keys optional, unlike the getString calls above.
				if(!json.isNull("paid")){
					String paid = json.getString("paid");
					edtPaid.setText(paid);
				}

				if(!json.isNull("nopaid")){
					String nopaid = json.getString("nopaid");
					edtNoPaid.setText(nopaid);
				}
				if(!json.isNull("images")){
					String images = json.getString("images");
					if(!TextUtils.isEmpty(images)){
						// Stored images are comma-separated upload keys, for example "k1,k2"
						// becomes two SUCCESS items whose httpPath is set and localPath is null,
						// so the adapter loads them from httpPath and save resends the same keys.
						String[] imgs = images.split(",");
						for (int i = 0, imgsLength = imgs.length; i < imgsLength; i++) {
							ImageItem imageItem = new ImageItem();
							imageItem.setHttpPath(imgs[i]);
							imageItem.setState(IMAGE_STATE_SUCCESS);
							this.images.add(imageItem);
						}
						imageAdapter.notifyDataSetChanged();
						if(this.images.size()>0){
							imageGridView.setVisibility(View.VISIBLE);
						}else{
							imageGridView.setVisibility(View.GONE);
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			scheduleDateView.setVisibility(View.VISIBLE);
			
		}
	}

	/**
	 * Submission gate: all images must have finished uploading before any field is read.
	 */
	private void save() throws Exception {
		// The first uploading or failed item found stops the save with a dialog, and nothing is
		// sent.
		for (ImageItem item : images) {
			if (item.getState() == IMAGE_STATE_UPLOADING) {
				showAlertDialog("图片上传中，请等待图片上传完成再提交！");
				return;
			} else if (item.getState() == IMAGE_STATE_ERROR) {
				showAlertDialog("图片上传失败，请重新上传之后再提交！");
				return;
			}
		}

		HttpParams params = new HttpParams();

		params.put("plannerOrderId",plannerOrderId);
		params.put("weddingDate",weddingDate);
		params.put("weddingTime",weddingTime);
		params.put("specificTime",tvSpecificTime.getText().toString());

		String name = edtBridegroomName.getText().toString().trim();
		String phone = edtBridegroomPhone.getText().toString().trim();

		String bridegroomJson = "";

		// A contact JSON is built when either name or phone is non-empty; a name with a blank
		// phone gives {"name":"…","phone":""}, and both blank send "".
		if(!(TextUtils.isEmpty(name) && TextUtils.isEmpty(phone)) ){
			JSONObject json = new JSONObject();
			json.put("name",name);
			json.put("phone",phone);
			bridegroomJson = json.toString();
		}

		params.put("bridegroom",bridegroomJson);


		String bridename = edtBrideName.getText().toString().trim();
		String bridephone = edtBridePhone.getText().toString().trim();

		String brideJson = "";

		if(!(TextUtils.isEmpty(bridename) && TextUtils.isEmpty(bridephone)) ){
			JSONObject json = new JSONObject();
			json.put("name",bridename);
			json.put("phone",bridephone);
			brideJson = json.toString();
		}

		params.put("bride",brideJson);

		params.put("hotel",hotel);

		params.put("paid",edtPaid.getText().toString().trim());
		params.put("nopaid",edtNoPaid.getText().toString().trim());

		
		params.put("comment",edtComment.getText().toString().trim());

		// Joins each item's httpPath with commas, for example three keys give "k1,k2,k3"; newly
		// picked images get httpPath only when their upload succeeds.
		String images = "";
		for (int i = 0; i < this.images.size(); i++) {
			images += this.images.get(i).getHttpPath();
			if (i != (this.images.size() - 1)) {
				images += ",";
			}
		}
		params.put("images",images);
		
		// The request is tagged with this activity so OkGo can find it by tag;
		// ProgressJsonCallback receives the parsed code, message and result object.
		OkGo.post(MyApplication.serverUrl + "addAndEditPlannerOrder.do")
		.tag(this)
		.params(params)
		.execute(new ProgressJsonCallback(this, "提交数据") {
			@Override
			public void onSuccess(int code, String msg, JSONObject resultObject, String dataStr) throws Exception {
				// Code 1 means success. Only a new order reads its generated id from the response
				// and opens the detail screen; an edit just closes.
				if (code == 1) {
					if(TextUtils.isEmpty(plannerOrderId)) {
						plannerOrderId = resultObject.getString("plannerOrderId");

						Map<String, Object> params = new HashMap<>();
						params.put("plannerOrderId",plannerOrderId);
						ActivityNavigator.launchWithParams(
								NewPlannerOrderAddActivity.this, NewPlannerOrderDetailActivity.class, params);
					}
					// The result is set before finish so the caller receives RESULT_OK; the
					// broadcast still uses this activity as its Context after finish.
					setResult(Activity.RESULT_OK);
					finish();

					PlannerRefreshSender.sendRefreshBroadcast(NewPlannerOrderAddActivity.this);
					ToastUtil.showMessage(msg);
				} else {
					// Any other code shows the server's message and keeps the form open.
					showAlertDialog(msg);
				}
			}

			@Override
			public void onAfter(String s, Exception e) {
				super.onAfter(s, e);
			}

			@Override
			public void onBefore(BaseRequest request) {
				super.onBefore(request);
			}
		});
	}
	
	/**
	 * Upload keys of images the user deleted; the cancellation signal checks membership to abort
	 * an upload still in progress.
	 */
	private List<String> cancelKey = new ArrayList<>();

	/**
	 * Parses hotel; if hotel is null or lacks either key, the exception is only logged and the
	 * hotel views stay as they were.
	 */
	private void setHotelInfo(){
		try {
			JSONObject hotelJson = new JSONObject(hotel);
			String address = hotelJson.getString("address");
			String detailaddress = hotelJson.getString("detailAddress");
			tvHotel.setText(address);
			tvHotelDetail.setText(detailaddress);

			lHotelSelect.setVisibility(View.GONE);
			lHotelDetail.setVisibility(View.VISIBLE);


		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**显示婚期和时段*/
	private void showDate(String date,int time){
		// weddingDate and weddingTime are assigned before parsing, so they hold the given values
		// even when the date text fails to parse.
		try {
			
			weddingDate = date;
			weddingTime = String.valueOf(time);
			
			Date d = new SimpleDateFormat("yyyy-MM-dd").parse(date);
			
			// The date shows as yyyy年MM月dd日 followed by the slot text Schedule.getTimeStr gives
			// for the time number.
			tvWeddingDate.setText(new SimpleDateFormat("yyyy年MM月dd日").format(d) +" " + Schedule.getTimeStr(time));
			
			// The second line shows the lunar date and the weekday name from DateUtil.getWeekDay.
			tvWeddingTimeDesc.setText(new LunarDate(d).toString() + " " + Schedule.getWeekStr(DateUtil.getWeekDay(d)));
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Grid adapter over the outer images list. Each row shows the local file when the item has
	 * one, otherwise the server path, and has a delete button.
	 */
	public class ImageAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public ImageAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {

			return images.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is not reused, so each bind
			// also re-creates the item's state label.
			convertView = inflater.inflate(R.layout.layout_image_state, parent, false);

			ViewHolder holder = new ViewHolder();
			holder.ivImage = (ImageView) convertView.findViewById(R.id.iv_photo);
			holder.tvDelete = (ImageView) convertView.findViewById(R.id.tiv_delete);
			holder.tvState = (TextView) convertView.findViewById(R.id.tv_state);

			String localpath = images.get(position).getLocalPath();

			// Items without a local path came from the edited order and are shown by httpPath.
			if (TextUtils.isEmpty(localpath)) {
				ImageLoader.getInstance().displayImage(images.get(position).getHttpPath(), holder.ivImage, ImageOptions.defaultOptions);
			} else {
				String path = "file://" + localpath;
				ImageLoader.getInstance().displayImage(path, holder.ivImage, ImageOptions.defaultOptions);
			}

			holder.tvDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// Recording the key makes isCancelled return true for that upload; items
					// restored from the server have no imageKey and are skipped.
					if (!TextUtils.isEmpty(images.get(position).getImageKey())) {
						cancelKey.add(images.get(position).getImageKey());
					}
					// Removes by the position captured at bind time, then redraws the grid; the
					// grid is hidden when the list becomes empty.
					images.remove(position);
					imageAdapter.notifyDataSetChanged();
					if (images.size() == 0) {
						imageGridView.setVisibility(View.GONE);
					}
				}
			});
			int state = images.get(position).getState();

			// Stores this row's label on the item so that upload callbacks update the visible row;
			// the latest bind wins.
			images.get(position).setTvState(holder.tvState);
			// Only SUCCESS hides the label; other states keep whatever the layout and the upload
			// callbacks set.
			if (state == IMAGE_STATE_SUCCESS) {
				holder.tvState.setVisibility(View.GONE);
			}

			return convertView;
		}

		public class ViewHolder {
			public ImageView ivImage;
			public ImageView tvDelete;
			public TextView tvState;

		}
	}

	private static final int MAX_IMAGE_COUNT = 8;


	/**
	 * One grid entry. localPath is set for picked files, imageKey is the key of the latest upload
	 * attempt, httpPath is the key saved to the order, and tvState is the last bound label.
	 */
	class ImageItem {
		private String localPath; 
		private String imageKey;
		private String httpPath;
		private TextView tvState;
		private int state;

		public String getHttpPath() {
			return httpPath;
		}

		public String getImageKey() {
			return imageKey;
		}

		public String getLocalPath() {
			return localPath;
		}

		public int getState() {
			return state;
		}

		public TextView getTvState() {
			return tvState;
		}

		public void setHttpPath(String httpPath) {
			this.httpPath = httpPath;
		}

		public void setImageKey(String imageKey) {
			this.imageKey = imageKey;
		}

		public void setLocalPath(String localPath) {
			this.localPath = localPath;
		}

		public void setState(int state) {
			this.state = state;
		}

		public void setTvState(TextView tvState) {
			this.tvState = tvState;
		}

	}


	/**
	 * 上传图片
	 */
	private void uploadImage(final ImageItem imageItem) {

		// On a retry the label is reset from its failed look to "uploading", and its retry click
		// listener is removed so it cannot fire twice.
		TextView tvState = imageItem.getTvState();
		if (tvState != null) {
			tvState.setVisibility(View.VISIBLE);
			tvState.setTextColor(getResources().getColor(R.color.white));
			tvState.setText("正在上传");

			tvState.setOnClickListener(null);
		}

		new Thread() {
			public void run() {
				// The state goes back to uploading on the worker thread; the upload itself is
				// started on baseHandler's thread.
				imageItem.setState(IMAGE_STATE_UPLOADING);

				baseHandler.post(new Runnable() {
					@Override
					public void run() {

						MyUpCompletionHandler upCompletionHandler = new MyUpCompletionHandler(imageItem);

						MyUpProgressHandler upProgressHandler = new MyUpProgressHandler(imageItem);

						// Every attempt, retries included, gets a new unique key under
						// upload/plannerOrder/, and the key is stored on the item so that deletion
						// and the completion handler can refer to it.
						final String imageKey = "upload/plannerOrder/" + AppContext.createUniqueName();
						imageItem.setImageKey(imageKey);
						// Uploads the local file with the token saved in preferences; progress,
						// completion and cancellation go to the handlers created just above.
						MyApplication
							.getUploadManager()
							.put(
									new File(imageItem.getLocalPath()),
									imageKey,
									AppPreferenceStore.getUploadToken(), upCompletionHandler,
									new UploadOptions(null, null, false, upProgressHandler, new UpCancellationSignal() {
										@Override
										public boolean isCancelled() {
											// Polled during the upload; returning true aborts it
											// once the activity is destroyed or the user has
											// deleted this image.
											if (isDestory) {
												return true;
											}
											if (cancelKey.contains(imageKey)) {
												Log.e("取消上传", "取消上传了：" + imageItem.getLocalPath());
												return true;
											}
											return false;
										}
									}));

					}
				});
			}
		}.start();

	}

	/**
	 * Updates the row's label with the percentage; it does nothing while the row is not yet bound.
	 */
	public class MyUpProgressHandler implements UpProgressHandler {
		ImageItem imageItem;

		public MyUpProgressHandler(ImageItem imageItem) {
			this.imageItem = imageItem;
		}

		@Override
		public void progress(String key, double percent) {
			TextView tvState = imageItem.getTvState();
			if (tvState != null) {
				if (tvState.getVisibility() == View.GONE) {
					tvState.setVisibility(View.VISIBLE);
				}

				tvState.setOnClickListener(null);

				// percent is read as a fraction, for example 0.37 becomes 37 and shows as
				// 已上传(37%).
				int per = (int) (percent * 100);
				tvState.setText("已上传(" + per + "%)");

				if (percent == 100) {
					tvState.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Turns the upload result into an item state. It posts to baseHandler so that views and the
	 * shared list are touched there.
	 */
	public class MyUpCompletionHandler implements UpCompletionHandler {

		ImageItem imageItem;

		public MyUpCompletionHandler(ImageItem imageItem) {
			this.imageItem = imageItem;
		}

		@Override
		public void complete(String key, ResponseInfo info, JSONObject res) {

			baseHandler.post(new Runnable() {
				public void run() {
					try {
						// The upload counts as successful only when the response JSON has "result"
						// equal to "success"; any other case marks the item failed.
						if (res != null && !res.isNull("result") && TextUtils.equals("success", res.getString("result"))) {

							TextView tvState = imageItem.getTvState();
							if (tvState != null) {
								tvState.setVisibility(View.GONE);
							}

							imageItem.setState(IMAGE_STATE_SUCCESS);
							// The upload key becomes the httpPath, which is the value save joins
							// into the "images" parameter.
							imageItem.setHttpPath(imageItem.getImageKey());

							/** 检查是否全部图片都已上传成功 */
							boolean allDone = true;
							// The success toast appears only when no item is still uploading or
							// failed, so with several uploads it shows once, after the last one.
							for (ImageItem item : images) {
								if (item.getState() != IMAGE_STATE_SUCCESS) {
									allDone = false;
									break;
								}
							}

							if (allDone) {
								ToastUtil.showSuccess("图片上传成功！");
							}

						} else {
							imageItem.setState(IMAGE_STATE_ERROR);
							TextView tvState = imageItem.getTvState();
							if (tvState != null) {
								tvState.setVisibility(View.VISIBLE);

								tvState.setText("上传失败\n点击重试");
								tvState.setTextColor(getResources().getColor(R.color.main_red));
								// Tapping the failed label calls uploadImage again, which starts a
								// fresh attempt under a new key.
								tvState.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										uploadImage(imageItem);
									}
								});
							}
							// Token expiry is detected by text: "expired" in the response or "no
							// token" in the response info triggers the app's expired-login
							// handling.
							if ((res != null && res.toString().contains("expired"))
									|| (info != null && info.toString().contains("no token"))) {
								LoginUtil.handleTokenExpired();
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}


	/**
	 * Dialog for the exact wedding time. It starts from the current tvSpecificTime text and writes
	 * the chosen time back as HH:mm.
	 */
	class TimeSelectDialog extends BaseDialog{

		public TimeSelectDialog(Context context) {
			super(context, R.style.appDialog);
		}

		/**
		 * themeResId is not used; both constructors apply R.style.appDialog.
		 */
		public TimeSelectDialog(Context context, int themeResId) {
			super(context, R.style.appDialog);
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			final View nView = LayoutInflater.from(NewPlannerOrderAddActivity.this).inflate(R.layout.dialog_time_select, null,
					false);
			setContentView(nView);
			
			final TimePicker timePick = (TimePicker) nView.findViewById(R.id.time_pick);
			timePick.setIs24HourView(true);
			
			// Defaults to 12:00 when the text is empty, is "00:00", does not split into two parts,
			// or fails to parse.
			String timeStr = tvSpecificTime.getText().toString().trim();
			int hour = 12,minute = 0;
			if(!(TextUtils.isEmpty(timeStr) || TextUtils.equals(timeStr, "00:00"))){
				
				try {
					String[] times = timeStr.split(":");
					if(times.length == 2){
						hour = Integer.parseInt(times[0]);
						minute = Integer.parseInt(times[1]);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			timePick.setCurrentHour(hour);
			timePick.setCurrentMinute(minute);
			
			timePick.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
				@Override
				public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				}
			});
			
			((Button) nView.findViewById(R.id.btnQuit)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dismiss();
				}
			});
			
			((Button) nView.findViewById(R.id.btnFinish)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					
					// Clearing focus lets a value typed into the picker take effect before the
					// hour and minute are read.
					timePick.clearFocus();

					int currentHour = timePick.getCurrentHour();
					int currentMinute = timePick.getCurrentMinute();

					// Pads single digits with a zero, for example 9 and 5 give "09:05".
					String time = (currentHour >= 10 ? currentHour : "0" + currentHour) + ":" + (currentMinute >= 10 ? currentMinute : "0" + currentMinute);
					
					tvSpecificTime.setText(time);
					tvSpecificTime.setTextColor(getResources().getColor(R.color.black));
					
					dismiss();
				}
			});
		}
		
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Shows the schedule view again, for example after edit mode hid it; a date chosen there
		// reaches showDate through the callback set in initView.
		if(v.getId() == R.id.lWeddingDate){
			scheduleDateView.setVisibility(View.VISIBLE);
		}else if(v.getId() == R.id.tvSpecificTime){/**精确时间*/
			TimeSelectDialog dialog = new TimeSelectDialog(NewPlannerOrderAddActivity.this);
			dialog.show();
		}else if (v.getId() == R.id.lHotelSelect || v.getId() == R.id.lHotelDetail) {/**选择酒店*/
			// Location permission is requested before opening the address picker, whose result
			// comes back under REQUEST_CODE_SELECT_ADDRESS.
			XXPermissions.with(this)
					.permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
					.request(new OnPermissionCallback() {
						@Override
						public void onGranted(@NonNull List<String> permissions, boolean allGranted) {
							ActivityNavigator.launchForResult(NewPlannerOrderAddActivity.this,
									NewPlannerOrderSelectAddressActivity.class, REQUEST_CODE_SELECT_ADDRESS);
						}

						@Override
						public void onDenied(@NonNull List<String> permissions, boolean doNotAskAgain) {
							// If the user chose "don't ask again", the app opens the system
							// settings page for these permissions; otherwise it only shows a
							// toast.
							if (doNotAskAgain) {
								ToastUtil.showWarning("位置权限被永久拒绝授权，请手动授予权限");
								XXPermissions.startPermissionActivity(NewPlannerOrderAddActivity.this, permissions);
							} else {
								ToastUtil.showWarning("获取权限失败");
							}
						}
					});
		}else if(v.getId() == R.id.ivBridegroom){/**新郎*/
			XXPermissions.with(this)
					.permission(Manifest.permission.READ_CONTACTS)
					.request(new OnPermissionCallback() {
						@Override
						public void onGranted(@NonNull List<String> permissions, boolean allGranted) {
							// The groom and bride branches differ only in the request code, which
							// decides which pair of fields onActivityResult fills.
							selecContrectRequestCode = REQUEST_CODE_SELECT_BRIDEGROOM_PHONE;
							ContactHelper.pickContactForResult(NewPlannerOrderAddActivity.this, selecContrectRequestCode);
						}

						@Override
						public void onDenied(@NonNull List<String> permissions, boolean doNotAskAgain) {
							if (doNotAskAgain) {
								ToastUtil.showWarning("读取通讯录权限被永久拒绝授权，请手动授予权限");
								XXPermissions.startPermissionActivity(NewPlannerOrderAddActivity.this, permissions);
							} else {
								ToastUtil.showWarning("获取权限失败");
							}
						}
					});

		}else if(v.getId() == R.id.ivBride){/**新娘*/
			XXPermissions.with(this)
					.permission(Manifest.permission.READ_CONTACTS)
					.request(new OnPermissionCallback() {
						@Override
						public void onGranted(@NonNull List<String> permissions, boolean allGranted) {
							selecContrectRequestCode = REQUEST_CODE_SELECT_BRIDE_PHONE;
							ContactHelper.pickContactForResult(NewPlannerOrderAddActivity.this, selecContrectRequestCode);
						}

						@Override
						public void onDenied(@NonNull List<String> permissions, boolean doNotAskAgain) {
							if (doNotAskAgain) {
								ToastUtil.showWarning("读取通讯录权限被永久拒绝授权，请手动授予权限");
								XXPermissions.startPermissionActivity(NewPlannerOrderAddActivity.this, permissions);
							} else {
								ToastUtil.showWarning("获取权限失败");
							}
						}
					});
		}
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accitivity_add_planner_order);
		setTitleMessage("添加订单");
		setBackButton();
		
		// initView runs after setContentView, once the layout exists.
		initView();
	}
	
	@Override
	protected void onDestroy() {
		// Set before super.onDestroy so that the next isCancelled poll aborts any pending upload.
		isDestory = true;
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers return early; every handled case below expects data to be non-null.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CODE_SELECT_ADDRESS:
			// The picker returns the hotel as a JSON string; setHotelInfo parses it and switches
			// to the detail row.
			hotel = data.getStringExtra("addressInfo");
			setHotelInfo();
			
			break;
		case REQUEST_CODE_SELECT_BRIDEGROOM_PHONE:
			// Fills the contact fields with the picked contact's name and phone, replacing
			// whatever was typed there.
			String bPersonName = ContactHelper.getContactName(NewPlannerOrderAddActivity.this, data);
			String bContectPhone = ContactHelper.getContactPhone(NewPlannerOrderAddActivity.this, data);
			edtBridegroomName.setText(bPersonName);
			edtBridegroomPhone.setText(bContectPhone);

			break;
		case REQUEST_CODE_SELECT_BRIDE_PHONE:
			String personName = ContactHelper.getContactName(NewPlannerOrderAddActivity.this, data);
			String contectPhone = ContactHelper.getContactPhone(NewPlannerOrderAddActivity.this, data);
			edtBrideName.setText(personName);
			edtBridePhone.setText(contectPhone);
			break;
			
		
		}
	}



}
