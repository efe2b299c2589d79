/*
 * Describes one ad request: the AB platform id and per-AdPlatform placement ids, how many ads to
 * fetch, the target container and size, display flags, reward settings, and a timeout per partner
 * SDK plus an overall one. Most callers use the nested Builder, whose build path copies the
 * builder values and then normalizes two fields: a null placement map becomes an empty HashMap and
 * an orientation other than 1 or 2 becomes 1. The public no-arg constructor and the public setters
 * skip that normalization, so a slot made or changed that way can hold a null map or orientation
 * 0.
 */
package com.ab.ads.abadinterface.entity;

import android.content.Context;
import android.view.ViewGroup;

import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.entity.AdExtra;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ABAdSlot {

    private boolean isProAd;

    private String abPlatformId;
    private int updateTime;
    /**
     * Keyed by AdPlatform with the placement id for that platform; it is the caller's map
     * instance, not a copy, so later changes made through the caller's reference show up here.
     */
    private Map<AdPlatform, String> unionPlacementMap;
    private float width;       // 被拉广告位宽度
    private float height;      // 被拉广告位高度

    /**
     * Equals 1 or 2 right after builder construction; otherwise it holds whatever setOrientation
     * stored, or 0 on a slot made with new ABAdSlot().
     */
    private int orientation;

    /**
     * 激励视频属性
     */
    private ABRewardInfo rewardInfo;

    private boolean isFragmentShow;

    private boolean isHandleUrl;

    private boolean isHiddenDislike;

    /**
     * Has no builder counterpart, so it stays null on a built slot until setAdExtra is called.
     */
    private AdExtra mAdExtra;

    /**
     * Filled from Builder.setList and kept by reference.
     */
    private List<String> mStrings;
    /**
     * Platform-specific express flags, set independently of the general isExpress; all three start
     * as false.
     */
    private boolean gdtIsExpress;
    private boolean bdIsExpress;
    /**
     * Context and container are held as plain references for as long as the slot lives.
     */
    private Context mContext;

    /**
     * Starts false on a slot made with new ABAdSlot(), but the builder's default is true, so built
     * slots carry true unless setIsDownLoadDialog(false) was called.
     */
    private boolean isDownLoadDialog;

    private String unique_id;

    private boolean isUnity;

    private String jsonParam;

    /**
     * Per-platform timeout defaults of 2000, 3000, 2000, 2000 and 1500; the builder repeats the
     * same values, so both construction paths start alike, and no range check is applied to any of
     * them.
     */
    private int TTTimeout = 2000;
    private int GDTTimeout = 3000;
    private int BDTimeout = 2000;
    private int KSTimeout = 2000;

    private int ABTimeout = 1500;


    /**
     * Has no builder counterpart, so it is 0 on a built slot until setNeedCount is called; it is a
     * separate field from adCount.
     */
    private int mNeedCount;

    public int getABTimeout() {
        return ABTimeout;
    }

    public String getAbPlatformId() {
        return abPlatformId;
    }

    /**
     * Returns adCount, declared further down; field initializers run before any constructor body
     * wherever they appear in the class, so this reads 1 by default.
     */
    public int getAdCount() {
        return adCount;
    }

    public AdExtra getAdExtra() {
        return mAdExtra;
    }

    public int getBDTimeout() {
        return BDTimeout;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public Context getContext() {
        return mContext;
    }

    public int getGDTTimeout() {
        return GDTTimeout;
    }

    public float getHeight() {
        return height;
    }

    public String getJsonParam() {
        return jsonParam;
    }

    public int getKSTimeout() {
        return KSTimeout;
    }

    public int getNeedCount() {
        return mNeedCount;
    }

    public int getOrientation() {
        return orientation;
    }

    public ABRewardInfo getRewardInfo() {
        return rewardInfo;
    }

    public List<String> getStrings() {
        return mStrings;
    }

    public int getTTTimeout() {
        return TTTimeout;
    }

    /**
     * Reads 5000 unless changed, on both construction paths.
     */
    public int getTimeout() {
        return timeout;
    }

    public Map<AdPlatform, String> getUnionPlacementMap() {
        return unionPlacementMap;
    }

    public String getUniqueId() {
        return unique_id;
    }

    public int getUpdateTime() {
        return updateTime;
    }

    public float getWidth() {
        return width;
    }

    public boolean isBdIsExpress() {
        return bdIsExpress;
    }

    public boolean isDownLoadDialog() {
        return isDownLoadDialog;
    }

    public boolean isExpress() {
        return isExpress;
    }

    public boolean isFragmentShow() {
        return isFragmentShow;
    }

    public boolean isGdtIsExpress() {
        return gdtIsExpress;
    }

    public boolean isHandleUrl() {
        return isHandleUrl;
    }

    public boolean isHiddenDislike() {
        return isHiddenDislike;
    }

    public boolean isProAd() {
        return isProAd;
    }

    public boolean isUnity() {
        return isUnity;
    }

    public void setABTimeout(int ABTimeout) {
        this.ABTimeout = ABTimeout;
    }

    public void setAbPlatformId(String abPlatformId) {
        this.abPlatformId = abPlatformId;
    }

    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }

    public void setAdExtra(AdExtra adExtra) {
        this.mAdExtra = adExtra;
    }

    public void setBDTimeout(int BDTimeout) {
        this.BDTimeout = BDTimeout;
    }

    public void setBdIsExpress(boolean bdIsExpress) {
        this.bdIsExpress = bdIsExpress;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    public void setDownLoadDialog(boolean downLoadDialog) {
        isDownLoadDialog = downLoadDialog;
    }

    public void setExpress(boolean express) {
        isExpress = express;
    }

    public void setFragmentShow(boolean fragmentShow) {
        isFragmentShow = fragmentShow;
    }

    public void setGDTTimeout(int GDTTimeout) {
        this.GDTTimeout = GDTTimeout;
    }

    public void setGdtIsExpress(boolean gdtIsExpress) {
        this.gdtIsExpress = gdtIsExpress;
    }

    public void setHandleUrl(boolean handleUrl) {
        isHandleUrl = handleUrl;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setHiddenDislike(boolean hiddenDislike) {
        isHiddenDislike = hiddenDislike;
    }

    public void setJsonParam(String jsonParam) {
        this.jsonParam = jsonParam;
    }

    public void setKSTimeout(int KSTimeout) {
        this.KSTimeout = KSTimeout;
    }

    public void setNeedCount(int mNeedCount) {
        this.mNeedCount = mNeedCount;
    }

    /**
     * Accepts any int, so calling it after build with 0 or 3 keeps that value; the fallback to 1
     * happens only during builder construction.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setProAd(boolean proAd) {
        isProAd = proAd;
    }

    public void setRewardInfo(ABRewardInfo rewardInfo) {
        this.rewardInfo = rewardInfo;
    }

    public void setStrings(List<String> strings) {
        this.mStrings = strings;
    }

    public void setTTTimeout(int TTTimeout) {
        this.TTTimeout = TTTimeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Passing null here leaves the map null on the slot; the empty-map fallback runs only during
     * builder construction.
     */
    public void setUnionPlacementMap(Map<AdPlatform, String> unionPlacementMap) {
        this.unionPlacementMap = unionPlacementMap;
    }

    public void setUniqueId(String unique_id) {
        this.unique_id = unique_id;
    }

    public void setUnity(boolean unity) {
        isUnity = unity;
    }

    public void setUpdateTime(int updateTime) {
        this.updateTime = updateTime;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    /**
     * 当前获取广告数量
     */
    private int adCount = 1;

    /**
     * 是否是模板 NativeExpressAd
     */
    private boolean isExpress;

    private ViewGroup container;

    /**
     * 连接超时时间
     */
    private int timeout = 5000;

    /**
     * Leaves every field at its initializer: adCount 1, timeout 5000, the platform timeouts at
     * their defaults, orientation 0, placement map null and isDownLoadDialog false.
     */
    public ABAdSlot() {

    }

    /**
     * Copies the builder values through the public setters and only afterwards fixes up fields on
     * this instance; the fix-ups must follow the copies, or the setters would overwrite them.
     */
    private ABAdSlot(Builder builder) {
        setAbPlatformId(builder.abPlatformId);
        setUnionPlacementMap(builder.unionPlacementMap);
        setContainer(builder.container);
        setAdCount(builder.adCount);
        setExpress(builder.isExpress);
        setUpdateTime(builder.updateTime);

        setWidth(builder.width);
        setHeight(builder.height);
        setOrientation(builder.orientation);
        setRewardInfo(builder.rewardInfo);


        setProAd(builder.isProAd);

        setFragmentShow(builder.isFragmentShow);
        setHandleUrl(builder.isHandleUrl);
        setHiddenDislike(builder.isHiddenDislike);
        setStrings(builder.mStringList);
        setGdtIsExpress(builder.gdtIsExpress);

        setBdIsExpress(builder.bdIsExpress);

        setContext(builder.mContext);
        setTimeout(builder.timeout);
        setDownLoadDialog(builder.isDownLoadDialog);

        setUniqueId(builder.unique_id);
        setUnity(builder.isUnity);
        setJsonParam(builder.jsonParam);

        setTTTimeout(builder.TTTimeout);
        setGDTTimeout(builder.GDTTimeout);
        setBDTimeout(builder.BDTimeout);
        setKSTimeout(builder.KSTimeout);
        setABTimeout(builder.ABTimeout);


        // Gives built slots a non-null placement map, so getUnionPlacementMap().get(platform)
        // needs no null check; a platform without an entry simply yields null.
        if (unionPlacementMap == null){
            unionPlacementMap = new HashMap<>();
        }

        // only 1 and 2 are accepted; anything else falls back to 1
        if (orientation != 1 && orientation != 2) {
            // Example: a builder on which setOrientation was never called holds 0, so the built
            // slot gets 1; a builder set to 2 keeps 2.
            orientation = 1;
        }
    }

    /**
     * 使用build()方法创建广告请求
     */
    public static final class Builder {

        private String abPlatformId;
        private String unique_id;

        /**
         * Kept by reference; build hands this same map to the slot rather than a copy.
         */
        private Map<AdPlatform, String> unionPlacementMap;

        private float width;       // 被拉广告位宽度
        private float height;      // 被拉广告位高度
        private ViewGroup container;
        private int updateTime;
        private boolean isProAd;

        private boolean isHiddenDislike;
        private boolean gdtIsExpress;

        private boolean bdIsExpress;

        private boolean isUnity;

        private List<String> mStringList;


        private int TTTimeout = 2000;
        private int GDTTimeout = 3000;
        private int BDTimeout = 2000;
        private int KSTimeout = 2000;
        private int ABTimeout = 1500;



        /**
         * 当前获取广告数量
         */
        private int adCount = 1;
        /**
         * True by default here while the slot's own field defaults to false, so the flag depends
         * on which construction path was used.
         */
        private boolean isDownLoadDialog = true;
        /**
         * 0 by default, which the slot constructor turns into 1.
         */
        private int orientation;

        private Context mContext;

        private String jsonParam;

        /**
         * 是否是模板 NativeExpressAd
         */
        private boolean isExpress;


        private boolean isFragmentShow;
        private boolean isHandleUrl;
        private ABRewardInfo rewardInfo;


        /**
         * 连接超时时间
         */
        private int timeout = 5000;

        /**
         * Each call creates a new ABAdSlot from the builder's current values, so one builder can
         * produce several slots; those slots share the same map, list, context and container
         * references.
         */
        public ABAdSlot build() {
            return new ABAdSlot(this);
        }
        public Builder() {

        }

        public Builder setABTimeout(int ABTimeout) {
            this.ABTimeout = ABTimeout;
            return this;
        }



        public Builder setAbPlatformId(String abPlatformId) {
            this.abPlatformId = abPlatformId;
            return this;
        }

        /**
         * 设置获取广告数量
         */
        public Builder setAdCount(int adCount) {
            // No check for zero or negative counts; the value passes through to the slot as given.
            this.adCount = adCount;
            return this;
        }

        public Builder setBDTimeout(int BDTimeout) {
            this.BDTimeout = BDTimeout;
            return this;
        }

        public Builder setBdIsExpress(boolean bdIsExpress) {
            this.bdIsExpress = bdIsExpress;
            return this;
        }

        public Builder setContainer(ViewGroup container) {
            this.container = container;
            return this;
        }

        public Builder setContext(Context context) {
            this.mContext = context;
            return this;
        }

        public Builder setFragmentShow(boolean isFragmentShow) {
            this.isFragmentShow = isFragmentShow;
            return this;
        }

        public Builder setGDTTimeout(int GDTTimeout) {
            this.GDTTimeout = GDTTimeout;
            return this;
        }

        public Builder setGdtIsExpress(boolean gdtIsExpress) {
            this.gdtIsExpress = gdtIsExpress;
            return this;
        }

        public Builder setHandleUrl(boolean isHandleUrl) {
            this.isHandleUrl = isHandleUrl;
            return this;
        }

        public Builder setHeight(float height) {
            this.height = height;
            return this;
        }

        public Builder setHiddenDislike(boolean hiddenDislike) {
            isHiddenDislike = hiddenDislike;
            return this;
        }

        /**
         * download dialog，默认true
         */
        public Builder setIsDownLoadDialog(boolean isDownLoadDialog) {
            this.isDownLoadDialog = isDownLoadDialog;
            return this;
        }

        public Builder setIsExpress(boolean isExpress) {
            this.isExpress = isExpress;
            return this;
        }

        public Builder setJsonParam(String jsonParam) {
            this.jsonParam = jsonParam;
            return this;
        }

        public Builder setKSTimeout(int KSTimeout) {
            this.KSTimeout = KSTimeout;
            return this;
        }

        public Builder setList(List<String> list) {
            this.mStringList = list;
            return this;
        }

        /**
         * Stored unchecked here; the value is validated only when build runs the slot constructor.
         */
        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder setProAd(boolean proAd) {
            isProAd = proAd;
            return this;
        }

        public Builder setRewardInfo(ABRewardInfo rewardInfo) {
            this.rewardInfo = rewardInfo;
            return this;
        }

        public Builder setTTTimeout(int TTTimeout) {
            this.TTTimeout = TTTimeout;
            return this;
        }

        public Builder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        /**
         * set unionID dis map
         */
        public Builder setUnionPlacementMap(Map<AdPlatform, String> unionPlacementMap) {
            this.unionPlacementMap = unionPlacementMap;
            return this;
        }

        public Builder setUniqueId(String unique_id) {
            this.unique_id = unique_id;
            return this;
        }

        public Builder setUnity(boolean unity) {
            isUnity = unity;
            return this;
        }

        public Builder setUpdateTime(int updateTime) {
            this.updateTime = updateTime;
            return this;
        }

        public Builder setWidth(float width) {
            this.width = width;
            return this;
        }


    }
}
