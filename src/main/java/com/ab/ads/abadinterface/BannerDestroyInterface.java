/*
 * Lets callers read and set a banner's destroyed flag.
 */
package com.ab.ads.abadinterface;

public interface BannerDestroyInterface {
    boolean isDestroy();

    void setIsDestroy(boolean z);
}
