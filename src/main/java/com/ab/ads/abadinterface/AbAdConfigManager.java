/*
 * Holds the app-wide ad configuration in one lazily created instance: per-platform app ids and
 * need flags, the enabled platform set built from those ids, platform ordering lists, and a cache
 * of ad beans. Setters load the ids and the context first. buildPlatform turns the non-empty ids
 * into platformSet and unionAppIdMap, and getListByAdIdx and getListByAdPlacementId filter the
 * stored ordering lists against that set. initModule creates module initializers by reflection and
 * gives each the preInitBean, the context, a handler and its app id. The ad cache is written to
 * preferences as JSON on each put and each actual delete, and initCacheAd reloads it.
 */
package com.ab.ads.abadinterface;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import codec.PrefsConstants;

import com.ab.ads.AdModuleInitializer;
import com.ab.ads.abadimpl.ModuleHandlerImpl;
import com.ab.ads.abadinterface.entity.ABAdInfo;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.adapter.AdAdapterUtils;
import com.ab.ads.download.DeviceInfo;
import com.ab.ads.download.TaskExecutor;
import com.ab.ads.entity.ABAdCacheBean;
import com.ab.ads.entity.AdExtra;
import com.ab.ads.entity.PreInitBean;
import com.bellalor.commonlib.utils.LogUtils;
import com.bellalor.commonlib.utils.PrefsUtils;
import com.bellalor.commonlib.utils.StringConfig;
import com.bellalor.commonlib.utils.StringUtils;
import com.google.gson.ab.Gson;
import com.google.gson.ab.reflect.TypeToken;
import com.tencent.smtt.sdk.QbSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AbAdConfigManager {
    private static final String TAG = PrefsConstants.getString(new byte[]{}, "");
    private String abAppid;
    private String adMarkUrl;
    private String bdAppId;
    private String gdtId;
    private boolean hasQbSdk;
    private String inmobiAppId;
    private boolean isNeedBD;
    private boolean isNeedGDT;
    private boolean isNeedInMobi;
    private boolean isNeedKS;
    private boolean isNeedTT;
    private String ksAppId;
    private Context mContext;
    private String mUserAgent;
    private PreInitBean preInitBean;
    private String ttAppId;
    private String ttAppName;
    private Boolean useHttps;
    private static AbAdConfigManager mInstance = null;
    private boolean isQBSInit = false;
    /**
     * Outer key is the slot id and inner key the ad unique id; the whole nested map is what gets
     * serialized to and from preferences.
     */
    private Map<String, Map<String, ABAdCacheBean>> adCacheMap = new ConcurrentHashMap();
    /**
     * Maps an ad index to a list of AdPlatform ordinals in priority order; updateSortList replaces
     * it as a whole.
     */
    private Map<Integer, List<Integer>> sortMap = new ConcurrentHashMap();
    /**
     * Same shape as sortMap but keyed by placement id; read by getListByAdPlacementId.
     */
    private Map<String, List<Integer>> mFrequencySortMap = new ConcurrentHashMap();
    private Map methodMap = new ConcurrentHashMap();
    private Map placementSortMap = new ConcurrentHashMap();
    private Map placementFakerMap = new ConcurrentHashMap();
    /**
     * Rebuilt by buildPlatform and trimmed by removePlatform; the two getListBy methods use it to
     * drop ordinals of platforms that are not enabled.
     */
    private Set<AdPlatform> platformSet = new HashSet();
    /**
     * Keyed by AdPlatform ordinal; buildPlatform adds an entry only for a platform whose id is
     * non-null and non-empty.
     */
    private Map<Integer, String> unionAppIdMap = new HashMap();
    /**
     * Returned by reference from its getter, so callers add entries to this list directly.
     */
    private List<ReportDataInterface> moduleReportDataList = new ArrayList();
    private List<AdapterMakerInterface> mAdapterMakerInterfaceList = new ArrayList();

    /**
     * Probes for a class by name. If it loads, initQbSdk runs and hasQbSdk becomes true. Any
     * exception, whether from the lookup or from initQbSdk itself, leaves hasQbSdk false.
     */
    private void getQbSdkClass(Context context, ABAdInfo aBAdInfo) {
        try {
            Class.forName(PrefsConstants.getString(new byte[]{}, ""));
            initQbSdk(context, aBAdInfo);
            this.hasQbSdk = true;
            LogUtils.error(PrefsConstants.getString(new byte[]{}, ""), PrefsConstants.getString(new byte[]{}, ""), false);
        } catch (Exception unused) {
            this.hasQbSdk = false;
            LogUtils.error(PrefsConstants.getString(new byte[]{}, ""), PrefsConstants.getString(new byte[]{}, ""), false);
        }
    }

    /**
     * Applies two boolean settings through QbSdk.initTbsSettings before the environment is set up.
     * isQBSInit only changes when onViewInitFinished fires, so it reads false until then.
     */
    private void initQbSdk(final Context context, ABAdInfo aBAdInfo) {
        HashMap hashMap = new HashMap();
        hashMap.put(PrefsConstants.getString(new byte[]{}, ""), true);
        hashMap.put(PrefsConstants.getString(new byte[]{}, ""), true);
        QbSdk.initTbsSettings(hashMap);
        final QbSdk.PreInitCallback preInitCallback = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean z) {
                String string = PrefsConstants.getString(new byte[]{}, "");
                Log.d(string + z, "");
                AbAdConfigManager.this.isQBSInit = z;
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        // In async mode setup runs on TaskExecutor and this method returns before the callback can
        // run; otherwise initX5Environment runs on the calling thread.
        if (aBAdInfo.isAsyncInitQBS()) {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    QbSdk.initX5Environment(context, preInitCallback);
                }
            });
        } else {
            QbSdk.initX5Environment(context, preInitCallback);
        }
    }

    private AbAdConfigManager() {
    }

    /**
     * Creates the instance on first call; the class lock is taken only while mInstance is still
     * null.
     */
    public static AbAdConfigManager getInstance() {
        if (mInstance == null) {
            synchronized (AbAdConfigManager.class) {
                if (mInstance == null) {
                    mInstance = new AbAdConfigManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Call after the id setters, because ids set later only take effect on the next call.
     * kABPlatform is always present. For example, with gdtId "x" and every other id null, the set
     * becomes {kABPlatform, kGDTPlatform} and unionAppIdMap gains the gdtId under kGDTPlatform's
     * ordinal.
     */
    public void buildPlatform() {
        this.platformSet = new HashSet();
        this.platformSet.add(AdPlatform.kABPlatform);
        String gdtIdValue = this.gdtId;
        if (gdtIdValue != null && !gdtIdValue.isEmpty()) {
            this.platformSet.add(AdPlatform.kGDTPlatform);
            this.unionAppIdMap.put(Integer.valueOf(AdPlatform.kGDTPlatform.ordinal()), this.gdtId);
        }
        String ttAppIdValue = this.ttAppId;
        if (ttAppIdValue != null && !ttAppIdValue.isEmpty()) {
            this.platformSet.add(AdPlatform.kTTPlatform);
            this.unionAppIdMap.put(Integer.valueOf(AdPlatform.kTTPlatform.ordinal()), this.ttAppId);
        }
        String bdAppIdValue = this.bdAppId;
        if (bdAppIdValue != null && !bdAppIdValue.isEmpty()) {
            this.platformSet.add(AdPlatform.kBDPlatform);
            this.unionAppIdMap.put(Integer.valueOf(AdPlatform.kBDPlatform.ordinal()), this.bdAppId);
        }
        String inmobiAppIdValue = this.inmobiAppId;
        if (inmobiAppIdValue != null && !inmobiAppIdValue.isEmpty()) {
            this.platformSet.add(AdPlatform.kInMobiPlatform);
            this.unionAppIdMap.put(Integer.valueOf(AdPlatform.kInMobiPlatform.ordinal()), this.inmobiAppId);
        }
        String ksAppIdValue = this.ksAppId;
        // The last id check returns early when empty instead of wrapping the add; the effect
        // matches the checks above.
        if (ksAppIdValue == null || ksAppIdValue.isEmpty()) {
            return;
        }
        this.platformSet.add(AdPlatform.kKSPlatform);
        this.unionAppIdMap.put(Integer.valueOf(AdPlatform.kKSPlatform.ordinal()), this.ksAppId);
    }

    /**
     * Does nothing for an empty id, an unknown slot or an absent unique id. Only a removal that
     * succeeds rewrites the full cache JSON.
     */
    public void deleteCacheAd(String slotId, String adUniqueId) {
        if (TextUtils.isEmpty(slotId) || TextUtils.isEmpty(adUniqueId)) {
            return;
        }
        Map<String, ABAdCacheBean> map = this.adCacheMap.get(slotId);
        if (map == null || map.remove(adUniqueId) == null) {
            return;
        }
        PrefsUtils.putString(StringConfig.Keys.keyAdCache, new Gson().toJson(this.adCacheMap));
        LogUtils.errorCaller(PrefsConstants.getString(new byte[]{}, "") + adUniqueId, true);
    }

    public String getAbAppid() {
        return this.abAppid;
    }

    public String getAdMarkUrl() {
        return this.adMarkUrl;
    }

    public List<AdapterMakerInterface> getAdapterMakerInterfaceList() {
        return this.mAdapterMakerInterfaceList;
    }

    public String getBdAppId() {
        return this.bdAppId;
    }

    /**
     * Scans the slot's entries in map iteration order and skips beans already marked in use. It
     * marks the first bean that has not expired as in use and returns it, so a repeat call won't
     * hand out the same bean. A bean whose expiryTime equals the current millis still counts as
     * valid. Removing expired beans here is not written to preferences; the stored JSON keeps them
     * until the next put or delete.
     */
    public ABAdCacheBean getCacheBean(String slotId) {
        if (TextUtils.isEmpty(slotId)) {
            return null;
        }
        Map<String, ABAdCacheBean> map = this.adCacheMap.get(slotId);
        if (map == null) {
            return null;
        }
        Iterator<Map.Entry<String, ABAdCacheBean>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, ABAdCacheBean> next = it.next();
            ABAdCacheBean value = next.getValue();
            String key = next.getKey();
            if (value.isUsing()) {
                continue;
            }
            long expiryTime = value.getExpiryTime();
            if (System.currentTimeMillis() <= expiryTime) {
                value.setUsing(true);
                return value;
            }
            // Expired entries are dropped while searching.
            it.remove();
        }
        return null;
    }

    public String getGdtId() {
        return this.gdtId;
    }

    public String getInmobiAppId() {
        return this.inmobiAppId;
    }

    public String getKsAppId() {
        return this.ksAppId;
    }

    /**
     * Returns a fresh copy of the stored list, or an empty list for an unknown index. The backward
     * pass calls remove(Object) with the Integer, so the first equal value is dropped. For
     * example, [3,1,3] with only ordinal 1 enabled: index 2 removes a 3 giving [1,3], index 1
     * removes the other 3 giving [1], and index 0 keeps 1.
     */
    public List<Integer> getListByAdIdx(int adIdx) {
        List<Integer> list = this.sortMap.get(Integer.valueOf(adIdx));
        if (list == null) {
            return new ArrayList();
        }
        List<Integer> arrayList = new ArrayList<>(list);
        if (this.platformSet != null) {
            // Keep only the platforms that are currently enabled.
            for (int size = arrayList.size(); size > 0; size--) {
                Integer num = arrayList.get(size - 1);
                Iterator<AdPlatform> it = this.platformSet.iterator();
                boolean enabled = false;
                while (true) {
                    if (it.hasNext()) {
                        if (it.next().ordinal() == num.intValue()) {
                            enabled = true;
                            break;
                        }
                    } else {
                        break;
                    }
                }
                if (!enabled) {
                    arrayList.remove(num);
                }
            }
        }
        return arrayList;
    }

    /**
     * Null, empty and unknown placement ids all give an empty list. Otherwise the copy is filtered
     * exactly as in getListByAdIdx.
     */
    public List<Integer> getListByAdPlacementId(String adPlacementId) {
        List<Integer> list;
        if (this.mFrequencySortMap == null) {
            return new ArrayList();
        }
        LogUtils.errorCaller(PrefsConstants.getString(new byte[]{}, "") + adPlacementId, true);
        if (StringUtils.isNullOrEmpty(adPlacementId) || (list = this.mFrequencySortMap.get(adPlacementId)) == null) {
            return new ArrayList();
        }
        ArrayList<Integer> arrayList = new ArrayList(list);
        if (this.platformSet != null) {
            // Keep only the platforms that are currently enabled.
            for (int size = arrayList.size(); size > 0; size--) {
                Integer num = arrayList.get(size - 1);
                Iterator<AdPlatform> it = this.platformSet.iterator();
                boolean enabled = false;
                while (true) {
                    if (it.hasNext()) {
                        if (it.next().ordinal() == num.intValue()) {
                            enabled = true;
                            break;
                        }
                    } else {
                        break;
                    }
                }
                if (!enabled) {
                    arrayList.remove(num);
                }
            }
        }
        return arrayList;
    }

    public Map getMethodMap() {
        return this.methodMap;
    }

    public List<ReportDataInterface> getModuleReportDataList() {
        return this.moduleReportDataList;
    }

    public Map getPlacementSortMap() {
        return this.placementSortMap;
    }

    public PreInitBean getPreInitBean() {
        return this.preInitBean;
    }

    public String getTtAppId() {
        return this.ttAppId;
    }

    public String getTtAppName() {
        return this.ttAppName;
    }

    public Map<Integer, String> getUnionAppIdMap() {
        return this.unionAppIdMap;
    }

    public Boolean getUseHttps() {
        return this.useHttps;
    }

    public String getUserAgent() {
        return this.mUserAgent;
    }

    /**
     * A missing or empty stored string leaves the cache unchanged. On a parse failure the error is
     * logged and the in-memory cache stays as it was.
     */
    public void initCacheAd() {
        String cacheJson = PrefsUtils.getStringWithDefault(StringConfig.Keys.keyAdCache, "");
        if (TextUtils.isEmpty(cacheJson)) {
            return;
        }
        try {
            Map map = (Map) new Gson().fromJson(cacheJson, new TypeToken<Map<String, Map<String, ABAdCacheBean>>>() {
            }.getType());
            if (map == null) {
                return;
            }
            // Clears each stored in-use mark, so every persisted bean can be handed out again by
            // getCacheBean.
            Iterator it = map.values().iterator();
            while (it.hasNext()) {
                Iterator it2 = ((Map) it.next()).values().iterator();
                while (it2.hasNext()) {
                    ((ABAdCacheBean) it2.next()).setUsing(false);
                }
            }
            // putAll merges by slot, so a stored slot replaces an in-memory slot with the same key
            // rather than being combined with it.
            this.adCacheMap.putAll(map);
        } catch (Exception e) {
            LogUtils.errorCaller(Log.getStackTraceString(e), true);
        }
    }

    /**
     * Call after setContext, setPreInitBean and the id setters, since each module receives their
     * current values. All seven names are tried in order and share one ModuleHandlerImpl. A class
     * that can't be found or instantiated is printed and skipped, but a runtime exception from
     * preInit or init escapes and stops the loop.
     */
    public void initModule() {
        ModuleHandlerImpl adModuleHandler = new ModuleHandlerImpl();
        String[] moduleClassNames = {PrefsConstants.getString(new byte[]{}, ""), PrefsConstants.getString(new byte[]{}, ""), PrefsConstants.getString(new byte[]{}, ""), PrefsConstants.getString(new byte[]{}, ""), PrefsConstants.getString(new byte[]{}, ""), PrefsConstants.getString(new byte[]{}, ""), PrefsConstants.getString(new byte[]{}, "")};
        for (int i = 0; i < 7; i++) {
            String moduleClassName = moduleClassNames[i];
            try {
                Object newInstance = Class.forName(moduleClassName).newInstance();
                if (newInstance instanceof AdModuleInitializer) {
                    // Pick the app id that matches the module's class name.
                    String moduleAppId = "";
                    if (moduleClassName.toLowerCase().contains(PrefsConstants.getString(new byte[]{}, ""))) {
                        moduleAppId = this.gdtId;
                    } else if (moduleClassName.toLowerCase().contains(PrefsConstants.getString(new byte[]{}, ""))) {
                        moduleAppId = this.ttAppId;
                    } else if (moduleClassName.toLowerCase().contains(PrefsConstants.getString(new byte[]{}, ""))) {
                        moduleAppId = this.bdAppId;
                    } else if (moduleClassName.toLowerCase().contains(PrefsConstants.getString(new byte[]{}, ""))) {
                        moduleAppId = this.ksAppId;
                    } else if (moduleClassName.toLowerCase().contains(PrefsConstants.getString(new byte[]{}, ""))) {
                        moduleAppId = this.inmobiAppId;
                    } else if (!moduleClassName.toLowerCase().contains(PrefsConstants.getString(new byte[]{}, ""))) {
                        if (moduleClassName.toLowerCase().contains(PrefsConstants.getString(new byte[]{80, 6, 80, 69, 12, 83, 89, 22}, ""))) {
                            moduleAppId = this.abAppid;
                        }
                    }
                    ((AdModuleInitializer) newInstance).preInit(this.preInitBean);
                    ((AdModuleInitializer) newInstance).init(this.mContext, adModuleHandler, moduleAppId);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e2) {
                e2.printStackTrace();
            } catch (InstantiationException e3) {
                e3.printStackTrace();
            }
        }
    }

    public void initOtherSdk(ABAdInfo aBAdInfo) {
        // Depends on mContext, so setContext must have been called first.
        getQbSdkClass(this.mContext, aBAdInfo);
    }

    public void initUserAgent() {
        this.mUserAgent = DeviceInfo.getExtraValue();
    }

    public boolean isHasQbSdk() {
        return this.hasQbSdk;
    }

    public boolean isNeedBD() {
        return this.isNeedBD;
    }

    public boolean isNeedGDT() {
        return this.isNeedGDT;
    }

    public boolean isNeedInMobi() {
        return this.isNeedInMobi;
    }

    public boolean isNeedKS() {
        return this.isNeedKS;
    }

    public boolean isNeedTT() {
        return this.isNeedTT;
    }

    /**
     * Reflects the last buildPlatform call minus any later removePlatform calls.
     */
    public boolean isPlatformContain(AdPlatform adPlatform) {
        return this.platformSet.contains(adPlatform);
    }

    public boolean isQBSInit() {
        return this.isQBSInit;
    }

    /**
     * slotId must be non-null, because the ConcurrentHashMap lookup throws NullPointerException on
     * a null key. The slot's inner map is created on first use. If the unique id is already
     * present, the existing bean is kept and nothing is written. Otherwise adExtra is attached,
     * the bean is stored and the whole cache is persisted.
     */
    public void putCacheAd(String slotId, String adUniqueId, ABAdCacheBean aBAdCacheBean, AdExtra adExtra) {
        Map<String, ABAdCacheBean> map = this.adCacheMap.get(slotId);
        if (map == null) {
            map = new HashMap<>();
            this.adCacheMap.put(slotId, map);
        }
        if (map.get(adUniqueId) != null) {
            return;
        }
        aBAdCacheBean.setAdExtra(adExtra);
        map.put(adUniqueId, aBAdCacheBean);
        PrefsUtils.putString(StringConfig.Keys.keyAdCache, new Gson().toJson(this.adCacheMap));
        LogUtils.errorCaller(PrefsConstants.getString(new byte[]{}, "") + adUniqueId, true);
    }

    /**
     * Only platformSet changes; the platform's id stays in unionAppIdMap, and the next
     * buildPlatform adds the platform back if its id is still set.
     */
    public void removePlatform(AdPlatform adPlatform) {
        LogUtils.errorCaller(PrefsConstants.getString(new byte[]{}, "") + adPlatform.name() + PrefsConstants.getString(new byte[]{}, "") + adPlatform.ordinal(), true);
        this.platformSet.remove(adPlatform);
    }

    public void setAbAppid(String abAppid) {
        this.abAppid = abAppid;
    }

    public void setAdMarkUrl(String adMarkUrl) {
        this.adMarkUrl = adMarkUrl;
        // Also hands the URL to AdAdapterUtils, so adapters read the same value.
        AdAdapterUtils.setAdMarkUrl(adMarkUrl);
    }

    public void setBdAppId(String bdAppId) {
        this.bdAppId = bdAppId;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public void setGdtId(String gdtId) {
        this.gdtId = gdtId;
    }

    public void setHasQbSdk(boolean hasQbSdk) {
        this.hasQbSdk = hasQbSdk;
    }

    public void setInmobiAppId(String inmobiAppId) {
        this.inmobiAppId = inmobiAppId;
    }

    public void setKsAppId(String ksAppId) {
        this.ksAppId = ksAppId;
    }

    public void setNeedBD(boolean needBD) {
        this.isNeedBD = needBD;
    }

    public void setNeedGDT(boolean needGDT) {
        this.isNeedGDT = needGDT;
    }

    public void setNeedInMobi(boolean needInMobi) {
        this.isNeedInMobi = needInMobi;
    }

    public void setNeedKS(boolean needKS) {
        this.isNeedKS = needKS;
    }

    public void setNeedTT(boolean needTT) {
        this.isNeedTT = needTT;
    }

    /**
     * A non-null map replaces the stored reference; null clears the current map instead. The three
     * update methods below follow the same rule.
     */
    public void setPlacementSortMap(Map map) {
        if (map != null) {
            this.placementSortMap = map;
        } else {
            this.placementSortMap.clear();
        }
    }

    public void setPreInitBean(PreInitBean preInitBean) {
        this.preInitBean = preInitBean;
    }

    public void setQBSInit(boolean qbsInit) {
        this.isQBSInit = qbsInit;
    }

    public void setTtAppId(String ttAppId) {
        this.ttAppId = ttAppId;
    }

    public void setTtAppName(String ttAppName) {
        this.ttAppName = ttAppName;
    }

    public void setUseHttps(Boolean useHttps) {
        this.useHttps = useHttps;
    }

    public void setUserAgent(String userAgent) {
        this.mUserAgent = userAgent;
    }

    /**
     * Feeds getListByAdPlacementId.
     */
    public void updateFrequencySortList(Map<String, List<Integer>> map) {
        if (map != null) {
            this.mFrequencySortMap = map;
        } else {
            this.mFrequencySortMap.clear();
        }
    }

    public void updateMethodMap(Map map) {
        if (map != null) {
            this.methodMap = map;
        } else {
            this.methodMap.clear();
        }
    }

    /**
     * Feeds getListByAdIdx.
     */
    public void updateSortList(Map<Integer, List<Integer>> map) {
        if (map != null) {
            this.sortMap = map;
        } else {
            this.sortMap.clear();
        }
    }
}
