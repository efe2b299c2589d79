/*
 * Feed ad rendered by the app. The app reads the title, description, icon, images and creative
 * type to build its own layout. It then registers its views and click map for interaction and can
 * take a video view under a policy. resume and destroyNativeAd manage the ad after display.
 */
package com.ab.ads.abadinterface;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.ab.ads.abadinterface.configs.ABAdNativeVideoPolicy;
import com.ab.ads.abadinterface.entity.Image;
import com.ab.ads.abadinterface.enums.AdCreativeType;
import com.ab.ads.abadinterface.enums.AdInteractType;
import com.ab.ads.abadinterface.enums.ClickType;
import com.ab.ads.abadinterface.listener.ABAdNativeListener;

import java.util.List;
import java.util.Map;

public interface ABNativeAd extends BaseAttributeInterface {

    /**
     * 获取广告渲染种类
     */
    AdCreativeType getCreativeType();


    /**
     * 获取图片列表
     */
    List<Image> getImageList();

    /**
     * 获取广告标题
     */
    String getTitle();

    /**
     * 获取广告详细描述
     */
    String getDesc();

    /**
     * 获取广告图标
     */
    String getIconUrl();


    /**
     * 获取广告的交互类型
     */
    AdInteractType getInteractType();

    /**
     * 注册广告view进行事件交互
     */
    void registerViewForInteraction(ViewGroup container,
                                    Map<ClickType, View> clickViews,
                                    ABAdNativeListener listener, ViewGroup splashContainer);

    /**
     * 获取广告视频视图
     */
    View getVideoView(Activity context, ABAdNativeVideoPolicy adResource);


    /**
     * 重新开始播放
     */
    void resume();


    /**
     * 销毁当前广告
     */
    void destroyNativeAd();


    /**
     * Plain string getters for the media and download addresses, landing page, placement id,
     * button text, label, act id and ad name. They serve callers that lay out or report the ad
     * themselves.
     */
    String getAudioUrl();

    String getVideoUrl();

    String getDownloadUrl();

    String getLandingUrl() ;

    String getPlacementId() ;

    String getButtonText();

    String getLabel() ;

    String getActId();

    String getAdName();

}
