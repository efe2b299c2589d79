/*
 * Serializable bundle of an ad's display and link data (package and app name, title and
 * description, several URLs, icon and cover images, a video policy and position).
 * LandingPageLauncher sends it to the web activities as an intent extra. The capitalized Get and
 * Set accessors only read or assign fields and validate nothing.
 */
package com.ab.ads.entity;

import com.ab.ads.abadinterface.configs.ABAdNativeVideoPolicy;
import com.ab.ads.abadinterface.entity.Image;

import java.io.Serializable;

/**
 * Java serialization writes every field, so ABAdNativeVideoPolicy and Image must also be
 * serializable, or writing this object fails with NotSerializableException.
 */
public class WebIntentData implements Serializable {

  private String pkg_name;
  private String app_name;
  private String title;
  private String desc;
  private String click_url;
  /**
   * The only field LandingPageLauncher checks; when it is null or empty, no web page is opened.
   */
  private String landing_url;
  private String download_url;
  private String show_img_url;
  private String icon_url;
  private ABAdNativeVideoPolicy policy;
  private String video_url;
  /**
   * Video position; as an int it reads 0 when never set.
   */
  private int pos;
  private Image cover_img;

  public String GetAppName() {
    return app_name;
  }

  public String GetClickUrl() {
    return click_url;
  }

  public Image GetCoverImg() {
    return cover_img;
  }

  public String GetDesc() {
    return desc;
  }

  public String GetDownloadUrl() {
    return download_url;
  }

  public String GetIconUrl() {
    return icon_url;
  }

  public String GetLandingUrl() {
    return landing_url;
  }

  public String GetPkgName() {
    return pkg_name;
  }

  public String GetShowImgUrl() {
    return show_img_url;
  }

  public String GetTitle() {
    return title;
  }

  public ABAdNativeVideoPolicy GetVideoPolicy() {
    return policy;
  }

  public int GetVideoPos() {
    return pos;
  }

  public String GetVideoUrl() {
    return video_url;
  }

  public void SetAppName(String str) {
    app_name = str;
  }

  public void SetClickUrl(String str) {
    click_url = str;
  }

  /**
   * The setter is named SetCoverImage while the getter is GetCoverImg.
   */
  public void SetCoverImage(Image cover) {
    cover_img = cover;
  }

  public void SetDesc(String str) {
    desc = str;
  }

  public void SetDownloadUrl(String str) {
    download_url = str;
  }

  public void SetIconUrl(String str) {
    icon_url = str;
  }

  public void SetLandingUrl(String str) {
    landing_url = str;
  }

  public void SetPkgName(String str) {
    pkg_name = str;
  }

  public void SetShowImgUrl(String str) {
    show_img_url = str;
  }

  public void SetTitle(String str) {
    title = str;
  }

  public void SetVideoPolicy(ABAdNativeVideoPolicy policy) {
    this.policy = policy;
  }

  public void SetVideoPos(int pos) {
    this.pos = pos;
  }

  public void SetVideoUrl(String video_url) {
    this.video_url = video_url;
  }
}
