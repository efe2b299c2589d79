/*
 * Finds the reporting data for a loaded ad by asking each registered ReportDataInterface module in
 * list order and returning the first non-null answer. Every finder runs the same steps per module:
 * read the module's platform, look up that platform's unit ID in the caller's map, pick that
 * platform's app ID from AbAdConfigManager, then call the getter for the ad type. A module whose
 * platform matches none of the five known branches is still asked, with a null app ID. An empty
 * module list, or a null answer from every module, makes the finder return null.
 */
package com.ab.ads.report;

import com.ab.ads.abadinterface.AbAdConfigManager;
import com.ab.ads.abadinterface.ReportDataInterface;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.entity.ABReportData;

import java.util.List;
import java.util.Map;

public class ReportDataFinder {
    /**
     * 寻找原生广告的数据上报类
     *
     * @param extra      广告对象
     * @param unitIdMap  广告位ID
     * @param adType     广告类型
     * @param sequenceId 广告预请求Id
     * @param adIndex    广告批量拉取时的下标
     * @return 原生广告的上报数据，找不到时返回null
     */
    public static ABReportData findNativeReportData(Object extra, Map<AdPlatform, String> unitIdMap, String adType, String sequenceId, int adIndex) {
        ABReportData helperInterface;
        // Reads from the same AbAdConfigManager getter that
        // ModuleHandlerImpl.registerReportHandler appends to, so the order in which modules
        // registered is the order in which they are asked.
        List<ReportDataInterface> modules = AbAdConfigManager.getInstance().getModuleReportDataList();
        for (ReportDataInterface iface : modules) {
            // appId is reset to null for each module, so an ID chosen for one platform never
            // carries over to the next module.
            String appId = null;
            AdPlatform platform = iface.getPlatform();
            // A platform missing from unitIdMap yields a null unit ID, which is still passed to
            // the module. If unitIdMap itself is null, this line throws a NullPointerException as
            // soon as the list holds at least one module.
            String unitId = unitIdMap.get(platform);
            // Each of the five known platforms reads its own app ID from the config manager; any
            // other platform keeps appId null.
            if (platform == AdPlatform.kGDTPlatform) {
                appId = AbAdConfigManager.getInstance().getGdtId();
            } else if (platform == AdPlatform.kTTPlatform) {
                appId = AbAdConfigManager.getInstance().getTtAppId();
            } else if (platform == AdPlatform.kBDPlatform) {
                appId = AbAdConfigManager.getInstance().getBdAppId();
            } else if (platform == AdPlatform.kKSPlatform) {
                appId = AbAdConfigManager.getInstance().getKsAppId();
            } else if (platform == AdPlatform.kInMobiPlatform) {
                appId = AbAdConfigManager.getInstance().getInmobiAppId();
            }
            helperInterface = iface.getNativeReportData(extra, appId, unitId, adType, sequenceId, adIndex);
            // The first non-null result ends the loop and later modules are never asked. For
            // example, with modules registered as TT then GDT, the TT module is called first with
            // the TT app ID and unitIdMap's TT entry, and the GDT module is reached only if that
            // call returns null.
            if (helperInterface != null) {
                return helperInterface;
            }
        }
        // Reached when the module list is empty or every module returned null.
        return null;
    }

