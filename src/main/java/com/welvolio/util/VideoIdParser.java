package com.welvolio.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.welvolio.activity.TencentVideoActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Video links of the Tencent and Youku sites: the video id, a cover picture, and playback in the
 * in-app player (TencentVideoActivity).
 */
public class VideoIdParser {

    /**
     * Tried first: an explicit vid parameter wins over the page name, e.g.
     * ".../cover/abc.html?vid=k0012xyz" gives k0012xyz.
     */
    private static final Pattern TENCENT_VID = Pattern.compile("[?&]vid=([0-9A-Za-z]+)");
    private static final Pattern TENCENT_PAGE = Pattern.compile("v\\.qq\\.com/.*/([0-9A-Za-z]+)\\.html");
    private static final Pattern PAGE_IMAGE = Pattern.compile("<meta[^>]+property=\"og:image\"[^>]+content=\"([^\"]+)\"");

    /**
     * 腾讯视频地址中的视频id, e.g. ".../x/cover/abc/k0012xyz.html" or "...?vid=k0012xyz"; "" when
     * the address is not a Tencent video.
     */
    public static String parse(String url) {
        // Links of other sites give "" even when they carry a vid parameter.
        if (TextUtils.isEmpty(url) || !url.contains("v.qq.com")) {
            return "";
        }
        Matcher m = TENCENT_VID.matcher(url);
        if (m.find()) {
            return m.group(1);
        }
        m = TENCENT_PAGE.matcher(url);
        return m.find() ? m.group(1) : "";
    }

    /** 腾讯视频封面; "" when no video id is found. */
    public static String getTencentCover(String url) {
        String vid = parse(url);
        return TextUtils.isEmpty(vid) ? "" : "https://puui.qpic.cn/qqvideo_ori/0/" + vid + "_496_280/0";
    }

    /**
     * 优酷视频封面, read from the video page (network: call it off the main thread); "" when the
     * page can't be read or names no picture.
     */
    public static String getYoukuCover(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and each read give up after 5 s; a timeout lands in the catch and returns
            // "".
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            // The page is decoded as UTF-8 whatever charset it declares; only the first og:image
            // meta with property before content is found.
            Matcher m = PAGE_IMAGE.matcher(out.toString("UTF-8"));
            return m.find() ? m.group(1) : "";
        } catch (Exception e) {
            return "";
        }
    }

    /** 播放视频 in the in-app web player. */
    public static void playVideo(Activity activity, String url, String dynamicId, String accessToken) {
        // An empty url starts nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(activity, TencentVideoActivity.class);
        intent.putExtra("href", url);
        intent.putExtra("dynamicId", dynamicId);
        intent.putExtra("accessToken", accessToken);
        activity.startActivity(intent);
    }
}
