/*
 * Builds one REQUEST-type ABAdStateReport for each kind of ad (banner, full-screen video,
 * interstitial, native, native express, reward video and splash) and passes it to the report
 * helper held by BellalorGlobals. Each static method runs the same steps: copy the request id and
 * placement id, mark the report as a request, encode the ad's source platform as its enum ordinal,
 * add the union placement id and creative id when they apply, then look up the union app id in
 * AbAdConfigManager for the four platforms it knows. No state is kept between calls, and a fresh
 * report object is built on every call. The reward video method also copies the ad's reward info.
 */
package com.ab.ads.report;

import com.ab.ads.abadinterface.ABBannerAd;
import com.ab.ads.abadinterface.ABFullScreenVideoAd;
import com.ab.ads.abadinterface.ABInterstitialAd;
import com.ab.ads.abadinterface.ABNativeAd;
import com.ab.ads.abadinterface.ABNativeExpressAd;
import com.ab.ads.abadinterface.ABRewardVideoAd;
import com.ab.ads.abadinterface.ABSplashAd;
import com.ab.ads.abadinterface.AbAdConfigManager;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.bellalor.BellalorGlobals;
import com.ab.ads.entity.ABAdReportType;
import com.ab.ads.entity.ABAdStateReport;
import com.ab.ads.entity.AdExtra;
import com.bellalor.commonlib.utils.StringUtils;

public class AdRequestReporter {
    /**
     * adRequestId becomes the report's unique_id and adPid its abPlatformId. The ad is
     * dereferenced many times through getAdSourcePlatform, so a null ad or a null source platform
     * throws NullPointerException before anything is reported.
     */
    public static void reportBannerRequest(ABBannerAd ad, String adRequestId, String adPid, AdExtra adAlt) {
        ABAdStateReport bdErrorEntity = new ABAdStateReport();
        bdErrorEntity.setUnique_id(adRequestId);
        bdErrorEntity.setAbPlatformId(adPid);
        bdErrorEntity.setAbReportType(ABAdReportType.REQUEST.getReportType());
        // union_type is the platform's position in AdPlatform written as a decimal string, so the
        // constant declared third gives "2". Reordering the enum constants therefore changes the
        // values sent for every platform.
        bdErrorEntity.setUnion_type(ad.getAdSourcePlatform().ordinal() + "");
        // unionType为0时不上报union_place_id
        if(ad.getAdSourcePlatform().ordinal()!=0 ) {
            bdErrorEntity.setUnion_place_id(ad.unionPlacementId());
        }
        // 只有在有效时才上报creative_uid
        if(!StringUtils.isNullOrEmpty(ad.getCreativeUid())) {
            bdErrorEntity.setCreative_uid(ad.getCreativeUid());
        }
        // platformType only carries the looked-up app id into the setter. For any platform other
        // than the four tested below, union_app_id is left unset.
        String platformType;
        // The chain stops at the first platform that matches, so at most one config lookup runs
        // per report.
        if(ad.getAdSourcePlatform().equals( AdPlatform.kBDPlatform)){
            platformType = AbAdConfigManager.getInstance().getBdAppId();
            bdErrorEntity.setUnion_app_id(platformType);
        }else if(ad.getAdSourcePlatform().equals( AdPlatform.kGDTPlatform)){
            platformType = AbAdConfigManager.getInstance().getGdtId();
            bdErrorEntity.setUnion_app_id(platformType);
        }else if(ad.getAdSourcePlatform().equals(AdPlatform.kTTPlatform)){
            platformType = AbAdConfigManager.getInstance().getTtAppId();
            bdErrorEntity.setUnion_app_id(platformType);
        }else if(ad.getAdSourcePlatform().equals(AdPlatform.kKSPlatform)){
            platformType = AbAdConfigManager.getInstance().getKsAppId();
            bdErrorEntity.setUnion_app_id(platformType);
        }
        // The filled report goes to the shared report helper together with the caller's AdExtra.
        // Nothing is returned to the caller.
        BellalorGlobals.getInstance().getReportHelper().reportAdState(bdErrorEntity,adAlt);
    }

