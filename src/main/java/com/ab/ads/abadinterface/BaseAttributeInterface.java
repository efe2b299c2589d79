/*
 * Gives an ad's source platform, creative uid and union placement id.
 */
package com.ab.ads.abadinterface;

import com.ab.ads.abadinterface.enums.AdPlatform;

public interface BaseAttributeInterface {
    AdPlatform getAdSourcePlatform();

    String getCreativeUid();

    String unionPlacementId();
}
