/*
 * Supplies three key strings, each decoded again by StringDecoder4 from its own byte array on
 * every call; nothing is cached between calls.
 */
package com.ab.ads.download;

import decoder.StringDecoder4;

public class SdkStrings {

  public static String getTokenKey() {
    byte[] bytes = new byte[] {};
    return StringDecoder4.decode(bytes, "");
  }

  public static String getSecretKey() {
    byte[] bytes = new byte[] {};
    return StringDecoder4.decode(bytes, "");
  }

  public static String getPrefixKey() {
    byte[] bytes = new byte[] {};
    return StringDecoder4.decode(bytes, "");
  }
}
