/*
 * Wraps one placement ID, given at construction and replaceable through the setter; null is
 * accepted.
 */
package com.ab.ads.entity;

public class TmpPlacementIdBean {

  private String placementId;

  public TmpPlacementIdBean(String placementId) {
    this.placementId = placementId;
  }

  public String getPlacementId() {
    return placementId;
  }

  public void setPlacementId(String placementId) {
    this.placementId = placementId;
  }
}
