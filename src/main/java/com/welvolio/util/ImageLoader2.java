/*
 * Static wrappers around Picasso that load a URL into an ImageView at a fixed size, each with its
 * own placeholder and error drawable. Every URL method returns without loading when the view is
 * null or the URL is null or empty, so the view keeps whatever it already shows. Sizes are given
 * in dp and converted to pixels by DensityUtil using the view's context. Bitmaps decode as
 * RGB_565, which uses two bytes per pixel and has no alpha channel. The NoCache variants skip
 * Picasso's memory cache for both reading and writing.
 */
package com.welvolio.util;

import android.graphics.Bitmap.Config;
import android.text.TextUtils;
import android.widget.ImageView;

import com.welvolio.R;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

public class ImageLoader2 {

	/**
	 * 加载缩略图 38*38
	 */
	public static void loadThumbnail38(String imageUrl, ImageView imageview) {
		if (imageview==null||imageUrl == null || TextUtils.isEmpty(imageUrl))
		{
			return;
		}
		// 加载缩略图
		int size = DensityUtil.dpToPx(imageview.getContext(), 38);
		// centerCrop after resize fills the square and trims the longer side, so a wide photo
		// loses its left and right edges instead of being squashed. The head drawable shows while
		// loading and on failure.
		Picasso.with(imageview.getContext()).load(imageUrl).resize(size, size).centerCrop().config(Config.RGB_565)
				.placeholder(R.drawable.head).error(R.drawable.head).into(imageview);
	}

	/**
	 * 加载缩略图 80*80
	 */
	public static void loadThumbnail80(String imageUrl, ImageView imageview) {
		if (imageview==null||imageUrl == null || TextUtils.isEmpty(imageUrl))
		{
			return;
		}
		// 加载缩略图
		int size = DensityUtil.dpToPx(imageview.getContext(), 80);
		Picasso.with(imageview.getContext()).load(imageUrl).resize(size, size).centerCrop().config(Config.RGB_565)
				.placeholder(R.drawable.head).error(R.drawable.head).into(imageview);
	}

	/**
	 * 直接加载图片，不需缓存
	 */
	public static void loadNoCache(String imageUrl, ImageView imageview) {
		if (imageview==null||imageUrl == null || TextUtils.isEmpty(imageUrl))
		{
			return;
		}
		Picasso.with(imageview.getContext()).load(imageUrl).config(Config.RGB_565).memoryPolicy(MemoryPolicy.NO_CACHE)
				.into(imageview);
	}
	
	/**
	 * 加载默认图片，不需缓存
	 */
	public static void loadPlaceholder(ImageView imageview) {
		// Loads a bundled drawable, so only the view needs a null check; NO_CACHE keeps it out of
		// the memory cache.
		if (imageview==null)
		{
			return;
		}
		Picasso.with(imageview.getContext()).load(R.drawable.child_icon).memoryPolicy(MemoryPolicy.NO_CACHE)
				.into(imageview);
	}

	/**
	 * 加载缩略图 100*100
	 */
	public static void loadThumbnail100NoCache(String imageUrl, ImageView imageview) {
		if (imageview==null||imageUrl == null || TextUtils.isEmpty(imageUrl))
		{
			return;
		}
		// 加载缩略图
		int size = DensityUtil.dpToPx(imageview.getContext(), 100);
		Picasso.with(imageview.getContext()).load(imageUrl).resize(size, size).centerCrop().config(Config.RGB_565)
				.placeholder(R.drawable.default_banner).error(R.drawable.default_banner)
				.memoryPolicy(MemoryPolicy.NO_CACHE).into(imageview);
	}

	/**
	 * 加载宽图 480*320
	 */
	public static void loadWideImage(String imageUrl, ImageView imageview) {
		if (imageview==null||imageUrl == null || TextUtils.isEmpty(imageUrl))
		{
			return;
		}
		// 加载缩略图
		int width = DensityUtil.dpToPx(imageview.getContext(), 480);
		int height = DensityUtil.dpToPx(imageview.getContext(), 320);
		// resize without centerCrop scales the bitmap to exactly this width and height, so a
		// source that is not 3:2 is stretched to fit.
		Picasso.with(imageview.getContext()).load(imageUrl).resize(width, height).config(Config.RGB_565)
				.placeholder(R.drawable.pic_small).error(R.drawable.pic_small).memoryPolicy(MemoryPolicy.NO_CACHE)
				.into(imageview);
	}

	/**
	 * 加载缩略图 100*100
	 */
	public static void loadThumbnail100(String imageUrl, ImageView imageview) {
		if (imageview==null||imageUrl == null || TextUtils.isEmpty(imageUrl))
		{
			return;
		}
		// 加载缩略图
		int size = DensityUtil.dpToPx(imageview.getContext(), 100);
		Picasso.with(imageview.getContext()).load(imageUrl).resize(size, size).centerCrop().config(Config.RGB_565)
				.placeholder(R.drawable.character_default).error(R.drawable.character_default).into(imageview);

	}

	/**
	 * 加载带占位图的宽图 480*320
	 */
	public static void loadWideImageWithPlaceholder(String imageUrl, ImageView imageview) {
		if (imageview==null||imageUrl == null || TextUtils.isEmpty(imageUrl))
		{
			return;
		}
		// 加载缩略图
		int width = DensityUtil.dpToPx(imageview.getContext(), 480);
		int height = DensityUtil.dpToPx(imageview.getContext(), 320);
		Picasso.with(imageview.getContext()).load(imageUrl).resize(width, height).config(Config.RGB_565)
				.placeholder(R.drawable.placeholder).error(R.drawable.placeholder).memoryPolicy(MemoryPolicy.NO_CACHE)
				.into(imageview);
	}

	/**
	 * 加载带占位图的图片，不需缓存
	 */
	public static void loadImageNoCache(String imageUrl, ImageView imageview) {
		if (imageview==null||imageUrl == null || TextUtils.isEmpty(imageUrl))
		{
			return;
		}
		// Unlike loadImage, this skips the memory cache, so each call decodes the image again.
		Picasso.with(imageview.getContext()).load(imageUrl).config(Config.RGB_565)
				.placeholder(R.drawable.placeholder_default).error(R.drawable.placeholder_default).memoryPolicy(MemoryPolicy.NO_CACHE)
				.into(imageview);
	}

	/**
	 * 加载图片：placeholder while loading, cached
	 */
	public static void loadImage(String imageUrl, ImageView imageview) {
		if (imageview==null||imageUrl == null || TextUtils.isEmpty(imageUrl))
		{
			return;
		}
		Picasso.with(imageview.getContext()).load(imageUrl).config(Config.RGB_565)
				.placeholder(R.drawable.placeholder_default).error(R.drawable.placeholder_default).into(imageview);
	}

	public static void displayImage(String imageUrl, ImageView imageview) {
		// Same as loadImage: memory-cached, with the default placeholder.
		loadImage(imageUrl, imageview);
	}

	/**
	 * 加载封面：the wide image with its placeholder
	 */
	public static void loadCover(String imageUrl, ImageView imageview) {
		// Covers use the 480 by 320 dp load with its placeholder and no memory caching.
		loadWideImageWithPlaceholder(imageUrl, imageview);
	}

}
