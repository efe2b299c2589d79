package com.ab.ads.entity;

import com.ab.ads.bellalor.config.AdSdkConfig;

public class PreInitBean {

  private AdSdkConfig abCustomController;
  private Object ttCustomController;

  public AdSdkConfig getAbCustomController() {
    return abCustomController;
  }

  public Object getTtCustomController() {
    return ttCustomController;
  }

  public void setAbCustomController(AdSdkConfig abCustomController) {
    this.abCustomController = abCustomController;
  }

  public void setTtCustomController(Object ttCustomController) {
    this.ttCustomController = ttCustomController;
  }
}