    /**
     * Follows the same steps as the banner method, reading the same getters from a full-screen
     * video ad.
     */
    public static void reportFullScreenVideoRequest(ABFullScreenVideoAd ad, String adRequestId, String adPid, AdExtra adAlt) {
        ABAdStateReport bdErrorEntity = new ABAdStateReport();
        bdErrorEntity.setUnique_id(adRequestId);
        bdErrorEntity.setAbPlatformId(adPid);
        bdErrorEntity.setAbReportType(ABAdReportType.REQUEST.getReportType());
        bdErrorEntity.setUnion_type(ad.getAdSourcePlatform().ordinal() + "");
        // unionType为0时不上报union_place_id
        if(ad.getAdSourcePlatform().ordinal()!=0 ) {
            bdErrorEntity.setUnion_place_id(ad.unionPlacementId());
        }
        // 只有在有效时才上报creative_uid
        if(!StringUtils.isNullOrEmpty(ad.getCreativeUid())) {
            bdErrorEntity.setCreative_uid(ad.getCreativeUid());
        }
        String platformType;
        if(ad.getAdSourcePlatform().equals( AdPlatform.kBDPlatform)){
            platformType = AbAdConfigManager.getInstance().getBdAppId();
            bdErrorEntity.setUnion_app_id(platformType);
        }else if(ad.getAdSourcePlatform().equals( AdPlatform.kGDTPlatform)){
            platformType = AbAdConfigManager.getInstance().getGdtId();
            bdErrorEntity.setUnion_app_id(platformType);
        }else if(ad.getAdSourcePlatform().equals(AdPlatform.kTTPlatform)){
            platformType = AbAdConfigManager.getInstance().getTtAppId();
            bdErrorEntity.setUnion_app_id(platformType);
        }else if(ad.getAdSourcePlatform().equals(AdPlatform.kKSPlatform)){
            platformType = AbAdConfigManager.getInstance().getKsAppId();
            bdErrorEntity.setUnion_app_id(platformType);
        }
        BellalorGlobals.getInstance().getReportHelper().reportAdState(bdErrorEntity,adAlt);
    }

    /**
     * Follows the same steps as the banner method for an interstitial ad, with one difference:
     * creative_uid is assigned straight from the ad before the union fields are set.
     */
    public static void reportInterstitialRequest(ABInterstitialAd ad, String adRequestId, String adPid, AdExtra adAlt) {
        ABAdStateReport bdErrorEntity = new ABAdStateReport();
        bdErrorEntity.setUnique_id(adRequestId);
        bdErrorEntity.setAbPlatformId(adPid);
        bdErrorEntity.setAbReportType(ABAdReportType.REQUEST.getReportType());
        bdErrorEntity.setUnion_type(ad.getAdSourcePlatform().ordinal() + "");
        bdErrorEntity.setCreative_uid(ad.getCreativeUid());
        // unionType为0时不上报union_place_id
        if(ad.getAdSourcePlatform().ordinal()!=0 ) {
            bdErrorEntity.setUnion_place_id(ad.unionPlacementId());
        }
        // 只有在有效时才上报creative_uid
        if(!StringUtils.isNullOrEmpty(ad.getCreativeUid())) {
            // When the creative uid is non-empty, the same value is written again here. When it is
            // empty, the earlier assignment stays in place.
            bdErrorEntity.setCreative_uid(ad.getCreativeUid());
        }
        String platformType;
        if(ad.getAdSourcePlatform().equals( AdPlatform.kBDPlatform)){
            platformType = AbAdConfigManager.getInstance().getBdAppId();
            bdErrorEntity.setUnion_app_id(platformType);
        }else if(ad.getAdSourcePlatform().equals( AdPlatform.kGDTPlatform)){
            platformType = AbAdConfigManager.getInstance().getGdtId();
            bdErrorEntity.setUnion_app_id(platformType);
        }else if(ad.getAdSourcePlatform().equals(AdPlatform.kTTPlatform)){
            platformType = AbAdConfigManager.getInstance().getTtAppId();
            bdErrorEntity.setUnion_app_id(platformType);
        }else if(ad.getAdSourcePlatform().equals(AdPlatform.kKSPlatform)){
            platformType = AbAdConfigManager.getInstance().getKsAppId();
            bdErrorEntity.setUnion_app_id(platformType);
        }
        // As in the other methods, the report is handed off only after every field has been set.
        BellalorGlobals.getInstance().getReportHelper().reportAdState(bdErrorEntity,adAlt);
    }