    /**
     * 寻找Banner广告的上报类
     *
     * @param extra      广告对象
     * @param unitIdMap  广告位ID
     * @param adType     广告类型
     * @param sequenceId 广告预请求Id
     * @param adIndex    广告批量拉取时的下标
     * @param isReport   是否需要上报曝光
     * @return banner广告的上报
     */
    public static ABReportData findBannerReportData(Object extra, Map<AdPlatform, String> unitIdMap, String adType, String sequenceId, int adIndex, boolean isReport) {
        // Same search as findNativeReportData, but through getBannerReportData. isReport is only
        // passed on to the module and plays no part in the order or in choosing the app or unit
        // ID.
        ABReportData helperInterface;
        List<ReportDataInterface> modules = AbAdConfigManager.getInstance().getModuleReportDataList();
        for (ReportDataInterface iface : modules) {
            String appId = null;
            AdPlatform platform = iface.getPlatform();
            String unitId = unitIdMap.get(platform);
            if (platform == AdPlatform.kGDTPlatform) {
                appId = AbAdConfigManager.getInstance().getGdtId();
            } else if (platform == AdPlatform.kTTPlatform) {
                appId = AbAdConfigManager.getInstance().getTtAppId();
            } else if (platform == AdPlatform.kBDPlatform) {
                appId = AbAdConfigManager.getInstance().getBdAppId();
            } else if (platform == AdPlatform.kKSPlatform) {
                appId = AbAdConfigManager.getInstance().getKsAppId();
            } else if (platform == AdPlatform.kInMobiPlatform) {
                appId = AbAdConfigManager.getInstance().getInmobiAppId();
            }
            // isReport is the one argument added here compared with the native call.
            helperInterface = iface.getBannerReportData(extra, appId, unitId, adType, sequenceId, adIndex, isReport);
            if (helperInterface != null) {
                return helperInterface;
            }
        }
        return null;
    }

    /**
     * 寻找插屏广告的上报类
     *
     * @param extra        广告对象
     * @param unitIdMap    广告位ID
     * @param expectAdType 广告类型
     * @param sequenceId   广告预请求Id
     * @param slot         广告位配置
     * @param adIndex      广告批量拉取时的下标
     * @param isReport     是否需要上报曝光
     */
    public static ABReportData findInterstitialReportData(Object extra, Map<AdPlatform, String> unitIdMap, String expectAdType, String sequenceId, ABAdSlot slot, int adIndex, boolean isReport) {
        // Same search again, but each module also receives the slot. The slot is not checked or
        // read here, so a null slot reaches the module unchanged.
        ABReportData helperInterface;
        List<ReportDataInterface> modules = AbAdConfigManager.getInstance().getModuleReportDataList();
        for (ReportDataInterface iface : modules) {
            // The null start value is overwritten by the map lookup before it is ever used.
            String unitId = null;
            String appId = null;
            AdPlatform platform = iface.getPlatform();
            unitId = unitIdMap.get(platform);
            if (platform == AdPlatform.kGDTPlatform) {
                appId = AbAdConfigManager.getInstance().getGdtId();
            } else if (platform == AdPlatform.kTTPlatform) {
                appId = AbAdConfigManager.getInstance().getTtAppId();
            } else if (platform == AdPlatform.kBDPlatform) {
                appId = AbAdConfigManager.getInstance().getBdAppId();
            } else if (platform == AdPlatform.kKSPlatform) {
                appId = AbAdConfigManager.getInstance().getKsAppId();
            } else if (platform == AdPlatform.kInMobiPlatform) {
                appId = AbAdConfigManager.getInstance().getInmobiAppId();
            }
            // The argument order differs from the other finders: slot comes second, ahead of
            // appId, and expectAdType takes the place of adType.
            helperInterface = iface.getInterstitialReportData(extra, slot, appId, unitId, expectAdType, sequenceId, adIndex, isReport);
            if (helperInterface != null) {
                return helperInterface;
            }
        }
        return null;
    }

