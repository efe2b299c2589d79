/*
 * Runs a screen for publishing a post made of text and up to nine images, where each image starts
 * uploading to Qiniu storage as soon as it is added. Photos enter through the camera or an album
 * picker, are reconciled into the shared photos list, and setClick redraws the nine-slot grid from
 * that list, assigning each photo its slot position. uploadImage moves a photo through numeric
 * states (1 waiting, 2 uploading, 3 done, 4 failed), and the two handler classes write progress
 * and results back to the photo and its slot. Publishing is refused until every photo has reached
 * state 3, then the stored image keys and trimmed text are posted to the server.
 */
package com.welvolio.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvolio.R;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.photoselector.model.PhotoModel;
import com.welvolio.photoselector.ui.PhotoSelectorActivity;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.DensityUtil;
import com.welvolio.util.ImageOptions;
import com.welvolio.util.LoginUtil;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RandomUtil;
import com.welvolio.util.StatisticsUtil;
import com.welvolio.util.ToastUtil;
import com.welvolio.util.image.ImagePicker;
import com.welvolio.util.image.ResultCallback;
import com.welvolio.view.ActionSheetDialog;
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

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class AddDynamicActivity_20180926 extends BaseActivity implements EasyPermissions.PermissionCallbacks {

	/**
	 * Photos in slot order; a photo's index here is the position that setClick stores on it and
	 * that the upload handlers use to find its slot.
	 */
	private Vector<PhotoModel> photos = new Vector<PhotoModel>();
	/**
	 * One holder per grid slot, nine in all, built by Init; index i is slot lBg{i}, so
	 * photos.get(i) is drawn into imageLayouts.get(i).
	 */
	private List<ViewHolder> imageLayouts = new ArrayList<ViewHolder>();

	private EditText edtContent;
	private TextView tvMaxLength;
	private TextView btnSend;

	/**
	 * Image keys of photos removed with the delete button; the upload cancellation signal checks
	 * this list, and entries are only ever added, never removed.
	 */
	private Vector<String> cancelKey = new Vector<String>();
	/**
	 * Text limit used both by the input length filter and by the remaining-characters label.
	 */
	private int maxTextLength= 520;

	/**
	 * 处理图片
	 */
	private void handerImage() {
		// Only photos outside states 1 to 4 start an upload, so calling this again after a grid
		// change does not re-upload images that are queued, running, finished or failed.
		for( PhotoModel photoModel : photos ){
			// 只上传还没有进入上传流程的图片（不是等待上传、上传中、上传完成、上传失败）
			if( photoModel.getState() != 1
					&& photoModel.getState() != 2
					&& photoModel.getState() != 3
					&& photoModel.getState() != 4 ){
				uploadImage(photoModel);
			}
		}
	}

	private final static int REQUEST_CODE_SELECT_PHOTO = 123;
	/**
	 * Opens the album picker with the current photos preselected, so the returned list is the full
	 * new selection rather than just the additions.
	 */
	private void openPhotoAlbum(){

		Intent intent = new Intent(this, PhotoSelectorActivity.class);
		Bundle bundle = new Bundle();
		ArrayList<PhotoModel> selectedPhotos = new ArrayList<PhotoModel>();
		for( PhotoModel model : photos ){
			selectedPhotos.add(model);
		}
		bundle.putSerializable("photos", selectedPhotos);
		// Picker limit matches the nine grid slots; setClick puts the add slot at index
		// photos.size(), which only exists while fewer than nine photos are held.
		bundle.putInt("key_max", 9 );

		intent.putExtras(bundle);
		startActivityForResult( intent, REQUEST_CODE_SELECT_PHOTO );
	}

	/**
	 * 设置点击事件
	 */
	private void setClick() {
		// 隐藏所有视图
		for (int i = 0; i < imageLayouts.size(); i++) {
			// Every slot is hidden first, so slots left over from a longer list (for example after
			// a delete) do not keep showing an old image.
			ViewHolder viewHolder = imageLayouts.get(i);
			viewHolder.lView.setVisibility(View.INVISIBLE);
		}
		findViewById(R.id.lAdditem1).setVisibility(View.VISIBLE);
		findViewById(R.id.lAdditem2).setVisibility(View.VISIBLE);
		// Rows 1 and 2 are shown only when the add slot or a photo lands in them: 3 photos keeps
		// just row 0, 4 to 7 photos adds row 1, and 8 or 9 photos shows all three rows.
		if (this.photos.size() < 4) {
			findViewById(R.id.lAdditem1).setVisibility(View.GONE);
			findViewById(R.id.lAdditem2).setVisibility(View.GONE);
		} else if (this.photos.size() < 8) {
			findViewById(R.id.lAdditem2).setVisibility(View.GONE);
		}

		for (int i = 0; i < this.photos.size(); i++) {
			final PhotoModel photoModel = this.photos.get(i);
			final int position = i;
			// Positions are rewritten on every redraw, so after deleting photo 1 of [A,B,C], C
			// moves from position 2 to 1 and its running upload's progress follows it to the new
			// slot.
			photoModel.setPosition(position);

			final ViewHolder viewHolder = imageLayouts.get(position);

			viewHolder.lView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage("file://" + photoModel.getOriginalPath(), viewHolder.ivImage, ImageOptions.defaultOptions);

			// State 0 only turns the overlay on and leaves its text as it was; states 1 to 4 below
			// set the text for their own stage.
			if (photoModel.getState() == 0) {
				viewHolder.tvBg.setVisibility(View.VISIBLE);
				viewHolder.tvText.setVisibility(View.VISIBLE);
			}

			// 等待上传
			if( photoModel.getState()==1 ){
				viewHolder.tvBg.setVisibility(View.VISIBLE);
				viewHolder.tvText.setVisibility(View.VISIBLE);
				viewHolder.tvText.setText( "等待上传" );
				viewHolder.tvText.setTextColor( Color.WHITE );

				// 上传中
			}else if( photoModel.getState()==2 ){
				viewHolder.tvBg.setVisibility(View.VISIBLE);
				viewHolder.tvText.setVisibility(View.VISIBLE);
				viewHolder.tvText.setText( photoModel.getProgress() + "%" );
				viewHolder.tvText.setTextColor( Color.WHITE );
				// 上传完成
			}else if( photoModel.getState()==3 ){
				viewHolder.tvBg.setVisibility(View.GONE);
				viewHolder.tvText.setVisibility(View.GONE);
				// 上传失败
			}else if( photoModel.getState()==4 ){
				viewHolder.tvBg.setVisibility(View.VISIBLE);
				viewHolder.tvText.setVisibility(View.VISIBLE);
				viewHolder.tvText.setText( "上传失败\n点击重试" );
				viewHolder.tvText.setTextColor( Color.RED );
			}

			// The click listeners capture this loop's position, which is valid only until the next
			// setClick call replaces them.
			viewHolder.ivDelete.setVisibility(View.VISIBLE);
			viewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The removed photo's key is queued in cancelKey so its in-flight upload is
					// stopped; the redraw then renumbers the photos left.
					AddDynamicActivity_20180926.this.photos.remove(position);
					// 将要从图片列表去掉的图片key放进去
					cancelKey.add( photoModel.getImageKey() );

					AddDynamicActivity_20180926.this.setClick();
					StatisticsUtil.onEvent("3add_3_03_image_del");
				}
			});

			viewHolder.lView.setOnClickListener( new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 处于上传失败
					if( AddDynamicActivity_20180926.this.photos.get(position).getState() == 4 ){
						// Tapping a failed slot retries the upload, which creates a new random
						// key; any other tap opens the viewer with all original paths joined by
						// commas, for example "a.jpg,b.jpg".
						AddDynamicActivity_20180926.this.uploadImage( AddDynamicActivity_20180926.this.photos.get(position) );
					}else{
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("position", position);

						String imageList = "";
						for( int i=0; i<AddDynamicActivity_20180926.this.photos.size(); i++ ){
							imageList += AddDynamicActivity_20180926.this.photos.get(i).getOriginalPath();
							if( i != AddDynamicActivity_20180926.this.photos.size()-1){
								imageList += ",";
							}
						}

						params.put("images", imageList );
						params.put("scheduleEdit", true);

						AddDynamicActivity_20180926.this.startIntent( HomePhotoActivity.class, params);
					}
				}
			});

		}

		// With nine photos every slot is taken, so no add slot is drawn.
		if( this.photos.size() != 9 ){
			final ViewHolder viewHolder = imageLayouts.get(this.photos.size());
			viewHolder.lView.setVisibility(View.VISIBLE);
			viewHolder.ivDelete.setVisibility(View.GONE);
			viewHolder.tvBg.setVisibility(View.GONE);
			viewHolder.tvText.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage( "drawable://" + R.drawable.pubnish_dynamic_pic, viewHolder.ivImage, ImageOptions.defaultOptions);

			viewHolder.lView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					StatisticsUtil.onEvent("3add_3_02_image_add");
					new ActionSheetDialog(AddDynamicActivity_20180926.this).builder()
							.setCancelable(true)
							.setCanceledOnTouchOutside(true)
							.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									// The camera needs both camera and storage permission; if
									// either is missing the request is made and
									// onPermissionsGranted opens the camera once it is granted.
									String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
									if (EasyPermissions.hasPermissions(AddDynamicActivity_20180926.this, perms)) {
										AddDynamicActivity_20180926.this.openCamera();
									} else {
										// The request code tells onPermissionsGranted and
										// onPermissionsDenied which action to resume or explain.
										EasyPermissions.requestPermissions(AddDynamicActivity_20180926.this, "请求相机与存取文件的权限", REQUEST_CAMERA, perms);
									}
								}
							})
							.addSheetItem("相册选择", ActionSheetDialog.SheetItemColor.Blue,
									new ActionSheetDialog.OnSheetItemClickListener() {
										@Override
										public void onClick(int which) {
											String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
											if (EasyPermissions.hasPermissions(AddDynamicActivity_20180926.this, perms)) {
												AddDynamicActivity_20180926.this.openPhotoAlbum();
											} else {
												EasyPermissions.requestPermissions(AddDynamicActivity_20180926.this, "请求存取相册的权限", REQUEST_READ_FILE, perms);
											}
										}
									}).show();
				}
			});
		}

	}

	/**
	 * 上传图片到七牛
	 * @param photoModel
	 */
	private void uploadImage(final PhotoModel photoModel) {
		// The photo is marked waiting at once, so a second handerImage call before the thread runs
		// does not start another upload for it.
		photoModel.setProgress(0);
		photoModel.setState( 1 );

		// 这里先把图片的状态设置为 "等待上传"
		new Thread(){
			public void run() {
				// 设置图片状态为 "上传中"
				photoModel.setState( 2 );

				// Slot views are touched on baseHandler rather than on the background thread; the
				// slot is looked up by the position setClick assigned, so setClick must have run
				// first.
				baseHandler.post( new Runnable() {

					@Override
					public void run() {
						final ViewHolder viewHolder = imageLayouts.get(photoModel.getPosition());
						viewHolder.tvText.setText("正在上传");

						MyUpCompletionHandler upCompletionHandler = new MyUpCompletionHandler( photoModel );
						MyUpProgressHandler upProgressHandler = new MyUpProgressHandler( photoModel );

						// 开始上传图片
						final String imageKey = "temp"+RandomUtil.next();
						// The key is stored before the upload begins, so the delete button can put
						// it in cancelKey while the transfer is still running.
						photoModel.setImageKey( imageKey );

						// The file, key, upload token, completion handler and progress handler are
						// handed to the shared Qiniu upload manager; the two MIME and parameter
						// arguments are left null.
						MyApplication.getUploadManager().put(new File( photoModel.getOriginalPath()),
								imageKey,
								AppPreferenceStore.getUploadToken(), upCompletionHandler,
								new UploadOptions(null, null, false, upProgressHandler, new UpCancellationSignal() {

									// The upload polls this signal; it returns true once the
									// screen is destroyed or once the delete button has put this
									// photo's key into cancelKey.
									@Override
									public boolean isCancelled() {
										// 如果activity被销毁了，则不上传了
										if( isDestory ){
											return true;
										}

										// 查找要取消上传的列表，如果当前要上传的图片key 在其中，就取消上传
										if( cancelKey.contains( imageKey )){
											Log.e("取消上传", "取消上传了：" + photoModel.getOriginalPath());
											return true;
										}

										return false;
									}
								}));
					}
				});
			};
		}.start();
	}

	/**
	 * Builds the nine slot holders, sizes the three grid rows and draws the first grid; onCreate
	 * calls it after the text input is set up.
	 */
	public void Init() {
		for (int i = 0; i <= 8; i++) {
			// Slot containers are found by resource name lBg0 to lBg8, and each gets a photo-item
			// view inflated into it that fills it.
			RelativeLayout relativeLayout = (RelativeLayout) findViewById(getResources().getIdentifier("lBg" + i, "id", this.getPackageName()));
			View view = LayoutInflater.from(this).inflate(R.layout.view_adddynamic_photoitem, null);
			relativeLayout.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

			ViewHolder viewHolder = new ViewHolder();
			viewHolder.lView = relativeLayout;
			viewHolder.tvBg = (TextView) view.findViewById(R.id.tvBg);
			viewHolder.tvText = (TextView) view.findViewById(R.id.tvText);
			viewHolder.ivImage = (ImageView) view.findViewById(R.id.iv_image);
			viewHolder.ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
			imageLayouts.add(viewHolder);

			int width = view.getLayoutParams().width;
		}

		// 按屏幕宽度计算每一行的高度
		int width = (this.getWindowManager().getDefaultDisplay().getWidth() - DensityUtil.dip2px(getApplicationContext(), 5.0F)) / 4;
		// Each row is a quarter of the screen width minus 5dp, for example (1080 - 15) / 4 = 266
		// px on a 1080 px screen where 5dp is 15 px.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, width);

		findViewById(R.id.lAdditem0).setLayoutParams(layoutParams);
		findViewById(R.id.lAdditem1).setLayoutParams(layoutParams);
		findViewById(R.id.lAdditem2).setLayoutParams(layoutParams);

		setClick();
	}

	/**
	 * Permission request codes, kept apart from the album request code and the camera result code
	 * used in onActivityResult.
	 */
	private static final int REQUEST_CAMERA = 10003;
	private static final int REQUEST_READ_FILE = 10002;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled or failed results are ignored, leaving the photo list unchanged.
		if( resultCode == RESULT_OK ){
			// 拍照返回
			if (requestCode == 12323) {

				// A camera result is passed to ImagePicker; on success the new photo is added, the
				// grid is redrawn so it gets a position, then its upload starts. A failure is
				// silently ignored.
				ImagePicker.handleResult(AddDynamicActivity_20180926.this, requestCode, data, ImagePicker.MODE_NONE, new ResultCallback() {

					public void Failed(String errorMessage) {

					}

					@Override
					public void Success(String imagePath) {
						PhotoModel photoModel = new PhotoModel();
						photoModel.setOriginalPath(imagePath);
						photoModel.setChecked(true);
						photos.add(photoModel);
						setClick();

						// 上传图片
						handerImage();
					}
				});

			}else if( requestCode == REQUEST_CODE_SELECT_PHOTO ){
				List<PhotoModel> selectedPhotos = (ArrayList<PhotoModel>) data.getExtras().getSerializable("photos");

				// 将已经去除的照片删除
				for( int j=0; j<this.photos.size(); j++ ){
					// First pass: a held photo is kept only if its path is in the returned
					// selection; kept photos keep their state and key, so finished uploads are not
					// repeated.
					boolean isRemove = true;
					for( int i=0; i<selectedPhotos.size(); i++ ){
						if( TextUtils.equals(this.photos.get(j).getOriginalPath() , selectedPhotos.get(i).getOriginalPath() )){
							isRemove = false;
							break;
						}
					}
					if( isRemove ){
						this.photos.remove(j);
						// Stepping back one index after a removal re-checks the photo that has
						// shifted into the freed index, so two removed neighbours are both caught.
						j--;
					}
				}

				// Second pass: a selected path is added as a new photo only if its file exists and
				// no held photo already has that path, so a path never appears twice.
				for( int i=0; i<selectedPhotos.size(); i++ ){
					File checkImage = new File( selectedPhotos.get(i).getOriginalPath());
					if( checkImage.exists() ){
						boolean isAdd= true;;
						for( int j=0; j<this.photos.size(); j++ ){
							if( TextUtils.equals(this.photos.get(j).getOriginalPath() , selectedPhotos.get(i).getOriginalPath() )){
								isAdd = false;
								break;
							}
						}
						if( isAdd ){
							PhotoModel photoModel = new PhotoModel();
							photoModel.setOriginalPath(selectedPhotos.get(i).getOriginalPath());
							photoModel.setChecked(true);
							this.photos.add(photoModel);
						}
					}else{
						// A selected path whose file is missing is not added; delete is called on
						// it instead.
						checkImage.delete();
					}
				}

				// Redraw before upload, because uploadImage reads each photo's position, which
				// setClick sets.
				this.setClick();
				this.handerImage();
				selectedPhotos.size();
			}
		}
	}

	/**
	 * Sets up the title bar, text input, upload token and grid, then installs the publish button,
	 * which sends either text only or text plus image keys.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_adddynamic);

        setTitleMessage("发布图片");
        setBackButton();
        btnSend = (TextView) findViewById(R.id.title).findViewById(R.id.rightTextButton);

		tvMaxLength.setText( "还能输入"+maxTextLength+"个文字" );
		// The length filter stops input beyond maxTextLength, so the remaining count shown below
		// stays at zero or more.
		edtContent.setFilters( new InputFilter[]{ new InputFilter.LengthFilter(maxTextLength)} );
		edtContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Counts down as text changes, for example 20 characters typed gives 520 - 20 =
				// 500 left.
				tvMaxLength.setText( "还能输入"+(maxTextLength-s.length())+"个文字" );
			}
		});

		// Also called again by the completion handler when an upload fails with an expired or
		// missing token.
		LoginUtil.refreshUploadToken();

		Init();

        setTitleButton("发布", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsUtil.onEvent("3add_3_01_image_publish");

				// Content is trimmed before the checks and before it is sent, so whitespace alone
				// counts as empty.
				String content = edtContent.getText().toString().trim();

				if( !TextUtils.isEmpty(content)
						&& content.length()>1024 ){
					ToastUtil.showWarning("最多只能输入"+maxTextLength+"个字符！");
					return;
				}

				// 没有图片，不能发布动态
				if( photos.size()==0 ){
					// A post needs at least one image; the dialog is shown and nothing is sent.
					showAlertDialog("添加图片才能发布动态！");
					return;
				}

				// 图片和内容不能同时为空
				if (photos.size() == 0
						&& TextUtils.isEmpty(content) ) {
					ToastUtil.showWarning("图片和内容不能同时为空！");
					return;
				}

				if( photos.size() == 0 ){

					HttpParams params = new HttpParams();
					params.put("content", content);

                    OkGo.post(MyApplication.serverUrl + "addDynamicContent.do")
                            .tag(AddDynamicActivity_20180926.this).params(params)
							.execute(new ProgressJsonCallback(AddDynamicActivity_20180926.this, "提交数据") {
								@Override
								public void onBefore(BaseRequest request) {
									super.onBefore(request);
									// The send button stays disabled from request start until
									// onAfter, which blocks repeat taps during the request.
									btnSend.setEnabled(false);
								}

								@Override
								public void onAfter(String s, Exception e) {
									super.onAfter(s, e);
									btnSend.setEnabled(true);
								}

								@Override
								public void onSuccess(int resultCode, String message, JSONObject json , String response) throws Exception{
									// Result code 1 means success; when integralInfo is present
									// the toast shows its points and adds a rank increase only
									// when rank is positive, for example "积分5，排名+2".
									if (resultCode == 1) {
										if( !json.isNull("integralInfo") ){
											final JSONObject integralJSON = json.getJSONObject("integralInfo");
											String integral = integralJSON.getString("integral");
											int ranking = integralJSON.getInt("rank");
											String text = "发布动态，积分" + integral;
											if( ranking>0 ){
												text += "，排名+" + ranking;
											}
											ToastUtil.showSuccess(text);
										}else{
											AddDynamicActivity_20180926.this.showLongToast("发布动态成功！");
										}
										finish();
									} else {
										AddDynamicActivity_20180926.this.showLongToast(message);
									}
								}
							});
				}else{

					// Checks run photo by photo and stop at the first problem, so for states [3,
					// 2, 4] the second photo gives the wait warning before the failed third is
					// reached.
					for( PhotoModel photoModel : AddDynamicActivity_20180926.this.photos ){
						if( photoModel.getState() == 4 ){
							showAlertDialog( "请删除上传失败的图片之后再提交" );
							return;
						}

						if( photoModel.getState() != 3 ){
							ToastUtil.showWarning("请等待图片上传完成再提交");
							return;
						}
					}

					HttpParams params = new HttpParams();
					params.put("content", content);

					// Joins the stored image keys with commas, skipping photos with an empty
					// original path; if the last photo is skipped, "a,b," is left and the trailing
					// comma is cut off below.
					String images = "";
					for( int i=0; i<photos.size(); i++ ){
						if( !TextUtils.isEmpty(photos.get(i).getOriginalPath()) ){
							images += photos.get(i).getImageKey();
							if( i!=photos.size()-1 ){
								images += ",";
							}
						}
					}

					params.put("images", images.endsWith(",") ? images.substring(0, images.length() - 1) : images );

                    OkGo.post(MyApplication.serverUrl + "addDynamic2.do")
                            .tag(AddDynamicActivity_20180926.this).params(params)
							.execute(new ProgressJsonCallback(AddDynamicActivity_20180926.this, "提交数据") {
								@Override
								public void onBefore(BaseRequest request) {
									super.onBefore(request);
								}

								@Override
								public void onSuccess(int resultCode, String message, JSONObject json , String response) throws Exception {
									// Same result handling as the text-only request, except no
									// toast is shown on success without integralInfo.
									if (resultCode == 1) {
										if( !json.isNull("integralInfo") ){
											final JSONObject integralJSON = json.getJSONObject("integralInfo");
											String integral = integralJSON.getString("integral");
											int ranking = integralJSON.getInt("rank");
											String text = "发布动态，积分" + integral;
											if( ranking>0 ){
												text += "，排名+" + ranking;
											}
											ToastUtil.showSuccess(text);
										}

										finish();
									} else {
										AddDynamicActivity_20180926.this.showLongToast(message);
									}
								}
							});
				}

			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Setting isDestory makes each running upload's cancellation signal return true, so transfers
	 * stop when the screen goes away.
	 */
	@Override
	protected void onDestroy() {
		// 当此界面被销毁的时候，要停止图片的上传
		isDestory = true;
		super.onDestroy();
	}

	private boolean isDestory = false;
	/**
	 * Views of one grid slot: lView is the lBg container that is shown, hidden and clicked, and
	 * the others come from the inflated photo item.
	 */
	public class ViewHolder {
		public View lView;
		public ImageView ivImage;
		public TextView tvText;
		public ImageView ivDelete;
		public TextView tvBg;
	}


	/**
	 * Receives the end of one photo's upload and records the result on that photo and its slot.
	 */
	public class MyUpCompletionHandler implements UpCompletionHandler {
		
		PhotoModel photoModel;
		public MyUpCompletionHandler( PhotoModel photoModel ){
			this.photoModel = photoModel;
		}

		/**
		 * Exceptions raised here, including JSON errors from reading the response, are caught and
		 * printed, so a bad response leaves the photo in its current state.
		 */
		@Override
		public void complete(final String key, ResponseInfo info, JSONObject response) {
			try{
				// The photo may have been removed while uploading, leaving its stored position
				// stale. Such callbacks are ignored.
				if( photoModel.getPosition()<AddDynamicActivity_20180926.this.photos.size()
						&& AddDynamicActivity_20180926.this.photos.get( photoModel.getPosition() ) == photoModel ){
					final ViewHolder viewHolder = imageLayouts.get( photoModel.getPosition() );

					// Success needs a non-null response whose "result" field equals "success";
					// anything else, including a null response, is treated as failure.
					if (response != null && !response.isNull("result") && TextUtils.equals( "success", response.getString("result") )){

						// 设置照片上传完成，同时保存照片的key
						photoModel.setImageKey( key );
						photoModel.setState( 3 );

						if( viewHolder!=null ){
							viewHolder.tvBg.setVisibility( View.GONE );
						}
						if( viewHolder!=null ){
							viewHolder.tvText.setVisibility( View.GONE );
						}

					}else {
						// State 4 makes the slot tappable for a retry and blocks publishing until
						// the photo is removed.
						photoModel.setState( 4 );
						if( viewHolder!=null ){
							viewHolder.tvText.setText( "上传失败\n点击重试" );
							viewHolder.tvText.setTextColor(Color.RED);
						}

						// 过期了
						if(response!=null && response.toString().contains("expired")
								|| (info!=null && info.toString().contains("no token"))){

							// 重新获取token
							LoginUtil.refreshUploadToken();

						}

						// 上传失败，提交错误日志
						String errorString = "上传失败" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format( new Date() ) + "\n\n";

						// The log holds a timestamp, then the upload info or "空", then the
						// response or "空的", separated by blank lines.
						if( info != null ){
							errorString += info.toString();
						}else{
							errorString += "空";
						}

						errorString += "\n\n\n\n\n\n";

						if( response != null ){
							errorString += response.toString();
						}else{
							errorString += "空的";
						}

						// 如果不是客户端取消上传的，都记录其他原因
						if( errorString.contains("cancelled by user")==false
								&& errorString.contains("sent:0,error:null}")==false
								&& errorString.contains("sent:0,error:null body}")==false
								){

							// Cancelled uploads and those with the two zero-bytes-sent markers are
							// not reported; all other failures are posted to the server, whose
							// reply is ignored.
							HttpParams params = new HttpParams();
							params.put("errorLog", errorString);

                            OkGo.post(MyApplication.serverUrl + "submitQiNiuUploadErrorLog.do")
                                    .tag(AddDynamicActivity_20180926.this).params(params)
									.execute(new JsonCallback() {
										@Override
										public void onSuccess(int resultCode, String message, JSONObject json , String response) throws Exception {

										}
									});
						}
					}

				}
			}catch ( Exception e ){
				// Catching here keeps a failure in one callback from affecting other uploads or
				// the screen.
				e.printStackTrace();
			}

		}
	}

	/**
	 * Updates one photo's percentage and its slot text while it uploads, with the same
	 * stale-position check as the completion handler.
	 */
	public class MyUpProgressHandler implements UpProgressHandler{
		PhotoModel photoModel;
		public MyUpProgressHandler( PhotoModel photoModel ){
			this.photoModel = photoModel;
		}
		@Override
		public void progress(String key, double percent) {
			// 可能出现下标越界的情况
			if( photoModel.getPosition()<AddDynamicActivity_20180926.this.photos.size()
					&& AddDynamicActivity_20180926.this.photos.get( photoModel.getPosition() ) == photoModel ){
				ViewHolder viewHolder = imageLayouts.get( photoModel.getPosition() );
				// The fraction from 0 to 1 is truncated to a whole percent, for example 0.456
				// gives 45.
				int progress = (int) (percent * 100);
				photoModel.setProgress( progress );

				if( viewHolder != null ){
					viewHolder.tvText.setTextColor( Color.WHITE );
					viewHolder.tvText.setText( photoModel.getProgress() + "%" );
				}
			}
		}
	}

	/**
	 * Hands the system result to EasyPermissions, which then calls onPermissionsGranted or
	 * onPermissionsDenied below.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// EasyPermissions handles the request result.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	/**
	 * Resumes the action the user first chose, using the request code passed when permission was
	 * asked for.
	 */
	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		if( requestCode == REQUEST_CAMERA ){
			openCamera();
		}else if( requestCode == REQUEST_READ_FILE ){
			openPhotoAlbum();
		}
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {

		if( requestCode == REQUEST_CAMERA ){
			// A dialog is shown only when a permission is permanently denied; an ordinary denial
			// does nothing, so the user can tap again to be asked again.
			if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
				showPermissionDialog("请打开相机和文件读取权限！", REQUEST_CAMERA );
			}
		}else if( requestCode == REQUEST_READ_FILE ){
			if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
				showPermissionDialog("请打开相册和文件读取权限！", REQUEST_READ_FILE );
			}
		}
	}
}
