/*
 * Mutable holder for per-ad request metadata: frequency and faker results, a state report,
 * request-link data, the ad platform, several IDs and process logs. Setters assign the given
 * references and getters return them directly, so lists and maps placed here stay shared with the
 * caller and are not copied. Until a setter runs, every object field is null and both booleans are
 * false.
 */
package com.ab.ads.entity;

import com.ab.ads.abadinterface.enums.AdPlatform;

import java.util.List;
import java.util.Map;

public class AdExtra {

  /**
   * Package-private, unlike every other field, so classes in com.ab.ads.entity can read or change
   * it without going through the accessors; starts as false.
   */
  boolean finalFakerResult = false;
  private ABAdFrequencyResult mAdFrequencyResult;
  /**
   * Stored as the caller's own list, so adding to it elsewhere changes what getAdFakerResults
   * returns.
   */
  private List<ABAdFakerResult> mAdFakerResults;
  private ABAdStateReport mABAdStateReport;
  private ABAdReqLinkData mABAdReqLinkData;
  private AdPlatform mAdPlatform;
  private String flowUniqueId;
  private String placementId;
  private String frequencyReqInfo;
  private String adProcessInfo;
  private String unionPlaceId;
  /**
   * Maps each string key to a list of integers; its accessors are named getSortMap and setSortMap,
   * not after the field.
   */
  private Map<String, List<Integer>> frequencySortMap;
  /**
   * Each element is a map from integer to integer, kept exactly as set.
   */
  private List<Map<Integer, Integer>> countList;
  private String impId;
  private boolean funnel;

  public ABAdReqLinkData getABAdReqLinkData() {
    return mABAdReqLinkData;
  }

  public ABAdStateReport getABAdStateReport() {
    return mABAdStateReport;
  }

  public List<ABAdFakerResult> getAdFakerResults() {
    return mAdFakerResults;
  }

  public ABAdFrequencyResult getAdFrequencyResult() {
    return mAdFrequencyResult;
  }

  public AdPlatform getAdPlatform() {
    return mAdPlatform;
  }

  public String getAdProcessInfo() {
    return adProcessInfo;
  }

  public List<Map<Integer, Integer>> getCountList() {
    return countList;
  }

  public String getFlowUniqueId() {
    return flowUniqueId;
  }

  public String getFrequencyReqInfo() {
    return frequencyReqInfo;
  }

  public String getImpId() {
    return impId;
  }

  public String getPlacementId() {
    return placementId;
  }

  /**
   * The accessor name drops the "frequency" prefix of the field it returns, so searching for the
   * field name will not find callers.
   */
  public Map<String, List<Integer>> getSortMap() {
    return frequencySortMap;
  }

  public String getUnionPlaceId() {
    return unionPlaceId;
  }

  public boolean isFinalFakerResult() {
    return finalFakerResult;
  }

  /**
   * Returns false until setFunnel(true) is called.
   */
  public boolean isFunnel() {
    return funnel;
  }

  public void setABAdReqLinkData(ABAdReqLinkData ABAdReqLinkData) {
    mABAdReqLinkData = ABAdReqLinkData;
  }

  public void setABAdStateReport(ABAdStateReport ABAdStateReport) {
    mABAdStateReport = ABAdStateReport;
  }

  public void setAdFakerResults(List<ABAdFakerResult> ABAdFakerResults) {
    mAdFakerResults = ABAdFakerResults;
  }

  public void setAdFrequencyResult(ABAdFrequencyResult ABAdFrequencyResult) {
    mAdFrequencyResult = ABAdFrequencyResult;
  }

  public void setAdPlatform(AdPlatform adPlatform) {
    mAdPlatform = adPlatform;
  }

  public void setAdProcessInfo(String adProcessInfo) {
    this.adProcessInfo = adProcessInfo;
  }

  public void setCountList(List<Map<Integer, Integer>> countList) {
    this.countList = countList;
  }

  public void setFinalFakerResult(boolean finalFakerResult) {
    this.finalFakerResult = finalFakerResult;
  }

  public void setFlowUniqueId(String flowUniqueId) {
    this.flowUniqueId = flowUniqueId;
  }

  public void setFrequencyReqInfo(String frequencyReqInfo) {
    this.frequencyReqInfo = frequencyReqInfo;
  }

  public void setFunnel(boolean funnel) {
    this.funnel = funnel;
  }

  public void setImpId(String impId) {
    this.impId = impId;
  }

  public void setPlacementId(String placementId) {
    this.placementId = placementId;
  }

  public void setSortMap(Map<String, List<Integer>> frequencySortMap) {
    this.frequencySortMap = frequencySortMap;
  }

  public void setUnionPlaceId(String unionPlaceId) {
    this.unionPlaceId = unionPlaceId;
  }
}
