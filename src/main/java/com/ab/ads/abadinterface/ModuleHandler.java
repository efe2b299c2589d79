/*
 * Services an ad module can call back into: platform versions, user targeting values, ids, the
 * user agent, QbSdk state, listeners, the report helper and HTTPS choice. Its cache methods match
 * AbAdConfigManager's putCacheAd, getCacheBean and deleteCacheAd by name and signature, so callers
 * can rely on the same rules for them. Modules also register adapter makers and report handlers
 * through it, switch per-platform need flags, and take a platform out of selection with
 * removePlatform.
 */
package com.ab.ads.abadinterface;

import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.abadinterface.listener.adlistener.ABShareListener;
import com.ab.ads.abadinterface.listener.adlistener.ABSplashResoureListener;
import com.ab.ads.adapter.AdReporter;
import com.ab.ads.entity.ABAdCacheBean;
import com.ab.ads.entity.AdExtra;
import com.ab.ads.entity.PreInitBean;

import java.util.List;
import java.util.Map;

public interface ModuleHandler {
    void deleteCacheAd(String slotId, String adUniqueId);

    String getBDVersion();

    ABAdCacheBean getCacheBean(String slotId);

    String getGDTVersion();

    int getGender();

    String getKSVersion();

    List<String> getKeywords();

    ABSplashResoureListener getListener();

    String getMobileMD5();

    String getOAID();

    PreInitBean getPreInitBean();

    Map<String, Map<String, String>> getQRCodeMap();

    AdReporter getReportHelper();

    ABShareListener getShareListener();

    String getTTName();

    String getTTVersion();

    String getTestID();

    String getUserAgent();

    String getUserId();

    int getYob();

    boolean isHasQbSdk();

    boolean isNeedBD();

    boolean isNeedGDT();

    boolean isNeedKS();

    boolean isNeedTT();

    boolean isQBSInit();

    void putCacheAd(String slotId, String adUniqueId, ABAdCacheBean aBAdCacheBean, AdExtra adExtra);

    void registerAdapterMaker(AdapterMakerInterface adapterMakerInterface);

    void registerReportHandler(ReportDataInterface reportDataInterface);

    void removePlatform(AdPlatform adPlatform);

    void setIsNeedBD(boolean needBD);

    void setIsNeedGDT(boolean needGDT);

    void setIsNeedInMobi(boolean needInMobi);

    void setIsNeedKS(boolean needKS);

    void setIsNeedTT(boolean needTT);

    Boolean useHttps();
}
