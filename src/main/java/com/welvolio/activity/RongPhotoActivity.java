/*
 * Shows one image full screen on a black background, loading it with Universal Image Loader. It
 * first shows an optional thumbnail and then loads the full image into the same view. A white,
 * centered TextView stacked over the image reports load progress as a whole-number percentage and
 * is hidden once the full image completes. On failure the text stays visible and the view shows a
 * fixed drawable instead.
 */
package com.welvolio.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvolio.util.ImageOptions;
import com.welvolio.util.LogUtils;
import com.welvolio.view.MyPhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

public class RongPhotoActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The photo extra must be present, because uri.toString() is called right away. The
		// thumbnail may be absent, in which case string concatenation logs it as null.
		Uri uri = getIntent().getParcelableExtra("photo");
		Uri thumbUri = getIntent().getParcelableExtra("thumbnail");
		LogUtils.logMessage("uri="+uri.toString()+"  thumbUri="+thumbUri);
		// The layout is built in code. In a RelativeLayout, children added later are drawn above
		// earlier ones, so the progress text overlays the photo.
		RelativeLayout rl = new RelativeLayout(getApplicationContext());
		rl.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		rl.setGravity(Gravity.CENTER);
		rl.setBackgroundColor(Color.BLACK);
		
		final MyPhotoView pv = new MyPhotoView(this);
		pv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		rl.addView(pv);
		
		final TextView textView = new TextView(getApplicationContext());
		textView.setTextColor(Color.WHITE);
		textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		textView.setGravity(Gravity.CENTER);
		rl.addView(textView);
		
		setContentView(rl);
		// The thumbnail request is issued first into the same view. The full image request that
		// follows targets that view too, so its result is what remains shown.
		if (thumbUri != null)
			ImageLoader.getInstance().displayImage(thumbUri.toString(), pv, ImageOptions.displayOptions);
		ImageLoader.getInstance().displayImage(uri.toString(), pv, ImageOptions.displayOptions, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String arg0, View arg1) {
				textView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
				textView.setVisibility(View.VISIBLE);
				pv.setImageResource(2131166095);
			}
			
			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
				
			}
			
			@Override
			public void onLoadingComplete(String arg0, View arg1,Bitmap arg2) {
				textView.setVisibility(View.GONE);
			}
		}, new ImageLoadingProgressListener() {
			
			@Override
			public void onProgressUpdate(String arg0, View arg1, int arg2,
					int arg3) {
				LogUtils.logMessage("arg0="+arg0+"  arg2="+arg2+"   arg3="+arg3);
				// Integer arithmetic gives a whole percent: 512 of 2048 bytes becomes 51200 / 2048
				// = 25%.
				textView.setText(arg2*100/arg3+"%");
			}
		});
	}
}
