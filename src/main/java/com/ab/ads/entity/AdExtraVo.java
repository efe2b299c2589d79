/*
 * Serializable holder for a single ad process log string, so it can be passed through Java
 * serialization.
 */
package com.ab.ads.entity;

import java.io.Serializable;

public class AdExtraVo implements Serializable {

  /**
   * 广告竞价&流程日志
   */
  private String adProcessInfo;

  public String getAdProcessInfo() {
    return adProcessInfo;
  }

  public void setAdProcessInfo(String adProcessInfo) {
    this.adProcessInfo = adProcessInfo;
  }
}