    /**
     * 寻找模板信息流广告的上报类
     *
     * @param extra      广告对象
     * @param unitIdMap  广告位ID
     * @param adType     广告类型
     * @param sequenceId 广告预请求Id
     * @param adIndex    广告批量拉取时的下标
     */
    public static ABReportData findNativeExpressReportData(Object extra, Map<AdPlatform, String> unitIdMap, String adType, String sequenceId, int adIndex) {
        // Template feed ads use the same per-module search as native ads, only calling
        // getNativeExpressReportData instead.
        ABReportData helperInterface;
        List<ReportDataInterface> modules = AbAdConfigManager.getInstance().getModuleReportDataList();
        for (ReportDataInterface iface : modules) {
            String appId = null;
            AdPlatform platform = iface.getPlatform();
            String unitId = unitIdMap.get(platform);
            if (platform == AdPlatform.kGDTPlatform) {
                appId = AbAdConfigManager.getInstance().getGdtId();
            } else if (platform == AdPlatform.kTTPlatform) {
                appId = AbAdConfigManager.getInstance().getTtAppId();
            } else if (platform == AdPlatform.kBDPlatform) {
                appId = AbAdConfigManager.getInstance().getBdAppId();
            } else if (platform == AdPlatform.kKSPlatform) {
                appId = AbAdConfigManager.getInstance().getKsAppId();
            } else if (platform == AdPlatform.kInMobiPlatform) {
                appId = AbAdConfigManager.getInstance().getInmobiAppId();
            }
            // As in every finder here, the first module to return non-null wins.
            helperInterface = iface.getNativeExpressReportData(extra, appId, unitId, adType, sequenceId, adIndex);
            if (helperInterface != null) {
                return helperInterface;
            }
        }
        return null;
    }

    /**
     * 寻找开屏广告的上报类
     *
     * @param extra      广告对象
     * @param unitIdMap  广告位ID
     * @param adType     广告类型
     * @param sequenceId 广告预请求Id
     * @param adIndex    广告批量拉取时的下标
     */
    public static ABReportData findSplashReportData(Object extra, Map<AdPlatform, String> unitIdMap, String adType, String sequenceId, int adIndex) {
        // Splash ads use the same search with the same arguments, through getSplashReportData.
        ABReportData helperInterface;
        List<ReportDataInterface> modules = AbAdConfigManager.getInstance().getModuleReportDataList();
        for (ReportDataInterface iface : modules) {
            String appId = null;
            AdPlatform platform = iface.getPlatform();
            String unitId = unitIdMap.get(platform);
            if (platform == AdPlatform.kGDTPlatform) {
                appId = AbAdConfigManager.getInstance().getGdtId();
            } else if (platform == AdPlatform.kTTPlatform) {
                appId = AbAdConfigManager.getInstance().getTtAppId();
            } else if (platform == AdPlatform.kBDPlatform) {
                appId = AbAdConfigManager.getInstance().getBdAppId();
            } else if (platform == AdPlatform.kKSPlatform) {
                appId = AbAdConfigManager.getInstance().getKsAppId();
            } else if (platform == AdPlatform.kInMobiPlatform) {
                appId = AbAdConfigManager.getInstance().getInmobiAppId();
            }
            // A null answer moves the search on to the next registered module.
            helperInterface = iface.getSplashReportData(extra, appId, unitId, adType, sequenceId, adIndex);
            if (helperInterface != null) {
                return helperInterface;
            }
        }
        return null;
    }

    /**
     * 寻找激励视频广告的上报类
     *
     * @param extra      广告对象
     * @param unitIdMap  广告位ID
     * @param adType     广告类型
     * @param sequenceId 广告预请求Id
     * @param adIndex    广告批量拉取时的下标
     */
    public static ABReportData findRewardVideoReportData(Object extra, Map<AdPlatform, String> unitIdMap, String adType, String sequenceId, int adIndex) {
        // Rewarded video ads use the same search with the same arguments, through
        // getRewardVideoReportData.
        ABReportData helperInterface;
        List<ReportDataInterface> modules = AbAdConfigManager.getInstance().getModuleReportDataList();
        for (ReportDataInterface iface : modules) {
            String appId = null;
            AdPlatform platform = iface.getPlatform();
            String unitId = unitIdMap.get(platform);
            if (platform == AdPlatform.kGDTPlatform) {
                appId = AbAdConfigManager.getInstance().getGdtId();
            } else if (platform == AdPlatform.kTTPlatform) {
                appId = AbAdConfigManager.getInstance().getTtAppId();
            } else if (platform == AdPlatform.kBDPlatform) {
                appId = AbAdConfigManager.getInstance().getBdAppId();
            } else if (platform == AdPlatform.kKSPlatform) {
                appId = AbAdConfigManager.getInstance().getKsAppId();
            } else if (platform == AdPlatform.kInMobiPlatform) {
                appId = AbAdConfigManager.getInstance().getInmobiAppId();
            }
            // The first non-null answer ends the search; if no module answers, the method falls
            // through to return null.
            helperInterface = iface.getRewardVideoReportData(extra, appId, unitId, adType, sequenceId, adIndex);
            if (helperInterface != null) {
                return helperInterface;
            }
        }
        return null;
    }

