/*
 * Acts as the handler that adapter modules call into. Most methods forward to the
 * AbAdConfigManager or ABAdSDKManager singletons to read settings, user data or cached ads. Each
 * platform's need flag is kept in a local field and also pushed to AbAdConfigManager when set,
 * while the isNeed getters read only the local copy. Adapter versions are looked up lazily from
 * the registered adapter makers, so registerAdapterMaker has to run for a platform before its
 * version getter can return anything.
 */
package com.ab.ads.abadimpl;

import util.PrefsConstants;

import com.ab.ads.abadinterface.ABAdSDKManager;
import com.ab.ads.abadinterface.AbAdConfigManager;
import com.ab.ads.abadinterface.AdapterMakerInterface;
import com.ab.ads.abadinterface.ModuleHandler;
import com.ab.ads.abadinterface.ReportDataInterface;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.abadinterface.listener.adlistener.ABShareListener;
import com.ab.ads.abadinterface.listener.adlistener.ABSplashResoureListener;
import com.ab.ads.adapter.AdReporter;
import com.ab.ads.adapter.AdReporterImpl;
import com.ab.ads.enums.AdPlatformType;
import com.ab.ads.entity.ABAdCacheBean;
import com.ab.ads.entity.AdExtra;
import com.ab.ads.entity.PreInitBean;
import com.bellalor.commonlib.utils.Logger;
import com.bellalor.commonlib.utils.StringUtils;

import java.util.List;
import java.util.Map;

public class ModuleHandlerImpl implements ModuleHandler {
    /**
     * Local copies of the flags set through the setIsNeed methods. They start false and change
     * only through those setters, never by reading back from AbAdConfigManager.
     */
    private boolean needGDT;
    private boolean needTT;
    private boolean needBD;
    private boolean needKS;
    /**
     * Cached adapter versions. Each one stays null until its getter finds a matching adapter
     * maker, and the getter scans again on every call while the value is still null or empty.
     */
    private String ttVersion;
    private String gdtVersion;
    private String bdVersion;
    private String ksVersion;

    public ModuleHandlerImpl() {
    }

    @Override
    public void deleteCacheAd(String slotId, String adUniqueId) {
        AbAdConfigManager.getInstance().deleteCacheAd(slotId, adUniqueId);
    }

    /**
     * Scans every registered adapter maker without stopping early, so the version of the last BD
     * maker in the list wins. If no maker matches, the field stays null, null is returned, and the
     * next call scans again.
     */
    @Override
    public String getBDVersion() {
        if (StringUtils.isNullOrEmpty(bdVersion)) {
            List<AdapterMakerInterface> adapterMakerInterfaces = AbAdConfigManager.getInstance().getAdapterMakerInterfaceList();
            for (AdapterMakerInterface adapterMakerInterface : adapterMakerInterfaces) {
                if (adapterMakerInterface.getPlatform() == AdPlatformType.BD) {
                    bdVersion = adapterMakerInterface.getVersion();
                }
            }
        }
        return bdVersion;
    }

    @Override
    public ABAdCacheBean getCacheBean(String slotId) {
        return AbAdConfigManager.getInstance().getCacheBean(slotId);
    }

    /**
     * Same lazy lookup as getBDVersion, matching AdPlatformType.GDT.
     */
    @Override
    public String getGDTVersion() {
        if (StringUtils.isNullOrEmpty(gdtVersion)) {
            List<AdapterMakerInterface> adapterMakerInterfaces = AbAdConfigManager.getInstance().getAdapterMakerInterfaceList();
            for (AdapterMakerInterface adapterMakerInterface : adapterMakerInterfaces) {
                if (adapterMakerInterface.getPlatform() == AdPlatformType.GDT) {
                    gdtVersion = adapterMakerInterface.getVersion();
                }
            }
        }
        return gdtVersion;
    }

    @Override
    public int getGender() {
        return ABAdSDKManager.getInstance().getGender();
    }

    /**
     * The log line runs before the lookup, so on a first call it logs the cached value as null.
     * The lookup itself mirrors getBDVersion for AdPlatformType.KS.
     */
    @Override
    public String getKSVersion() {
        Logger.errorCaller(PrefsConstants.read(new byte[]{},"") + ksVersion, true);
        if (StringUtils.isNullOrEmpty(ksVersion)) {
            List<AdapterMakerInterface> adapterMakerInterfaces = AbAdConfigManager.getInstance().getAdapterMakerInterfaceList();
            for (AdapterMakerInterface adapterMakerInterface : adapterMakerInterfaces) {
                if (adapterMakerInterface.getPlatform() == AdPlatformType.KS) {
                    ksVersion = adapterMakerInterface.getVersion();
                }
            }
        }
        return ksVersion;
    }

    @Override
    public List<String> getKeywords() {
        return ABAdSDKManager.getInstance().getKeywords();
    }

    @Override
    public ABSplashResoureListener getListener() {
        return ABAdSDKManager.getInstance().getListener();
    }

    @Override
    public String getMobileMD5() {
        return ABAdSDKManager.getInstance().getMobileMD5();
    }

    @Override
    public String getOAID() {
        return ABAdSDKManager.getInstance().getOAID();
    }

    @Override
    public PreInitBean getPreInitBean() {
        return AbAdConfigManager.getInstance().getPreInitBean();
    }

