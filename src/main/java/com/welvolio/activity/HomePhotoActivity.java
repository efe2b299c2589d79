/*
 * Shows a swipeable full-screen gallery of images named in the launching intent, with one pager
 * page per entry. onCreate splits the comma-separated images extra into two parallel lists,
 * listSmallImages for the preview and listImages for the full image, and the intent flags decide
 * how. ImageAdapter builds each page from the same index in both lists and loads the images with
 * Universal Image Loader. When a remote full image finishes loading, a save button appears;
 * tapping it stores the URL in downloadUrl and calls downloadImage, which asks for storage
 * permission before downImage fetches the file with OkGo. Loaded bitmaps are kept in cacheBitmap
 * and recycled in onDestroy, and a broadcast caught by CloseReceiver closes the screen.
 */
package com.welvolio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.welvolio.R;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.ToastUtil;
import com.welvolio.util.DensityUtil;
import com.welvolio.util.StatisticsUtil;
import com.welvolio.util.ImageOptions;
import com.welvolio.view.MyPhotoView;
import com.welvolio.view.MyViewPager;
import com.welvolio.view.RecyclerImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Response;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * EasyPermissions results for request codes 10002 and 10003 come back through the callbacks below
 * and retry downloadImage.
 */
public class HomePhotoActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

	/**
	 * Registered in onCreate and unregistered in onDestroy, so the two must stay paired.
	 */
	private CloseReceiver closeReceiver;
	private ImageAdapter adapter;
	private MyViewPager pager;
	/**
	 * Full image source for each page; index i pairs with index i of listSmallImages, and its size
	 * is the page count.
	 */
	private List<String> listImages;
	/**
	 * Preview source for each page, loaded without cache into a small centred view whose size
	 * depends on whether this list has exactly one entry.
	 */
	private List<String> listSmallImages = new ArrayList<String>();
	private boolean local = false;
	/**
	 * Bitmaps from completed loads, keyed by the URI the loader reports, so onDestroy can recycle
	 * them.
	 */
	private Map<String, Bitmap> cacheBitmap = new HashMap<>();
	private static int[] sDrawables = { 2131165629, 2131165629, 2131165629, 2131165629 };
	private TextView textView;
	/**
	 * Total shown in the page counter: the number of comma-separated parts in the images extra.
	 */
	public int max;
	/**
	 * Index of the page last selected by a swipe; only onPageSelected writes it.
	 */
	private int count;
	private boolean tencentIm = false;
	private boolean dynamic = false;

	/**
	 * Reads the images (comma-separated) and position (start page, default 0) extras and the flags
	 * scheduleEdit, scheduleDetail, tencentIm, dynamic and local; they are tested in that order,
	 * and the first that is true decides how the lists are filled.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_phono);

		listImages = new ArrayList<String>();
		local = getIntent().getBooleanExtra("local", false);
		tencentIm = getIntent().getBooleanExtra("tencentIm", false);
		dynamic = getIntent().getBooleanExtra("dynamic", false);
		String images = getIntent().getStringExtra("images");
		int position = getIntent().getIntExtra("position", 0);
		// An images string with no comma yields one entry; a missing extra makes split throw.
		String[] urls = images.split(",");
		boolean isScheduleEdit = getIntent().getBooleanExtra("scheduleEdit", false);
		boolean isScheduleDetail = getIntent().getBooleanExtra("scheduleDetail", false);

		if (isScheduleEdit) {
			for (int i = 0; i < urls.length; i++) {
				String temp = urls[i];
				listImages.add(temp);
				listSmallImages.add(temp);
			}
		} else if (isScheduleDetail) {
			for (int i = 0; i < urls.length; i++) {
				String temp = urls[i];
				listImages.add(temp);
				listSmallImages.add(temp);
			}
		} else if (tencentIm) {
			// Takes the whole unsplit extra as a single page.
			listImages.add(images);
			listSmallImages.add(images);
		} else if (dynamic) {
			// Pairs each preview with the full image at the same index of bigImages, which needs
			// at least as many comma-separated entries as images, or indexing throws.
			String bigImages = getIntent().getStringExtra("bigImages");
			String[] bigUrls = bigImages.split(",");
			for (int i = 0; i < urls.length; i++) {
				String temp = urls[i];
				String oneBigUrl = bigUrls[i];
				listImages.add(oneBigUrl);
				listSmallImages.add(temp);
			}
		} else if (!local) {
			// Each full URL is derived from its preview: "a/b.jpg!thumb" becomes "a/b.jpg",
			// "a/b.jpg?x=1" becomes "a/b.jpg", and "a/b.jpg" becomes "a/b_.jpg". The "!" test runs
			// before "?", so the last "!" wins when both occur.
			for (int i = 0; i < urls.length; i++) {
				String temp = urls[i];
				listSmallImages.add(temp);
				if (temp.contains("!")) {
					temp = temp.substring(0, temp.lastIndexOf("!"));
				} else if (temp.contains("?")) {
					temp = temp.substring(0, temp.lastIndexOf("?"));
				} else if (temp.contains(".")) {
					temp = temp.substring(0, temp.lastIndexOf(".")) + "_" + temp.substring(temp.lastIndexOf("."));
				}
				listImages.add(temp);
			}
		} else {
			for (int i = 0; i < urls.length; i++) {
				String temp = urls[i];
				listImages.add(temp);
				listSmallImages.add(temp);
			}
		}
		max = urls.length;
		// The counter is 1-based, so start position 0 with 3 URLs reads "1/3".
		textView.setText((position + 1) + "/" + max);

		pager = (MyViewPager) findViewById(R.id.vp_image_detail);
		init();
		pager.setAdapter(new ImageAdapter());
		pager.setOnPageChangeListener(pageChangeListener);
		// The adapter is attached before setCurrentItem, so the start page exists; ViewPager
		// clamps a position beyond the last page.
		pager.setCurrentItem(position);
		closeReceiver = new CloseReceiver();
		// Any broadcast with this action finishes the activity. On API 33 and up the receiver is
		// registered as not exported, so broadcasts from other apps are not delivered; older
		// versions use the two-argument form.
		IntentFilter intentFilter = new IntentFilter("com.welvolio.uk.co.senab.photoview.gestures.CupcakeGestureDetector");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(closeReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(closeReceiver, intentFilter);
		}
	}

	private void init() {
	}

	/**
	 * Builds each page on demand as a RelativeLayout. From bottom to top it stacks the preview,
	 * the zoomable MyPhotoView, a percent TextView and a hidden save button. The page layout
	 * itself is the key object handed back to the pager.
	 */
	public class ImageAdapter extends PagerAdapter {

		public ImageAdapter() {
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the layout that instantiateItem returned as this page's key.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			// Page count follows listImages; listSmallImages must be at least as long because
			// instantiateItem indexes both.
			return listImages.size();
		}

		@Override
		public View instantiateItem(ViewGroup view, int position) {
			RelativeLayout layout = new RelativeLayout(getApplicationContext());
			layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			layout.setGravity(Gravity.CENTER);

			String smallUrl = listSmallImages.get(position);
			RecyclerImageView defaultView = new RecyclerImageView(getApplicationContext());
			int width = getWindowManager().getDefaultDisplay().getWidth();
			int height = getWindowManager().getDefaultDisplay().getHeight();
			// The preview box is a square a third of the screen width, so a 1080-pixel-wide
			// display gives 360x360. With a single image it becomes half the width by half the
			// height, so a 1080x2400 display gives 540x1200.
			int myWidth = width / 3;
			int myHeight = myWidth;
			if (listSmallImages.size() == 1) {
				myWidth = width / 2;
				myHeight = height / 2;
			}
			RelativeLayout.LayoutParams defaultParams = new RelativeLayout.LayoutParams(myWidth, myHeight);
			defaultParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

			defaultView.setLayoutParams(defaultParams);
			// The preview shows while the full image downloads; the photo view added next is drawn
			// on top of it.
			ImageLoader2.loadNoCache(smallUrl, defaultView);
			layout.addView(defaultView);
			MyPhotoView photoView = new MyPhotoView(view.getContext());
			photoView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			layout.addView(photoView);

			// Local TextView that hides the field of the same name; it shows the download percent
			// and is hidden once the full image arrives.
			final TextView textView = new TextView(getApplicationContext());
			textView.setTextColor(Color.WHITE);
			textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			textView.setGravity(Gravity.CENTER);
			layout.addView(textView);

			final String imageUri = listImages.get(position);
			// The save button is labelled "保存" (save) and sized 42x24 dp at the bottom left, with
			// a 25 dp left margin and a 40 dp bottom margin. It starts invisible.
			final Button buttonSave = new Button(getApplicationContext());
			buttonSave.setTextColor(Color.WHITE);
			buttonSave.setText("保存");
			buttonSave.setTextSize(16);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.dpToPx(getApplicationContext(), 42),
					DensityUtil.dpToPx(getApplicationContext(), 24));
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.setMargins(DensityUtil.dpToPx(getApplicationContext(), 25), 0, 0, DensityUtil.dpToPx(getApplicationContext(), 40));
			buttonSave.setLayoutParams(params);
			buttonSave.setBackgroundResource(R.drawable.button_save_long);
			buttonSave.setPadding(0, 0, 0, 0);
			buttonSave.setGravity(Gravity.CENTER);
			buttonSave.setVisibility(View.INVISIBLE);
			layout.addView(buttonSave);

			// The scheduleEdit flag is read again for every page. With it set, entries starting
			// with "http" load remotely and all others are read as file paths.
			boolean isScheduleEdit = getIntent().getBooleanExtra("scheduleEdit", false);
			if (isScheduleEdit) {
				if (imageUri.startsWith("http")) {
					// Loading options are chosen by getOptions from the preview URL, not the full
					// one, and progress goes to the percent text.
					ImageLoader.getInstance().displayImage(imageUri, photoView, getOptions(smallUrl), new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String arg0, View arg1) {
									textView.setVisibility(View.VISIBLE);
									buttonSave.setVisibility(View.INVISIBLE);
								}

								@Override
								public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
									textView.setVisibility(View.VISIBLE);
									defaultView.setVisibility(View.INVISIBLE);
									// On failure a drawable resource is shown in the photo view
									// instead; the percent text stays visible and the save button
									// stays hidden.
									ImageLoader.getInstance().displayImage("drawable://2131166095", photoView,
											ImageOptions.defaultOptions);
								}

								@Override
								public void onLoadingComplete(String imageUri, View arg1, Bitmap arg2) {
									cacheBitmap.put(imageUri, arg2);
									textView.setVisibility(View.GONE);
									defaultView.setVisibility(View.INVISIBLE);

									// Both ratio tests use integer division. A 1080x2400 bitmap
									// gives 2400/1080 = 2 and counts as tall, 1080x2100 gives 1
									// and falls through, and 3000x900 gives 3 and counts as wide.
									if (arg2.getHeight() / arg2.getWidth() >= 2) {
										photoView.setScaleType(ScaleType.CENTER_CROP);
										Matrix matrix = photoView.getDisplayMatrix();
										// scale = viewWidth / (bitmapWidth * viewHeight /
										// bitmapHeight). For example, a 1080x1920 view and a
										// 1000x3000 bitmap give 1080 / 640 = 1.6875, and this
										// replaces the display matrix with that uniform scale.
										float scale = (photoView.getWidth() * 1.0f)
												/ (arg2.getWidth() * 1.0f * photoView.getHeight() / arg2.getHeight());
										matrix.setScale(scale, scale);
										photoView.setDisplayMatrix(matrix);
									} else if (arg2.getWidth() / arg2.getHeight() >= 3) {
										photoView.setScaleType(ScaleType.CENTER_CROP);
										Matrix matrix = photoView.getDisplayMatrix();
										int height = photoView.getHeight();
										int width = photoView.getWidth();
										int originHeight = arg2.getHeight();
										int originWidth = arg2.getWidth();
										// Wide images get their display matrix reset to a plain 1x
										// scale.
										matrix.setScale(1.0f, 1.0f);
										photoView.setDisplayMatrix(matrix);
									}

									buttonSave.setVisibility(View.VISIBLE);
									// The click listener is attached only after a successful load.
									// It copies this page's full URL into the shared downloadUrl
									// field, because the permission callbacks later read that
									// field rather than a parameter.
									buttonSave.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											StatisticsUtil.logEvent("4hunyucycle_1_14_download_image");
											downloadUrl = imageUri;
											downloadImage();
										}
									});
								}

								@Override
								public void onLoadingCancelled(String arg0, View arg1) {
								}
							},
							new ImageLoadingProgressListener() {
								@Override
								public void onProgressUpdate(String imageUri, View view, int current, int total) {
									// Integer percent, so 512 of 2048 bytes gives 25%.
									int percent = current * 100 / total;
									textView.setText("" + percent + "%");
								}
							});
				} else {
					String dir = "file://" + listImages.get(position);
					ImageLoader.getInstance().displayImage(dir, photoView, ImageOptions.defaultOptions, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String s, View view) {
						}

						@Override
						public void onLoadingFailed(String s, View view, FailReason failReason) {
							// A failed local load only hides the preview; there is no fallback
							// image and no save button.
							defaultView.setVisibility(View.INVISIBLE);
						}

						@Override
						public void onLoadingComplete(String s, View view, Bitmap arg2) {
							cacheBitmap.put(s, arg2);
							defaultView.setVisibility(View.INVISIBLE);
							if (arg2.getHeight() / arg2.getWidth() >= 2) {
								photoView.setScaleType(ScaleType.CENTER_CROP);
								Matrix matrix = photoView.getDisplayMatrix();
								float scale = (photoView.getWidth() * 1.0f)
										/ (arg2.getWidth() * 1.0f * photoView.getHeight() / arg2.getHeight());
								matrix.setScale(scale, scale);
							} else if (arg2.getWidth() / arg2.getHeight() >= 3) {
								photoView.setScaleType(ScaleType.CENTER_CROP);
								Matrix matrix = photoView.getDisplayMatrix();
								int height = photoView.getHeight();
								int width = photoView.getWidth();
								int originHeight = arg2.getHeight();
								int originWidth = arg2.getWidth();
								matrix.setScale(1.0f, 1.0f);
								photoView.setDisplayMatrix(matrix);
							}
						}

						@Override
						public void onLoadingCancelled(String s, View view) {
						}
					});
				}
			} else {
				if (!local) {
					// Posting defers the load to the photo view's message queue, so it starts
					// after instantiateItem has added the layout to the pager.
					photoView.post(new Runnable() {
						@Override
						public void run() {
							ImageLoader.getInstance().displayImage(imageUri, photoView, getOptions(smallUrl), new ImageLoadingListener() {

										@Override
										public void onLoadingStarted(String arg0, View arg1) {
											textView.setVisibility(View.VISIBLE);
											buttonSave.setVisibility(View.INVISIBLE);
										}

										@Override
										public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
											textView.setVisibility(View.VISIBLE);
											defaultView.setVisibility(View.INVISIBLE);
											ImageLoader.getInstance().displayImage("drawable://2131166095", photoView,
													ImageOptions.defaultOptions);
										}

										@Override
										public void onLoadingCancelled(String arg0, View arg1) {
										}

										@Override
										public void onLoadingComplete(String imageUri, View arg1, Bitmap arg2) {
											cacheBitmap.put(imageUri, arg2);
											textView.setVisibility(View.GONE);
											defaultView.setVisibility(View.INVISIBLE);

											if (arg2.getHeight() / arg2.getWidth() >= 2) {
												// In this normal remote case, tall images use
												// FIT_START instead of CENTER_CROP before the same
												// width-filling scale is applied.
												photoView.setScaleType(ScaleType.FIT_START);
												Matrix matrix = photoView.getDisplayMatrix();
												float scale = (photoView.getWidth() * 1.0f)
														/ (arg2.getWidth() * 1.0f * photoView.getHeight() / arg2.getHeight());
												matrix.setScale(scale, scale);
												photoView.setDisplayMatrix(matrix);
											} else if (arg2.getWidth() / arg2.getHeight() >= 3) {
												photoView.setScaleType(ScaleType.CENTER_CROP);
												Matrix matrix = photoView.getDisplayMatrix();
												int height = photoView.getHeight();
												int width = photoView.getWidth();
												int originHeight = arg2.getHeight();
												int originWidth = arg2.getWidth();
												matrix.setScale(1.0f, 1.0f);
												photoView.setDisplayMatrix(matrix);
											}

											buttonSave.setVisibility(View.VISIBLE);
											buttonSave.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(View v) {
													StatisticsUtil.logEvent("4hunyucycle_1_14_download_image");
													downloadUrl = imageUri;
													downloadImage();
												}
											});
										}
									},
									new ImageLoadingProgressListener() {
										@Override
										public void onProgressUpdate(String imageUri, View view, int current, int total) {
											int percent = current * 100 / total;
											textView.setText("" + percent + "%");
										}
									});
						}
					});
				} else {
					String dir = "file://" + listImages.get(position);
					// Local files load with the default options and never show a save button.
					ImageLoader.getInstance().displayImage(dir, photoView, ImageOptions.defaultOptions, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String s, View view) {
						}

						@Override
						public void onLoadingFailed(String s, View view, FailReason failReason) {
							defaultView.setVisibility(View.INVISIBLE);
						}

						@Override
						public void onLoadingComplete(String s, View view, Bitmap arg2) {
							cacheBitmap.put(s, arg2);
							defaultView.setVisibility(View.INVISIBLE);

							if (arg2.getHeight() / arg2.getWidth() >= 2) {
								photoView.setScaleType(ScaleType.CENTER_CROP);
								Matrix matrix = photoView.getDisplayMatrix();
								float scale = (photoView.getWidth() * 1.0f)
										/ (arg2.getWidth() * 1.0f * photoView.getHeight() / arg2.getHeight());
								matrix.setScale(scale, scale);
								photoView.setDisplayMatrix(matrix);
							} else if (arg2.getWidth() / arg2.getHeight() >= 3) {
								photoView.setScaleType(ScaleType.CENTER_CROP);
								Matrix matrix = photoView.getDisplayMatrix();
								int height = photoView.getHeight();
								int width = photoView.getWidth();
								int originHeight = arg2.getHeight();
								int originWidth = arg2.getWidth();
								matrix.setScale(1.0f, 1.0f);
								photoView.setDisplayMatrix(matrix);
							} else {
								// Images in neither ratio band keep the loader's default scaling.
								return;
							}
						}

						@Override
						public void onLoadingCancelled(String s, View view) {
						}
					});
				}
			}

			// The layout is added to the container and returned as the page key that
			// isViewFromObject compares against.
			view.addView(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			return layout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Picks longImageOptions or defaultOptions judging only from the URL text; an empty or null
	 * url returns the defaults.
	 */
	public DisplayImageOptions getOptions(String url) {
		DisplayImageOptions displayImageOptions = ImageOptions.defaultOptions;
		if (TextUtils.isEmpty(url)) {
			return displayImageOptions;
		}
		// Any URL containing "changtu" is treated as long outright.
		if (url.contains("changtu")) {
			displayImageOptions = ImageOptions.longImageOptions;
		} else if (!url.contains("!") && !url.contains("?") && url.contains("-")) {
			try {
				// 文件名最后两段为宽和高，高超过宽两倍时按长图显示
				url = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
				// For ".../a-b-c-600-1500.jpg" the name "a-b-c-600-1500" splits into five parts:
				// width 600, height 1500. Since 1500 > 1200 the long options apply. A trailing
				// underscore on the height is dropped first.
				String[] strings = url.split("-");
				// Only exactly five parts are read. Other counts keep the defaults, and so does
				// any parse or substring exception swallowed by the catch below.
				if (strings.length == 5) {
					int minWidth = Integer.parseInt(strings[3]);
					String longStr = strings[4];
					if (longStr.endsWith("_")) {
						longStr = longStr.substring(0, longStr.length() - 1);
					}
					int longHeight = Integer.parseInt(longStr);
					if (longHeight > minWidth * 2) {
						displayImageOptions = ImageOptions.longImageOptions;
					}
				}
			} catch (Exception e) {
			}
		}
		return displayImageOptions;
	}

	/**
	 * Finishes the activity on any intent it receives; the action filter set in onCreate decides
	 * which broadcasts arrive.
	 */
	class CloseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}

	/**
	 * Unregisters the receiver first. It then recycles each cached bitmap that is non-null and not
	 * yet recycled, and only then runs the superclass teardown.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(closeReceiver);
		Set<Entry<String, Bitmap>> set = cacheBitmap.entrySet();
		for (Entry<String, Bitmap> entry : set) {
			Bitmap bitmap = entry.getValue();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		super.onDestroy();
	}

	/**
	 * Keeps count and the counter text in step with swipes, so selecting index 2 of 5 shows "3/5".
	 */
	private OnPageChangeListener pageChangeListener = new OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			count = position;
			textView.setText((position + 1) + "/" + max);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		// Only code 10002 with a permanently denied permission opens the dialog, whose text asks
		// the user to enable album and file read permission. Every other denial is ignored.
		if (requestCode == 10002 && EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
			showPermissionDialog("请打开相册和文件读取权限！", 10002);
		}
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		// Either request code retries downloadImage, which uses the downloadUrl set by the last
		// save tap.
		if (requestCode == 10003 || requestCode == 10002) {
			downloadImage();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwards the system result to EasyPermissions, which then calls onPermissionsGranted or
		// onPermissionsDenied on this activity.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	/**
	 * 按方式保存到相册
	 */
	public void saveImageToGallery(Context context, Bitmap bitmap, ScannerType type) {
		// 首先保存图片
		File appDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "Download");
		// Writes into a Download folder under the external storage root, creating it when missing.
		if (!appDir.exists()) {
			appDir.mkdirs();
		}
		// The file name is the current time in milliseconds plus ".jpg".
		String fileName = System.currentTimeMillis() + ".jpg";
		File file = new File(appDir, fileName);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			// The image is written as JPEG at quality 100.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The finally block runs whether or not the write succeeded, so the scan and the toast
			// are issued either way. A null type, or any value besides the two named, skips the
			// scan.
			if (type == ScannerType.RECEIVER) {
				ScannerByReceiver(context, file.getAbsolutePath());
			} else if (type == ScannerType.MEDIA) {
				ScannerByMedia(context, file.getAbsolutePath());
			}
			if (!bitmap.isRecycled()) {
				System.gc();
			}
			// The toast is posted through baseHandler rather than shown directly.
			baseHandler.post(new Runnable() {
				@Override
				public void run() {
					ToastUtil.show("保存图片成功！");
				}
			});
		}
	}

	/**
	 * Selects how saveImageToGallery announces the new file: RECEIVER sends the scan-file
	 * broadcast and MEDIA calls MediaScannerConnection.
	 */
	public enum ScannerType {
		RECEIVER, MEDIA,
	}

	/**
	 * 图片手机通知图库更新
	 */
	private void ScannerByMedia(Context context, String file) {
		// Asks the media scanner to index one path, with no MIME type and no completion callback.
		MediaScannerConnection.scanFile(context, new String[]{file}, null, null);
	}

	/**
	 * 广播通知图库更新
	 */
	private void ScannerByReceiver(Context context, String path) {
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+ path)));
	}

	/**
	 * Written by a save tap just before downloadImage, and read by downImage once permission is
	 * granted, so a later tap replaces any pending URL.
	 */
	private String downloadUrl;

	/**
	 * 保存图片
	 *
	 * @param url 图片地址
	 */
	public void downImage(final String url) {
		try {
			// The target folder is MyApplication.getDownloadDir(), created if absent, and the file
			// name is a millisecond timestamp.
			File file = new File(MyApplication.getDownloadDir());
			if (!file.exists()) {
				file.mkdirs();
			}
			String fileName = System.currentTimeMillis() + ".jpg";
			final File saveFile = new File(file, fileName);
			if (!saveFile.getParentFile().exists()) {
				saveFile.getParentFile().mkdir();
			}
			// An empty file is created first; OkGo's FileCallback then writes to the same folder
			// and name.
			saveFile.createNewFile();
			final String filePath = saveFile.getAbsolutePath();
			// tag(this) ties the request to this activity, so OkGo can cancel it by that tag.
			OkGo.get(url).tag(this).execute(new FileCallback(saveFile.getParentFile().getAbsolutePath(), saveFile.getName()) {
				@Override
				public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
				}

				@Override
				public void onSuccess(File file, Call call, Response response) {
					// On success the saved path is scanned so the gallery lists it, and a success
					// toast is shown.
					MediaScannerConnection.scanFile(HomePhotoActivity.this, new String[]{filePath}, null, null);
					ToastUtil.show("保存图片成功！");
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					// On a network or write error only a failure toast is shown; the empty file
					// made above stays in place.
					ToastUtil.show("保存图片失败！");
				}
			});

		} catch (Exception e) {
			// Errors while preparing the file are only printed; the posted runnable is empty, so
			// no toast appears.
			e.printStackTrace();
			baseHandler.post(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
	}

	/**
	 * Requests the STORAGE permission group through XXPermissions and calls downImage with
	 * downloadUrl only when every permission is granted.
	 */
	public void downloadImage() {
		XXPermissions.with(HomePhotoActivity.this)
				.permission(Permission.Group.STORAGE)
				.request(new OnPermissionCallback() {

					@Override
					public void onGranted(@NonNull List<String> permissions, boolean allGranted) {
						if (!allGranted) {
							// On a partial grant a toast is shown and nothing is downloaded.
							ToastUtil.show("获取部分权限成功，但部分权限未正常授予");
							return;
						}else {
							downImage(downloadUrl);
						}

					}

					@Override
					public void onDenied(@NonNull List<String> permissions, boolean doNotAskAgain) {
						// On permanent denial a toast is shown and the app's system permission
						// page is opened; any other denial only shows a toast.
						if (doNotAskAgain) {
							ToastUtil.show("被永久拒绝授权，请手动授予权限");
							// 如果是被永久拒绝就跳转到应用权限系统设置页面
							XXPermissions.startPermissionActivity(HomePhotoActivity.this, permissions);
						} else {
							ToastUtil.show("获取权限失败");
						}
					}
				});
	}

}
