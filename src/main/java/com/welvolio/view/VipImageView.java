/*
 * Avatar widget that inflates a layout holding a round avatar and a VIP badge. It shows a default
 * head until setImage loads a thumbnail, and it shows the badge only for urls carrying the VIP
 * thumbnail marker.
 */
package com.welvolio.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welvolio.R;
import com.welvolio.util.DensityUtil;
import com.welvolio.util.ImageLoader2;

/**
 * VIP头像
 * 
 *
 */
public class VipImageView extends RelativeLayout{

	private RoundImageView ivAvatar;
	private ImageView ivVip;
	private Context mContext;
	private View rootView;

	public VipImageView(Context context) {
		this(context, null);
	}

	public VipImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		rootView = LayoutInflater.from(context).inflate(R.layout.common_image_vip, null);
		ivAvatar = (RoundImageView) rootView.findViewById(R.id.iv_avatar);
		// Makes the inflated layout fill this view, because it was inflated without a parent.
		rootView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		ivAvatar.setImageResource(R.drawable.default_head);
		this.addView(rootView);
	}
	
	/**
	 * 获取头像控件
	 */
	public ImageView getImageView() {
		return ivAvatar;
	}

	public void setImage(String url, int dip) {
		if(ivVip == null){
			ivVip = (ImageView) rootView.findViewById(R.id.iv_vip);
			// The badge is sized only on the first call, to 32% of the avatar, so a 150px avatar
			// gets a 48px badge.
			RelativeLayout.LayoutParams vlp = new RelativeLayout.LayoutParams(
					(int) (ivAvatar.getWidth() * 0.32f), (int) (ivAvatar
							.getHeight() * 0.32f));
			// A width of 0 means the avatar is not measured yet, so the dip argument, converted to
			// pixels, gives the size instead.
			if (vlp.width == 0) {
				// 控件尚未测量时按传入的dp尺寸计算
				float size = dip;
				vlp.width = (int) (DensityUtil.dpToPx(mContext, size) * 0.32f);
				vlp.height = (int) (DensityUtil.dpToPx(mContext, size) * 0.32f);
			}
			// -1 is RelativeLayout.TRUE, which pins the badge to the bottom-right corner.
			vlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
			vlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
			ivVip.setLayoutParams(vlp);
		}
		if(!TextUtils.isEmpty(url)){
			ImageLoader2.loadThumbnail80(url, ivAvatar);
			// A url containing "!thumbnailvip" shows the badge; other urls hide it with INVISIBLE,
			// so its space is kept.
			if (url.contains("!thumbnailvip")) {
				if(ivVip != null)
					ivVip.setVisibility(View.VISIBLE);
			} else {
				if(ivVip != null)
					ivVip.setVisibility(View.INVISIBLE);
			}
		} else {
			// A null or empty url resets the avatar to the default head and hides the badge.
			ivAvatar.setImageResource(R.drawable.default_head);
			if(ivVip != null) ivVip.setVisibility(View.INVISIBLE);
		}
	}

}