    /**
     * 寻找全屏视频广告的上报类
     *
     * @param extra      广告对象
     * @param unitIdMap  广告位ID
     * @param adType     广告类型
     * @param sequenceId 广告预请求Id
     * @param adIndex    广告批量拉取时的下标
     */
    public static ABReportData findFullscreenVideoReportData(Object extra, Map<AdPlatform, String> unitIdMap, String adType, String sequenceId, int adIndex) {
        // Fullscreen video ads use the same search with the same arguments, through
        // getFullscreenVideoReportData.
        ABReportData helperInterface;
        List<ReportDataInterface> modules = AbAdConfigManager.getInstance().getModuleReportDataList();
        for (ReportDataInterface iface : modules) {
            String appId = null;
            AdPlatform platform = iface.getPlatform();
            String unitId = unitIdMap.get(platform);
            if (platform == AdPlatform.kGDTPlatform) {
                appId = AbAdConfigManager.getInstance().getGdtId();
            } else if (platform == AdPlatform.kTTPlatform) {
                appId = AbAdConfigManager.getInstance().getTtAppId();
            } else if (platform == AdPlatform.kBDPlatform) {
                appId = AbAdConfigManager.getInstance().getBdAppId();
            } else if (platform == AdPlatform.kKSPlatform) {
                appId = AbAdConfigManager.getInstance().getKsAppId();
            } else if (platform == AdPlatform.kInMobiPlatform) {
                appId = AbAdConfigManager.getInstance().getInmobiAppId();
            }
            // The first non-null answer from a module is returned unchanged.
            helperInterface = iface.getFullscreenVideoReportData(extra, appId, unitId, adType, sequenceId, adIndex);
            if (helperInterface != null) {
                return helperInterface;
            }
        }
        return null;
    }

    /**
     * 寻找视频模版信息流广告的上报类
     *
     * @param extra      广告对象
     * @param unitIdMap  广告位ID
     * @param adType     广告类型
     * @param sequenceId 广告预请求Id
     * @param adIndex    广告批量拉取时的下标
     */
    public static ABReportData findDrawExpressReportData(Object extra, Map<AdPlatform, String> unitIdMap, String adType, String sequenceId, int adIndex) {
        // Draw-style template video feed ads use the same search with the same arguments, through
        // getDrawExpressReportData.
        ABReportData helperInterface;
        List<ReportDataInterface> modules = AbAdConfigManager.getInstance().getModuleReportDataList();
        for (ReportDataInterface iface : modules) {
            String appId = null;
            AdPlatform platform = iface.getPlatform();
            String unitId = unitIdMap.get(platform);
            if (platform == AdPlatform.kGDTPlatform) {
                appId = AbAdConfigManager.getInstance().getGdtId();
            } else if (platform == AdPlatform.kTTPlatform) {
                appId = AbAdConfigManager.getInstance().getTtAppId();
            } else if (platform == AdPlatform.kBDPlatform) {
                appId = AbAdConfigManager.getInstance().getBdAppId();
            } else if (platform == AdPlatform.kKSPlatform) {
                appId = AbAdConfigManager.getInstance().getKsAppId();
            } else if (platform == AdPlatform.kInMobiPlatform) {
                appId = AbAdConfigManager.getInstance().getInmobiAppId();
            }
            // As in the other finders, an empty module list skips the loop entirely and the method
            // returns null.
            helperInterface = iface.getDrawExpressReportData(extra, appId, unitId, adType, sequenceId, adIndex);
            if (helperInterface != null) {
                return helperInterface;
            }
        }
        return null;
    }
}
