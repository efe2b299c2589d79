/*
 * Integer codes naming which ad platform serves an ad.
 */
package com.ab.ads.constans;

public interface ABAdPlatformType {
    int PLATFORM_AB = 0;
    int PLATFORM_GDT = 1;
    int PLATFORM_TT = 2;
}
