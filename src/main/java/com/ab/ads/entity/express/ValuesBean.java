/*
 * A serializable holder for one template node's size, margin, padding, colour and font values. It
 * has getters only, so nothing in the class sets the fields. Any numeric value that is not filled
 * in stays 0, and any string stays null, so a maintainer reading these getters must treat 0 and
 * null as "not given".
 */
package com.ab.ads.entity.express;

import java.io.Serializable;

/**
 * 模板广告节点的样式值（dp、颜色、字号）；各层节点的 values 都是这一组
 */
public class ValuesBean implements Serializable {

  private int width;
  private int height;
  /**
   * A float that reads 0.0 when no ratio was supplied.
   */
  private float ratio;
  private int marginLeft;
  private int marginTop;
  private int marginRight;
  private int marginBottom;
  private int paddingLeft;
  private int paddingTop;
  private int paddingRight;
  private int paddingBottom;
  /**
   * Colours are kept as strings, so turning them into colour values is left to whoever reads these
   * getters.
   */
  private String color;
  private String fontColor;
  /**
   * A float, so fractional sizes are kept as given.
   */
  private float fontSize;

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  public float getRatio() {
    return ratio;
  }

  public int getMarginLeft() {
    return marginLeft;
  }

  public int getMarginTop() {
    return marginTop;
  }

  public int getMarginRight() {
    return marginRight;
  }

  public int getMarginBottom() {
    return marginBottom;
  }

  public int getPaddingLeft() {
    return paddingLeft;
  }

  public int getPaddingTop() {
    return paddingTop;
  }

  public int getPaddingRight() {
    return paddingRight;
  }

  public int getPaddingBottom() {
    return paddingBottom;
  }

  public String getColor() {
    return color;
  }

  public String getFontColor() {
    return fontColor;
  }

  public float getFontSize() {
    return fontSize;
  }
}