    @Override
    public Map<String, Map<String, String>> getQRCodeMap() {
        return ABAdSDKManager.getInstance().getQRCodeMap();
    }

    /**
     * Builds a new AdReporterImpl on each call, so separate callers never share a reporter
     * instance.
     */
    @Override
    public AdReporter getReportHelper() {
        return new AdReporterImpl();
    }

    @Override
    public ABShareListener getShareListener() {
        return ABAdSDKManager.getInstance().getShareListener();
    }

    @Override
    public String getTTName() {
        return AbAdConfigManager.getInstance().getTtAppName();
    }

    /**
     * Same lazy lookup as getBDVersion, matching AdPlatformType.TT.
     */
    @Override
    public String getTTVersion() {
        if (StringUtils.isNullOrEmpty(ttVersion)) {
            List<AdapterMakerInterface> adapterMakerInterfaces = AbAdConfigManager.getInstance().getAdapterMakerInterfaceList();
            for (AdapterMakerInterface adapterMakerInterface : adapterMakerInterfaces) {
                if (adapterMakerInterface.getPlatform() == AdPlatformType.TT) {
                    ttVersion = adapterMakerInterface.getVersion();
                }
            }
        }
        return ttVersion;
    }

    @Override
    public String getTestID() {
        return ABAdSDKManager.getInstance().getTestID();
    }

    /**
     * A missing user agent is turned into an empty string, so this method never returns null.
     */
    @Override
    public String getUserAgent() {
        String userAgent = AbAdConfigManager.getInstance().getUserAgent();
        if (userAgent == null) {
            userAgent = "";
        }
        return userAgent;
    }

    @Override
    public String getUserId() {
        return ABAdSDKManager.getInstance().getUserId();
    }

    @Override
    public int getYob() {
        return ABAdSDKManager.getInstance().getYob();
    }

    @Override
    public boolean isHasQbSdk() {
        return AbAdConfigManager.getInstance().isHasQbSdk();
    }

    @Override
    public boolean isNeedBD() {
        return needBD;
    }

    @Override
    public boolean isNeedGDT() {
        return needGDT;
    }

    /**
     * Logs the flag and then returns the local field; the value stored in AbAdConfigManager is not
     * read here.
     */
    @Override
    public boolean isNeedKS() {
        Logger.errorCaller(PrefsConstants.read(new byte[]{},"") + needKS, true);
        return needKS;
    }

    @Override
    public boolean isNeedTT() {
        return needTT;
    }

    @Override
    public boolean isQBSInit() {
        return AbAdConfigManager.getInstance().isQBSInit();
    }

    @Override
    public void putCacheAd(String slotId, String adUniqueId, ABAdCacheBean abAdCacheBean, AdExtra adExtra) {
        AbAdConfigManager.getInstance().putCacheAd(slotId, adUniqueId, abAdCacheBean, adExtra);
    }

    /**
     * Appends to the list returned by AbAdConfigManager. The contains check, which relies on the
     * maker's equals, keeps a maker that is registered twice from appearing twice, so the version
     * scans see it once.
     */
    @Override
    public void registerAdapterMaker(AdapterMakerInterface iface) {
        List<AdapterMakerInterface> adapterMakerInterfaces = AbAdConfigManager.getInstance().getAdapterMakerInterfaceList();
        if (!adapterMakerInterfaces.contains(iface)) {
            adapterMakerInterfaces.add(iface);
        }
    }

    /**
     * Same duplicate guard as registerAdapterMaker, applied to the report modules that
     * ReportDataFinder iterates over.
     */
    @Override
    public void registerReportHandler(ReportDataInterface iface) {
        List<ReportDataInterface> modules = AbAdConfigManager.getInstance().getModuleReportDataList();
        if (!modules.contains(iface)) {
            modules.add(iface);
        }
    }

    @Override
    public void removePlatform(AdPlatform platform) {
        AbAdConfigManager.getInstance().removePlatform(platform);
    }

    /**
     * Updates the local field first and then the config manager, so isNeedBD and AbAdConfigManager
     * agree once the call returns. The GDT, KS and TT setters follow the same order.
     */
    @Override
    public void setIsNeedBD(boolean needBD) {
        this.needBD = needBD;
        AbAdConfigManager.getInstance().setNeedBD(needBD);
    }

    @Override
    public void setIsNeedGDT(boolean needGDT) {
        this.needGDT = needGDT;
        AbAdConfigManager.getInstance().setNeedGDT(needGDT);
    }

    /**
     * The InMobi flag has no local field; it is only passed to AbAdConfigManager, and no isNeed
     * getter for it is shown here.
     */
    @Override
    public void setIsNeedInMobi(boolean needInMobi) {
        AbAdConfigManager.getInstance().setNeedInMobi(needInMobi);
    }

    @Override
    public void setIsNeedKS(boolean needKS) {
        this.needKS = needKS;
        AbAdConfigManager.getInstance().setNeedKS(needKS);
    }

    @Override
    public void setIsNeedTT(boolean needTT) {
        this.needTT = needTT;
        AbAdConfigManager.getInstance().setNeedTT(needTT);
    }

    @Override
    public Boolean useHttps() {
        return AbAdConfigManager.getInstance().getUseHttps();
    }

}
