/*
 * Keeps one process-wide map, set through setSortMap, and turns the entry for a placement into an
 * ABAdPlacementSort on each lookup.
 */
package com.ab.ads.abadimpl;

import com.ab.ads.entity.ABAdPlacementSort;
import com.bellalor.commonlib.utils.GsonUtils;

import java.util.Map;

public class SortCache {
    private static Map sortMap;

    public static ABAdPlacementSort getPlacementSort(String placement) {
        ABAdPlacementSort result = null;
        if (sortMap != null && sortMap.get(placement) != null) {
            // The raw entry goes through Gson to JSON and back so it becomes a typed object; the
            // result stays null when there is no map or no entry.
            String json = GsonUtils.getInstance().toJson(sortMap.get(placement));
            result = GsonUtils.getInstance().fromJson(json, ABAdPlacementSort.class);
        }
        return result;
    }

    public static void setSortMap(Map map) {
        sortMap = map;
    }
}
