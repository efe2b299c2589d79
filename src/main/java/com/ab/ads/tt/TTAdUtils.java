/*
 * A static helper for the integer to AdInteractType mapping. Unknown values such as 0 or -1 map to
 * kWeb and never throw.
 */
package com.ab.ads.tt;

import com.ab.ads.abadinterface.enums.AdInteractType;

public class TTAdUtils {

    /**
     * 穿山甲交互类型转 SDK 交互类型：4 为下载应用，其余打开网页
     */
    public static AdInteractType toAdInteractType(int interactionType) {
        return interactionType == 4 ? AdInteractType.kDownloadApp : AdInteractType.kWeb;
    }
}
