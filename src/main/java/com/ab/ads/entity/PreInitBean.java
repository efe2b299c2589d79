/*
 * Carries two custom controllers: one typed as BellalorConfig and one held as a plain Object. The
 * second can therefore be of any type, and a caller must cast it before use.
 */
package com.ab.ads.entity;

import com.ab.ads.bellalor.config.BellalorConfig;

public class PreInitBean {

  private BellalorConfig abCustomController;
  private Object ttCustomController;

  public BellalorConfig getAbCustomController() {
    return abCustomController;
  }

  public Object getTtCustomController() {
    return ttCustomController;
  }

  public void setAbCustomController(BellalorConfig abCustomController) {
    this.abCustomController = abCustomController;
  }

  public void setTtCustomController(Object ttCustomController) {
    this.ttCustomController = ttCustomController;
  }
}
