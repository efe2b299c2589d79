/*
 * Checks ScheduleCache, which keeps offline schedules as a JSON array in AppPreferenceStore.
 * Adding fills in lunar date, week day and an empty voice. Updating matches by scheduleId, an
 * unparsable date is not added, and deleting by id empties the array.
 */
package com.welvolio.cache;

import com.welvolio.util.AppPreferenceStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** Schedules kept on the phone while offline: added with their lunar date and week day, edited, deleted. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleCacheTest {

    /**
     * Builds the parameter map the cache takes; reservedTime is 7 in every map it returns.
     */
    private static Map<String, Object> schedule(String date, int type) {
        Map<String, Object> p = new HashMap<>();
        p.put("scheduleDate", date);
        p.put("time", 1);
        p.put("type", type);
        p.put("reservedTime", 7);
        p.put("priceState", 0);
        p.put("address", "西湖");
        return p;
    }

    @Test
    public void addUpdateDelete() throws Exception {
        ScheduleCache.addSchedule(schedule("2024-02-10", 1));
        JSONObject stored = new JSONArray(AppPreferenceStore.getLocalSchedule()).getJSONObject(0);
        assertEquals("农历正月初一", stored.getString("lunar"));
        assertEquals(6, stored.getInt("week"));
        // Though 7 was passed, the added entry holds reservedTime 3, while the update below keeps
        // 7.
        assertEquals(3, stored.getInt("reservedTime"));
        assertEquals("", stored.getString("voice"));

        Map<String, Object> edit = schedule("2024-02-11", 2);
        edit.put("scheduleId", stored.getLong("scheduleId"));
        ScheduleCache.updateSchedule(edit);
        stored = new JSONArray(AppPreferenceStore.getLocalSchedule()).getJSONObject(0);
        // The next day has week 7 where the first had 6, so days run Monday 1 to Sunday 7.
        assertEquals(7, stored.getInt("week"));
        assertEquals(7, stored.getInt("reservedTime"));

        // An unparsable date adds nothing, leaving one entry; deleting that entry's id then leaves
        // none.
        ScheduleCache.addSchedule(schedule("not a date", 1));
        assertEquals(1, new JSONArray(AppPreferenceStore.getLocalSchedule()).length());
        ScheduleCache.deleteSchedule(stored.getLong("scheduleId"));
        assertEquals(0, new JSONArray(AppPreferenceStore.getLocalSchedule()).length());
    }
}