    /**
     * Follows the same steps as the banner method, reading the same getters from a native ad.
     */
    public static void reportNativeRequest(ABNativeAd ad, String adRequestId, String adPid, AdExtra adAlt) {
        ABAdStateReport bdErrorEntity = new ABAdStateReport();
        bdErrorEntity.setUnique_id(adRequestId);
        bdErrorEntity.setAbPlatformId(adPid);
        bdErrorEntity.setAbReportType(ABAdReportType.REQUEST.getReportType());
        bdErrorEntity.setUnion_type(ad.getAdSourcePlatform().ordinal() + "");
        // unionType为0时不上报union_place_id
        if(ad.getAdSourcePlatform().ordinal()!=0 ) {
            bdErrorEntity.setUnion_place_id(ad.unionPlacementId());
        }
        // 只有在有效时才上报creative_uid
        if(!StringUtils.isNullOrEmpty(ad.getCreativeUid())) {
            bdErrorEntity.setCreative_uid(ad.getCreativeUid());
        }
        String platformType;
        if(ad.getAdSourcePlatform().equals( AdPlatform.kBDPlatform)){
            platformType = AbAdConfigManager.getInstance().getBdAppId();
            bdErrorEntity.setUnion_app_id(platformType);
        }else if(ad.getAdSourcePlatform().equals( AdPlatform.kGDTPlatform)){
            platformType = AbAdConfigManager.getInstance().getGdtId();
            bdErrorEntity.setUnion_app_id(platformType);
        }else if(ad.getAdSourcePlatform().equals(AdPlatform.kTTPlatform)){
            platformType = AbAdConfigManager.getInstance().getTtAppId();
            bdErrorEntity.setUnion_app_id(platformType);
        }else if(ad.getAdSourcePlatform().equals(AdPlatform.kKSPlatform)){
            platformType = AbAdConfigManager.getInstance().getKsAppId();
            bdErrorEntity.setUnion_app_id(platformType);
        }
        // The report is handed to the same global report helper as every other ad kind.
        BellalorGlobals.getInstance().getReportHelper().reportAdState(bdErrorEntity,adAlt);
    }

    /**
     * Follows the same steps as the banner method, reading the same getters from a native express
     * ad.
     */
    public static void reportNativeExpressRequest(ABNativeExpressAd ad, String adRequestId, String adPid, AdExtra adAlt) {
        ABAdStateReport bdErrorEntity = new ABAdStateReport();
        bdErrorEntity.setUnique_id(adRequestId);
        bdErrorEntity.setAbPlatformId(adPid);
        bdErrorEntity.setAbReportType(ABAdReportType.REQUEST.getReportType());
        bdErrorEntity.setUnion_type(ad.getAdSourcePlatform().ordinal() + "");
        // unionType为0时不上报union_place_id
        if(ad.getAdSourcePlatform().ordinal()!=0 ) {
            bdErrorEntity.setUnion_place_id(ad.unionPlacementId());
        }
        // 只有在有效时才上报creative_uid
        if(!StringUtils.isNullOrEmpty(ad.getCreativeUid())) {
            bdErrorEntity.setCreative_uid(ad.getCreativeUid());
        }
        String platformType;
        if(ad.getAdSourcePlatform().equals( AdPlatform.kBDPlatform)){
            platformType = AbAdConfigManager.getInstance().getBdAppId();
            bdErrorEntity.setUnion_app_id(platformType);
        }else if(ad.getAdSourcePlatform().equals( AdPlatform.kGDTPlatform)){
            platformType = AbAdConfigManager.getInstance().getGdtId();
            bdErrorEntity.setUnion_app_id(platformType);
        }else if(ad.getAdSourcePlatform().equals(AdPlatform.kTTPlatform)){
            platformType = AbAdConfigManager.getInstance().getTtAppId();
            bdErrorEntity.setUnion_app_id(platformType);
        }else if(ad.getAdSourcePlatform().equals(AdPlatform.kKSPlatform)){
            platformType = AbAdConfigManager.getInstance().getKsAppId();
            bdErrorEntity.setUnion_app_id(platformType);
        }
        BellalorGlobals.getInstance().getReportHelper().reportAdState(bdErrorEntity,adAlt);
    }

