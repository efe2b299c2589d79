/*
 * Reports which ad platform a factory belongs to and the app id it uses there.
 */
package com.ab.ads.abadinterface;

import com.ab.ads.enums.AdPlatformType;

public interface ABFactoryPlatformInterface {

    AdPlatformType getPlatform();

    String getAppId();

}
