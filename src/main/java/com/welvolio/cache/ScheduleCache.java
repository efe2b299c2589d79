/*
 * Keeps the user's schedule list on the device as a JSON array string in app preferences, with
 * methods to add, update and delete entries by scheduleId. Each method reads the whole array,
 * changes it in memory and writes the whole array back, so no call depends on another having run
 * first. Any exception is printed and swallowed, and it happens before the write-back, so a failed
 * call leaves the stored list as it was.
 */
package com.welvolio.cache;

import android.text.TextUtils;

import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.DateUtil;
import com.welvolio.util.LunarDate;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleCache {

    /**
     * Rebuilds the array without the matching entries, so every entry with that id is removed. If
     * nothing matches, the same content is written back, and an empty store becomes "[]".
     */
    public static void deleteSchedule(Long scheduleId) {
        if (scheduleId == null) return;
        try {
            String localData = AppPreferenceStore.getLocalSchedule();
            JSONArray array;
            if (TextUtils.isEmpty(localData)) {
                array = new JSONArray();
            } else {
                array = new JSONArray(localData);
            }
            JSONArray newArray = new JSONArray();
            for (int i = 0; i < array.length(); i++) {
                // The Long is unboxed to long for this comparison, so ids are compared by value.
                // An entry without "scheduleId" makes getLong throw, and then nothing is saved.
                if (scheduleId != array.getJSONObject(i).getLong("scheduleId")) {
                    newArray.put(array.getJSONObject(i));
                }
            }
            AppPreferenceStore.setLocalSchedule(newArray.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void addSchedule(Map<String, Object> params){
        try {
            JSONObject data = new JSONObject();
            // The id is the current clock time in milliseconds, so ids differ only when adds fall
            // in different milliseconds. deleteSchedule removes every entry that shares an id.
            data.put("scheduleId", System.currentTimeMillis());
            data.put("scheduleDate", String.valueOf(params.get("scheduleDate")));
            // scheduleDate must be in "yyyy-MM-dd" form, because " 00:00:00" is added to match
            // this pattern. Midnight of that day is then used to derive the lunar text and the
            // weekday. Text that does not parse throws here, and the record is dropped.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(params.get("scheduleDate") + " 00:00:00");
            // A missing "time" makes toString throw a NullPointerException, which the outer catch
            // swallows, so this key is required.
            data.put("time", Integer.parseInt(params.get("time").toString()));
            data.put("lunar", new LunarDate(date).toString());
            data.put("week", DateUtil.getWeekDay(date));
            int type = Integer.parseInt(String.valueOf(params.get("type")));
            data.put("type", type);
            Object specificTime = params.get("specificTime");
            // A missing specificTime is stored as "" and not "null", unlike the String.valueOf
            // fields below.
            if (specificTime == null) {
                data.put("specificTime", "");
            } else {
                data.put("specificTime", String.valueOf(specificTime));
            }
            // Type 1 always stores reservedTime 3 and ignores the parameter. Every other type
            // needs a numeric "reservedTime" parameter or the add fails.
            if (type == 1) {
                data.put("reservedTime", 3);
            } else {
                data.put("reservedTime", Integer.parseInt(params.get("reservedTime").toString()));
            }
            data.put("company", String.valueOf(params.get("company")));
            data.put("plannerName", String.valueOf(params.get("plannerName")));
            data.put("plannerPhone", String.valueOf(params.get("plannerPhone")));
            data.put("address", String.valueOf(params.get("address")));
            data.put("pricePaid", String.valueOf(params.get("pricePaid")));
            data.put("priceTotal", String.valueOf(params.get("priceTotal")));
            data.put("priceState", Integer.parseInt(params.get("priceState").toString()));
            data.put("contract", String.valueOf(params.get("contract")));
            data.put("comment", String.valueOf(params.get("comment")));
            data.put("images", String.valueOf(params.get("images")));
            // Without a voice clip, voice is stored as "" and voiceSecond as 0. With one,
            // "voiceSecond" must also be present and numeric.
            Object voice = params.get("voice");
            if (voice != null) {
                data.put("voice", voice.toString());
                data.put("voiceSecond", Integer.parseInt(params.get("voiceSecond").toString()));
            } else {
                data.put("voice", "");
                data.put("voiceSecond", 0);
            }
            // The stored list is read only after the whole new record has been built, so bad input
            // fails before storage is touched.
            String localData = AppPreferenceStore.getLocalSchedule();
            JSONArray array;
            if (TextUtils.isEmpty(localData)) {
                array = new JSONArray();
            } else {
                array = new JSONArray(localData);
            }
            array.put(data);
            AppPreferenceStore.setLocalSchedule(array.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateSchedule(Map<String, Object> params){
        try {
            // The id is parsed from the parameter's text, so a Long or a numeric String both work.
            // A missing id throws and is swallowed.
            Long scheduleId = Long.parseLong(params.get("scheduleId").toString());
            if (scheduleId == null) return;
            String localData = AppPreferenceStore.getLocalSchedule();
            JSONArray array;
            if (TextUtils.isEmpty(localData)) {
                array = new JSONArray();
            } else {
                array = new JSONArray(localData);
            }
            // getJSONObject(i) returns the element held in the array, so the puts below change the
            // stored entry in place. Only the first matching entry is updated, because of the
            // break.
            for (int i = 0; i < array.length(); i++) {
                if (scheduleId != array.getJSONObject(i).getLong("scheduleId")) {
                    continue;
                }
                array.getJSONObject(i).put("scheduleDate", String.valueOf(params.get("scheduleDate")));
                array.getJSONObject(i).put("time", Integer.parseInt(params.get("time").toString()));
                // If parsing fails partway through, some fields have already been changed in
                // memory, but the exception skips the write at the end, so storage keeps the old
                // entry.
                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(params.get("scheduleDate") + " 00:00:00");
                array.getJSONObject(i).put("lunar", new LunarDate(date).toString());
                array.getJSONObject(i).put("week", DateUtil.getWeekDay(date));
                int type = Integer.parseInt(String.valueOf(params.get("type")));
                array.getJSONObject(i).put("type", type);
                Object specificTime = params.get("specificTime");
                if (specificTime == null) {
                    array.getJSONObject(i).put("specificTime", "");
                } else {
                    array.getJSONObject(i).put("specificTime", String.valueOf(specificTime));
                }
                if (type == 1) {
                    array.getJSONObject(i).put("reservedTime", 3);
                } else {
                    array.getJSONObject(i).put("reservedTime", Integer.parseInt(params.get("reservedTime").toString()));
                }
                array.getJSONObject(i).put("company", String.valueOf(params.get("company")));
                array.getJSONObject(i).put("plannerName", String.valueOf(params.get("plannerName")));
                array.getJSONObject(i).put("plannerPhone", String.valueOf(params.get("plannerPhone")));
                array.getJSONObject(i).put("address", String.valueOf(params.get("address")));
                array.getJSONObject(i).put("pricePaid", String.valueOf(params.get("pricePaid")));
                array.getJSONObject(i).put("priceTotal", String.valueOf(params.get("priceTotal")));
                array.getJSONObject(i).put("priceState", Integer.parseInt(params.get("priceState").toString()));
                array.getJSONObject(i).put("contract", String.valueOf(params.get("contract")));
                array.getJSONObject(i).put("comment", String.valueOf(params.get("comment")));
                array.getJSONObject(i).put("images", String.valueOf(params.get("images")));
                Object voice = params.get("voice");
                if (voice != null) {
                    array.getJSONObject(i).put("voice", voice.toString());
                    array.getJSONObject(i).put("voiceSecond", Integer.parseInt(params.get("voiceSecond").toString()));
                } else {
                    array.getJSONObject(i).put("voice", "");
                    array.getJSONObject(i).put("voiceSecond", 0);
                }
                break;
            }
            // When no entry matches the id, the unchanged array is written back.
            AppPreferenceStore.setLocalSchedule(array.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