    /**
     * Follows the same steps as the banner method, and also copies the reward video's reward info
     * into the report.
     */
    public static void reportRewardVideoRequest(ABRewardVideoAd ad, String adRequestId, String adPid, AdExtra adAlt) {
        ABAdStateReport bdErrorEntity = new ABAdStateReport();
        bdErrorEntity.setUnique_id(adRequestId);
        bdErrorEntity.setAbPlatformId(adPid);
        bdErrorEntity.setAbReportType(ABAdReportType.REQUEST.getReportType());
        bdErrorEntity.setUnion_type(ad.getAdSourcePlatform().ordinal() + "");
        // Reward info is copied whatever the platform is, before the platform-dependent fields are
        // set.
        bdErrorEntity.setRewardInfo(ad.getRewardInfo());
        // unionType为0时不上报union_place_id
        if(ad.getAdSourcePlatform().ordinal()!=0 ) {
            bdErrorEntity.setUnion_place_id(ad.unionPlacementId());
        }
        // 只有在有效时才上报creative_uid
        if(!StringUtils.isNullOrEmpty(ad.getCreativeUid())) {
            bdErrorEntity.setCreative_uid(ad.getCreativeUid());
        }
        String platformType;
        if(ad.getAdSourcePlatform().equals( AdPlatform.kBDPlatform)){
            platformType = AbAdConfigManager.getInstance().getBdAppId();
            bdErrorEntity.setUnion_app_id(platformType);
        }else if(ad.getAdSourcePlatform().equals( AdPlatform.kGDTPlatform)){
            platformType = AbAdConfigManager.getInstance().getGdtId();
            bdErrorEntity.setUnion_app_id(platformType);
        }else if(ad.getAdSourcePlatform().equals(AdPlatform.kTTPlatform)){
            platformType = AbAdConfigManager.getInstance().getTtAppId();
            bdErrorEntity.setUnion_app_id(platformType);
        }else if(ad.getAdSourcePlatform().equals(AdPlatform.kKSPlatform)){
            platformType = AbAdConfigManager.getInstance().getKsAppId();
            bdErrorEntity.setUnion_app_id(platformType);
        }
        // Sent with the same AdExtra the caller passed in.
        BellalorGlobals.getInstance().getReportHelper().reportAdState(bdErrorEntity,adAlt);
    }

    /**
     * Follows the same steps as the banner method, reading the same getters from a splash ad.
     */
    public static void reportSplashRequest(ABSplashAd ad, String adRequestId, String adPid, AdExtra adAlt) {
        ABAdStateReport bdErrorEntity = new ABAdStateReport();
        bdErrorEntity.setUnique_id(adRequestId);
        bdErrorEntity.setAbPlatformId(adPid);
        bdErrorEntity.setAbReportType(ABAdReportType.REQUEST.getReportType());
        bdErrorEntity.setUnion_type(ad.getAdSourcePlatform().ordinal() + "");
        // unionType为0时不上报union_place_id
        if(ad.getAdSourcePlatform().ordinal()!=0 ) {
            bdErrorEntity.setUnion_place_id(ad.unionPlacementId());
        }
        // 只有在有效时才上报creative_uid
        if(!StringUtils.isNullOrEmpty(ad.getCreativeUid())) {
            bdErrorEntity.setCreative_uid(ad.getCreativeUid());
        }
        String platformType;
        if(ad.getAdSourcePlatform().equals( AdPlatform.kBDPlatform)){
            platformType = AbAdConfigManager.getInstance().getBdAppId();
            bdErrorEntity.setUnion_app_id(platformType);
        }else if(ad.getAdSourcePlatform().equals( AdPlatform.kGDTPlatform)){
            platformType = AbAdConfigManager.getInstance().getGdtId();
            bdErrorEntity.setUnion_app_id(platformType);
        }else if(ad.getAdSourcePlatform().equals(AdPlatform.kTTPlatform)){
            platformType = AbAdConfigManager.getInstance().getTtAppId();
            bdErrorEntity.setUnion_app_id(platformType);
        }else if(ad.getAdSourcePlatform().equals(AdPlatform.kKSPlatform)){
            platformType = AbAdConfigManager.getInstance().getKsAppId();
            bdErrorEntity.setUnion_app_id(platformType);
        }
        // The request report for a splash ad leaves through the same reportAdState call as every
        // other ad kind.
        BellalorGlobals.getInstance().getReportHelper().reportAdState(bdErrorEntity,adAlt);
    }
}
