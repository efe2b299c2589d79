/*
 * Wraps a Tray AppPreferences store in static typed get and put helpers and a long list of named
 * accessors, each tied to one fixed key and, for reads, one default. init must run first: it opens
 * the given SharedPreferences file, creates the Tray store, copies each supported value across and
 * clears the old file. After that, every read and write in this class goes to the Tray store. Most
 * accessors pass straight through to the generic helpers. A few keep small structures inside a
 * single string value: a comma-separated alarm id list, and two JSON arrays of contacts whose
 * counts are bumped and re-sorted. The only state is the two static fields, which every caller in
 * the process shares.
 */
package com.welvolio.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.welvolio.util.log.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.grandcentrix.tray.AppPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppPreferenceStore {

    /**
     * Backing store for every accessor. It stays null until init assigns it, so any get or put
     * made before init throws NullPointerException.
     */
    private static AppPreferences appPrefs;
    /**
     * The SharedPreferences file being migrated. Only init reads it.
     */
    private static SharedPreferences prefs;

    /**
     * Orders contact maps by their "count" value, highest first, because it compares o2 to o1.
     * Counts are parsed as integers, so a non-numeric count throws NumberFormatException. If
     * either count is null or empty, the pair compares equal. Example: counts 2, 5, 3 sort to 5,
     * 3, 2.
     */
    static class CountComparator implements Comparator<Map<String, String>> {
        @Override
        public int compare(Map<String, String> o1, Map<String, String> o2) {
            String o1Count = o1.get("count");
            String o2Count = o2.get("count");
            if (!TextUtils.isEmpty(o1Count) && !TextUtils.isEmpty(o2Count)) {
                return Integer.compare(Integer.parseInt(o2Count), Integer.parseInt(o1Count));
            } else {
                return 0;
            }
        }
    }

    // Moves everything from the old SharedPreferences file into the tray store, then clears the old file.
    public static void init(Context context, String prefsName) {

        // prefsName must name the file whose values are to be moved. Any other name opens a
        // different file and copies whatever that file holds.
        prefs = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);

        appPrefs = new AppPreferences(context);
        // An empty file skips both the copy and the clear. So once one run has cleared the file,
        // later calls only open the two stores.
        Map<String, ?> infos = prefs.getAll();
        if (!infos.isEmpty()) {
            Set<String> set = infos.keySet();
            for (String key : set) {
                Object object = infos.get(key);
                // A null value has no type to copy, so its key is skipped.
                if (object == null)
                {
                    continue;
                }
                Log.debug("测试", "key=" + key + " value=" + object);
                // Each supported type is written with the matching put overload, and the
                // toString-then-parse round trip keeps the value: Integer 42 becomes "42" and
                // parses back to 42. A value of any other type, such as a string set, matches no
                // branch and is not copied.
                if (object instanceof Integer) {
                    Log.debug("测试", "Integer");
                    appPrefs.put(key, Integer.parseInt(object.toString()));
                } else if (object instanceof Long) {
                    Log.debug("测试", "Long");
                    appPrefs.put(key, Long.parseLong(object.toString()));
                } else if (object instanceof String) {
                    Log.debug("测试", "String");
                    appPrefs.put(key, object.toString());
                } else if (object instanceof Float) {
                    Log.debug("测试", "Float");
                    appPrefs.put(key, Float.parseFloat(object.toString()));
                } else if (object instanceof Boolean) {
                    Log.debug("测试", "Boolean");
                    appPrefs.put(key, Boolean.parseBoolean(object.toString()));
                }
            }
            // The clear runs after the loop whatever was copied, so values that matched no branch
            // are removed too. commit writes synchronously, so the old file is empty before init
            // returns.
            prefs.edit().clear().commit();
        }
    }

    /**
     * putBoolean, putInt, putString and putLong write straight to the Tray store under the
     * caller's key. Every named setter in this class routes through one of them.
     */
    public static void putBoolean(String key, boolean value) {
        appPrefs.put(key, value);
    }

    public static void putInt(String key, int value) {
        appPrefs.put(key, value);
    }

    public static void putString(String key, String value) {
        appPrefs.put(key, value);
    }

    /**
     * value is unboxed, so a null Long throws NullPointerException.
     */
    public static void putLong(String key, Long value) {
        appPrefs.put(key, value.longValue());
    }

    /**
     * The plain getters fall back to false, 0 and 0L when the key is absent. A stored false or
     * zero therefore looks the same as no value at all.
     */
    public static boolean getBooleanPref(String key) {
        return appPrefs.getBoolean(key, false);
    }

    public static int getIntPref(String key) {
        return appPrefs.getInt(key, 0);
    }

    public static Long getLongPref(String key) {
        return appPrefs.getLong(key, 0L);
    }

    public static boolean getBooleanWithDefault(String key, boolean value) {
        return appPrefs.getBoolean(key, value);
    }

    public static int getIntWithDefault(String key, int value) {
        return appPrefs.getInt(key, value);
    }

    /**
     * The default is unboxed before the call, so passing null throws even when the key exists.
     */
    public static Long getLongWithDefault(String key, Long value) {
        return appPrefs.getLong(key, value.longValue());
    }

    public static String getStringWithDefault(String key,
                                               String value) {
        return appPrefs.getString(key, value);
    }

    /**
     * Returns null rather than an empty string when the key is absent. Many of the string getters
     * below read through this method, so their callers must handle null.
     */
    public static String getString3(String key) {
        return appPrefs.getString(key, null);
    }

    public static void setGuangGao(String guangGao) {
        putString("GuangGao", guangGao);
    }

    public static String getGuangGao() {
        return getString3("GuangGao");
    }

    public static void setAdvert(String advert) {
        putString("Advert", advert);
    }

    public static String getAdvert() {
        return getString3("Advert");
    }

    public static String getDeadlineScheduleDate() {
        return getString3("deadlineScheduleDate");
    }

    public static void setDeadlineScheduleDate(String str) {
        putString("deadlineScheduleDate", str);
    }

    public static String getHomeHotMember() {
        return getString3("homeHotMember");
    }

    public static void setHomeHotMember(String data) {
        putString("homeHotMember", data);
    }

    public static String getHotPlannerMember() {
        return getString3("hotPlannerMember");
    }

    public static void setHotPlannerMember(String data) {
        putString("hotPlannerMember", data);
    }

    /**
     * Falls back to an empty string, unlike the getters built on getString3, so callers get ""
     * rather than null before a user id is stored.
     */
    public static String getUserId() {
        return getStringWithDefault("userId", "");
    }

    public static void setUserId(String userId) {
        putString("userId", userId);
    }

    public static void setName(String name) {
        putString("name", name);
    }

    public static void setUserInfo(String value) {
        putString("userInfo", value);
    }

    public static String getUserInfo() {
        return getString3("userInfo");
    }

    public static void setHistoryPhone(String phone) {
        putString("HistoryPhone", phone);
    }

    public static String getHistoryPhone() {
        return getString3("HistoryPhone");
    }

    public static void setAdType(String adType) {
        putString("adType", adType);
    }

    /**
     * Reads as "1" when no ad type has been stored.
     */
    public static String getAdType() {
        return getStringWithDefault("adType", "1");
    }

    public static void setTeamAdmin(String teamAdmin) {
        putString("TeamAdmin", teamAdmin);
    }

    public static String getTeamAdmin() {
        return getStringWithDefault("TeamAdmin", "");
    }

    public static void setTeamId(String teamId) {
        putString("TeamId", teamId);
    }

    /**
     * Reads as an empty string, not null, until a team id is stored. getTeamAdmin behaves the same
     * way.
     */
    public static String getTeamId() {
        return getStringWithDefault("TeamId", "");
    }

    public static void setSendOrderRole(String role) {
        putString("SendOrderRole", role);
    }

    public static String getSendOrderRole() {
        return getString3("SendOrderRole");
    }

    public static void setPermission(String str) {
        putString("Permission", str);
    }

    public static String getPermission() {
        return getString3("Permission");
    }

    public static void setRole(int value) {
        putInt("role", value);
    }

    /**
     * Falls back to 2 when no role is stored. getHunyuCycleSquareRoleType depends on this fallback
     * when it derives its own default.
     */
    public static int getRole() {
        return getIntWithDefault("role", 2);
    }

    /**
     * Keeps alarm ids as one comma-separated string. An id of 0 resets the list to an empty string
     * instead of being appended. Any other id is appended even if it is already present. Example:
     * from an empty list, adding 5 gives "5", adding 7 gives "5,7", and adding 5 again gives
     * "5,7,5".
     */
    public static void addAlarmId(int id) {
        String value = "";
        if (id == 0) {
            putString("alarmIds", value);
        } else {
            String string = getString3("alarmIds");
            if (!TextUtils.isEmpty(string)) {
                value = string + "," + id;
            } else {
                value = String.valueOf(id);
            }
            putString("alarmIds", value);
        }
    }

    /**
     * Rebuilds the list without any occurrence of id, writing each kept entry followed by a comma
     * and then trimming the last comma. Example: removing 5 from "5,7,5" builds "7," and stores
     * "7". Removing the only id stores an empty string. An empty or absent list is left untouched.
     */
    public static void removeAlarmId(int id) {
        String string = getString3("alarmIds");
        if (!TextUtils.isEmpty(string)) {
            String[] strings = string.split(",");
            String value = "";
            for (String splitString : strings) {
                if (!TextUtils.equals(splitString, String.valueOf(id))) {
                    value = value + splitString + ",";
                }
            }

            // The guard matters when nothing was kept: substring with length minus one on an empty
            // string would throw.
            if (!TextUtils.isEmpty(value)) {
                value = value.substring(0, value.length() - 1);
            }
            putString("alarmIds", value);
        }
    }

    /**
     * Counts how often id appears in the stored list. Returns true while that count is at most
     * two, and also when the list is empty or absent. Example: in "5,7,5", id 5 appears twice, so
     * the result is true; after one more addAlarmId(5) the count is 3 and the result is false.
     */
    public static boolean isAlarmAvailable(int id) {
        String string = getString3("alarmIds");
        if (TextUtils.isEmpty(string)) {
            return true;
        } else {
            String[] strings = string.split(",");
            int sum = 0;
            for (String splitString : strings) {
                if (TextUtils.equals(splitString, String.valueOf(id))) {
                    ++sum;
                }
            }
            return sum <= 2;
        }
    }

    public static void setNewschedules(String schedules) {
        // The schedule setters and getters from here to getScheduleCalendarData store and return
        // the caller's string as it is. The getters return null when nothing is stored.
        putString("newschedules", schedules);
    }

    public static String getNewschedules() {
        return getString3("newschedules");
    }

    public static void setLocalSchedule(String schedule) {
        putString("LocalSchedule", schedule);
    }

    public static String getLocalSchedule() {
        return getString3("LocalSchedule");
    }

    public static void setScheduleCalendarLunar(String data) {
        putString("scheduleCalendarLunar", data);
    }

    public static String getScheduleCalendarLunar() {
        return getString3("scheduleCalendarLunar");
    }

    public static void setScheduleCalendarData(String data) {
        putString("scheduleCalendarData", data);
    }

    public static String getScheduleCalendarData() {
        return getString3("scheduleCalendarData");
    }

    /**
     * Adds one to the count of the entry at postion in the stored schedule contact list, re-sorts
     * the list by count, highest first, and writes it back. postion 11 returns with no change; in
     * the 12-entry default list that is the last index. Positions refer to the list as currently
     * stored, which is its last sorted order.
     */
    public static void bumpScheduleContractCount(int postion) {
        if (postion == 11) {
            return;
        }
        // 增加点击元素
        List<Map<String, String>> maps = new ArrayList<Map<String, String>>();
        // Reads the raw array without seeding defaults. If the array does not parse, or a count is
        // not numeric, the exception is caught, its stack trace printed, and nothing is written.
        String value = getString3("ScheduleContract");
        try {
            JSONArray array = new JSONArray(value);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Map<String, String> map = JsonUtils.jsonToMap(object);
                // An index outside the array matches no entry, so the list is still re-sorted and
                // rewritten but no count changes.
                if (i == postion) {
                    int count = Integer.parseInt(map.get("count"));
                    ++count;
                    map.put("count", String.valueOf(count));
                }
                maps.add(map);
            }
            // Worked example: counts 3, 1, 1 with postion 2 become 3, 1, 2, which sort to 3, 2, 1.
            // The bumped entry moves ahead of the other entry that has count 1.
            Collections.sort(maps, new CountComparator());
            // 重新写入
            JSONArray array1 = new JSONArray();
            // Only type, name and count are copied into the rewritten array, so any other field an
            // entry carried is dropped on each bump.
            for (int i = 0; i < maps.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", maps.get(i).get("type"));
                jsonObject.put("name", maps.get(i).get("name"));
                jsonObject.put("count", maps.get(i).get("count"));
                array1.put(jsonObject);
            }
            putString("ScheduleContract", array1.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored schedule contact list as maps. If nothing is stored, it first seeds and
     * persists the built-in default: 12 entries with types "1" to "12", each with count "1". On a
     * parse failure it prints the stack trace and returns the entries parsed so far, which may be
     * none.
     */
    public static List<Map<String, String>> getScheduleContract() {
        List<Map<String, String>> maps = new ArrayList<Map<String, String>>();
        String value = getString3("ScheduleContract");
        if (TextUtils.isEmpty(value)) {
            value = "[{\"type\":\"1\",\"name\":\"新郎\",\"count\":\"1\"},{\"type\":\"2\",\"name\":\"新娘\",\"count\":\"1\"},{\"type\":\"3\",\"name\":\"策划师\",\"count\":\"1\"},{\"type\":\"4\",\"name\":\"助理\",\"count\":\"1\"},{\"type\":\"5\",\"name\":\"督导师\",\"count\":\"1\"},{\"type\":\"6\",\"name\":\"DJ师\",\"count\":\"1\"},{\"type\":\"7\",\"name\":\"VJ师\",\"count\":\"1\"},{\"type\":\"8\",\"name\":\"主持人\",\"count\":\"1\"},{\"type\":\"9\",\"name\":\"化妆师\",\"count\":\"1\"},{\"type\":\"10\",\"name\":\"摄影师\",\"count\":\"1\"},{\"type\":\"11\",\"name\":\"摄像师\",\"count\":\"1\"},{\"type\":\"12\",\"name\":\"其他\",\"count\":\"1\"}]";
            // Persisting the default gives the bump method, which does not seed, an array it can
            // parse from then on.
            putString("ScheduleContract", value);
        }
        try {
            JSONArray array = new JSONArray(value);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Map<String, String> map = JsonUtils.jsonToMap(object);
                maps.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return maps;
    }

    /**
     * Works like getScheduleContract, but for the order contact list. Its default has 10 entries
     * with types "1" to "10", each with count "1".
     */
    public static List<Map<String, String>> getOrderContract() {
        List<Map<String, String>> maps = new ArrayList<Map<String, String>>();
        String value = getString3("OrderContract");
        if (TextUtils.isEmpty(value)) {
            value = "[{\"type\":\"1\",\"name\":\"主持\",\"count\":\"1\"},{\"type\":\"2\",\"name\":\"摄像\",\"count\":\"1\"},{\"type\":\"3\",\"name\":\"跟拍\",\"count\":\"1\"},{\"type\":\"4\",\"name\":\"跟妆\",\"count\":\"1\"},{\"type\":\"5\",\"name\":\"督导\",\"count\":\"1\"},{\"type\":\"6\",\"name\":\"ＤＪ\",\"count\":\"1\"},{\"type\":\"7\",\"name\":\"ＶＪ\",\"count\":\"1\"},{\"type\":\"8\",\"name\":\"追光\",\"count\":\"1\"},{\"type\":\"9\",\"name\":\"灯光\",\"count\":\"1\"},{\"type\":\"10\",\"name\":\"其他\",\"count\":\"1\"}]";
            putString("OrderContract", value);
        }
        try {
            JSONArray array = new JSONArray(value);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Map<String, String> map = JsonUtils.jsonToMap(object);
                maps.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return maps;
    }

    /**
     * Same bump-and-re-sort as bumpScheduleContractCount, applied to the order contact list.
     * postion 9, the last index of the 10-entry default, returns with no change.
     */
    public static void bumpOrderContractCount(int postion) {
        if (postion == 9) {
            return;
        }
        // 增加点击元素
        List<Map<String, String>> maps = new ArrayList<Map<String, String>>();
        String value = getString3("OrderContract");
        try {
            JSONArray array = new JSONArray(value);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Map<String, String> map = JsonUtils.jsonToMap(object);
                if (i == postion) {
                    int count = Integer.parseInt(map.get("count"));
                    ++count;
                    map.put("count", String.valueOf(count));
                }
                maps.add(map);
            }
            Collections.sort(maps, new CountComparator());
            // 重新写入
            JSONArray array1 = new JSONArray();
            for (int i = 0; i < maps.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", maps.get(i).get("type"));
                jsonObject.put("name", maps.get(i).get("name"));
                jsonObject.put("count", maps.get(i).get("count"));
                array1.put(jsonObject);
            }
            putString("OrderContract", array1.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setContractPermission(boolean canOpen) {
        putBoolean("ContractPermission", canOpen);
    }

    public static void setAreaAlert(boolean shown) {
        putBoolean("AreaAlert", shown);
    }

    public static void setSchoolImage(String image) {
        putString("schoolImage", image);
    }

    /**
     * Falls back to a banner image path under MyApplication.baseUrl when the stored value is
     * absent or empty.
     */
    public static String getSchoolImage() {
        String data = getString3("schoolImage");
        if (TextUtils.isEmpty(data)) {
            data = MyApplication.baseUrl + "resources/images/school_blanner.png";
        }
        return data;
    }

    public static void setMusicType(String type) {
        putString("MusicType", type);
    }

    public static String getMusicType() {
        return getString3("MusicType");
    }

    public static void setAuthToken(String token) {
        putString("authToken", token);
    }

    public static String getAuthToken() {
        return getString3("authToken");
    }

    public static void setAccessToken(String token) {
        putString("accessToken", token);
    }

    public static String getAccessToken() {
        return getString3("accessToken");
    }

    public static void setOrderTime(int time) {
        putInt("OrderTime", time);
    }

    /**
     * Reads as 1 when no order time has been stored.
     */
    public static int getOrderTime() {
        return getIntWithDefault("OrderTime", 1);
    }

    /**
     * Defaults to true, so this reads as on until setVideoCourse(false) is called.
     */
    public static boolean isVideoCourse() {
        return getBooleanWithDefault("VideoCourse", true);
    }

    public static void setVideoCourse(boolean open) {
        putBoolean("VideoCourse", open);
    }

    public static void setTemplate(String template) {
        putString("template", template);
    }

    public static String getTemplate() {
        return getString3("template");
    }

    public static void setLastLoginToken(String lastLoginToken) {
        putString("LastLoginToken", lastLoginToken);
    }

    public static String getLastLoginToken() {
        return getString3("LastLoginToken");
    }

    public static void setSendOrderPrice(String price) {
        putString("SendOrderPrice", price);
    }

    public static String getSendOrderPrice() {
        return getString3("SendOrderPrice");
    }

    public static void setSendOrderProvince(String province) {
        putString("SendOrderProvince", province);
    }

    public static String getSendOrderProvince() {
        return getString3("SendOrderProvince");
    }

    public static void setWeixinProgramShareInfo(String info) {
        putString("weixinProgramShareInfo", info);
    }

    public static String getWeixinProgramShareInfo() {
        return getString3("weixinProgramShareInfo");
    }

    public static void setScheduleDate(String date) {
        putString("scheduleDate", date);
    }

    public static String getScheduleDate() {
        return getString3("scheduleDate");
    }

    public static void setPlannerHome(String home) {
        putString("PlannerHome", home);
    }

    public static void setPlannerHomeDate(String date) {
        putString("PlannerHomeDate", date);
    }

    public static String getMeContract() {
        return getString3("MeContract");
    }

    public static void setMeContract(String contract) {
        putString("MeContract", contract);
    }

    public static String getMeInfo() {
        return getString3("MeInfo");
    }

    public static void setMeInfo(String info) {
        putString("MeInfo", info);
    }

    public static String getPlannerMemberHomeDate() {
        return getString3("PlannerMemberHomeDate");
    }

    public static void setPlannerMemberHomeDate(String date) {
        putString("PlannerMemberHomeDate", date);
    }

    public static String getUploadToken() {
        return getString3("UploadToken");
    }

    public static void setUploadToken(String token) {
        putString("UploadToken", token);
    }

    public static void setUploadTokenExpireTime(String time) {
        putString("uploadTokenExpireTime", time);
    }

    public static String getUploadTokenExpireTime() {
        return getString3("uploadTokenExpireTime");
    }

    /**
     * Uses getIntPref, so an unset count reads as 0.
     */
    public static int getAttentionDynamicCount() {
        return getIntPref("AttentionDynamicCount");
    }

    public static void setAttentionDynamicCount(int count) {
        putInt("AttentionDynamicCount", count);
    }

    public static String getAttentionDynamicTime() {
        return getString3("AttentionDynamicTime");
    }

    public static void setAttentionDynamicTime(String time) {
        putString("AttentionDynamicTime", time);
    }

    public static void setPlannerOrder(String order) {
        putString("PlannerOrder", order);
    }

    public static void setPlannerOrderTime(long time) {
        putLong("PlannerOrderTime", time);
    }

    public static void setPlannerOrderShow(String show) {
        putString("PlannerOrderShow", show);
    }

    public static void setScheduleLastTime(int lastTime) {
        putInt("scheduleLastTime", lastTime);
    }

    public static int getScheduleLastTime() {
        return getIntPref("scheduleLastTime");
    }

    public static void setScheduleLastDate(long lastDate) {
        putLong("scheduleLastDate", lastDate);
    }

    /**
     * Reads as 0 when no date has been stored. getScheduleLastTime likewise reads as 0.
     */
    public static long getScheduleLastDate() {
        return getLongPref("scheduleLastDate");
    }

    public static void setProvince(String province) {
        putString("Province", province);
    }

    public static String getProvince() {
        return getString3("Province");
    }

    public static String getOfflineOrders() {
        return getString3("OfflineOrders");
    }

    public static void setOfflineOrders(String orders) {
        putString("OfflineOrders", orders);
    }

    public static void setGuideShown() {
        putBoolean("guide", true);
    }

    /**
     * Reads false until setGuideShown runs. This class has no call that sets it back to false.
     */
    public static boolean isGuideShown() {
        return getBooleanPref("guide");
    }

    public static void setSearchScheduleData(String data) {
        putString("SearchScheduleDataV435", data);
    }

    public static String getSearchScheduleData() {
        return getString3("SearchScheduleDataV435");
    }

    public static void setScheduleHintShown() {
        putBoolean("scheduleHint", true);
    }

    /**
     * Same pattern as the guide flag: false until setScheduleHintShown runs.
     */
    public static boolean isScheduleHint() {
        return getBooleanPref("scheduleHint");
    }

    public static void setScheduleLayoutMode(String mode) {
        putString("scheduleLayoutMode", mode);
    }

    /**
     * Reads as "1" when no layout mode has been stored.
     */
    public static String getScheduleLayoutMode() {
        return getStringWithDefault("scheduleLayoutMode", "1");
    }

    public static void setSearchScheduleRole(int role) {
        putInt("searchScheduleRole", role);
    }

    /**
     * Falls back to 2, the same default getRole uses.
     */
    public static int getSearchScheduleRole() {
        return getIntWithDefault("searchScheduleRole", 2);
    }

    public static String getOrderList() {
        return getString3("OrderList");
    }

    public static void setOrderList(String orders) {
        putString("OrderList", orders);
    }

    public static String getRongToken() {
        return getString3("RongToken");
    }

    public static void setRongToken(String token) {
        putString("RongToken", token);
    }

    public static String getCity() {
        return getString3("City");
    }

    public static void setCity(String city) {
        putString("City", city);
    }

    /**
     * count is unboxed before it is stored, so a null Integer throws NullPointerException.
     */
    public static void setBadgerCount(Integer count) {
        putInt("badgerCount", count);
    }

    public static int getBadgerCount() {
        return getIntWithDefault("badgerCount", 0);
    }

    public static String getPutKeFu() {
        return getString3("putKeFu");
    }

    public static void setPutKeFu(String value) {
        putString("putKeFu", value);
    }

    public static String getHunyuCycleCity() {
        return getString3("HunyuCycleCity");
    }

    public static void setHunyuCycleCity(String value) {
        putString("HunyuCycleCity", value);
    }

    public static String getHunyuCycleProvince() {
        return getString3("HunyuCycleProvince");
    }

    public static void setHunyuCycleProvince(String value) {
        putString("HunyuCycleProvince", value);
    }

    public static String getPushMessageExtra() {
        return getString3("PushMessageExtra");
    }

    public static void setPushMessageExtra(String value) {
        putString("PushMessageExtra", value);
    }

    /**
     * An absent key and a stored 0 both read as 0 and are turned into 2, so this getter never
     * returns 0.
     */
    public static int getPlannerMemberRole() {
        int role = getIntPref("PlannerMemberRole");
        return role == 0 ? 2 : role;
    }

    public static void setPlannerMemberRole(int value) {
        putInt("PlannerMemberRole", value);
    }

    /**
     * The sign alert value defaults to "1", while the youe flag and splash id below default to
     * "0".
     */
    public static String getSignAlertOpen() {
        return getStringWithDefault("signAlertOpen", "1");
    }

    public static void setSignAlertOpen(String value) {
        putString("signAlertOpen", value);
    }

    public static String getYoueFlag() {
        return getStringWithDefault("youeFlag", "0");
    }

    public static void setYoueFlag(String value) {
        putString("youeFlag", value);
    }

    public static String getYoueSplashId() {
        return getStringWithDefault("youeSplashId", "0");
    }

    public static void setYoueSplashId(String value) {
        putString("youeSplashId", value);
    }

    /**
     * -1000 marks "never stored" and maps to -4. A stored -1000 cannot be told apart from that
     * marker and also reads as -4.
     */
    public static int getHunyuCycleRecommendRoleType() {
        int roleType = getIntWithDefault("HunyuCycleRecommendRoleType", -1000);
        return roleType == -1000 ? -4 : roleType;
    }

    public static void setHunyuCycleRecommendRoleType(int value) {
        putInt("HunyuCycleRecommendRoleType", value);
    }

    public static boolean isJieDanCityPriceHint() {
        return getBooleanPref("jieDanCityPriceHint");
    }

    public static void setJieDanCityPriceHint(boolean value) {
        putBoolean("jieDanCityPriceHint", value);
    }

    public static void setAdConfig(String value) {
        putString("adConfig", value);
    }

    /**
     * Expects adConfig to hold a JSON object with an "android" object inside, and returns that
     * inner object's value for code. A missing key, a missing "android" object or malformed JSON
     * prints the stack trace and returns an empty string. An absent or empty adConfig also returns
     * an empty string.
     */
    public static String getAdConfigValue(String code) {
        String adConfig = getString3("adConfig");
        if (!TextUtils.isEmpty(adConfig)) {
            try {
                JSONObject object = new JSONObject(adConfig);
                object = object.getJSONObject("android");
                return object.getString(code);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public static void setRemoveAdTime(Long time) {
        putLong("removeAdTime", time);
    }

    /**
     * Reads as 0 when no time has been stored.
     */
    public static Long getRemoveAdTime() {
        return getLongWithDefault("removeAdTime", 0L);
    }

    /**
     * When nothing is stored, derives the value from getRole: roles 1 to 5 are used as they are,
     * and anything else gives -4. Because getRole defaults to 2, a user with no stored role reads
     * 2 here. Any stored value other than -1000, including -4, is returned unchanged.
     */
    public static int getHunyuCycleSquareRoleType() {
        int roleType = getIntWithDefault("HunyuCycleSquareRoleType", -1000);
        if (roleType == -1000) {
            roleType = -4;
            int role = getRole();
            if (role >= 1 && role <= 5)
            {
                roleType = role;
            }
        }
        return roleType;
    }

    public static void setHunyuCycleSquareRoleType(int value) {
        putInt("HunyuCycleSquareRoleType", value);
    }

    public static void setOpenAppAdToast(String value) {
        putString("openAppAdToast", value);
    }

    public static String getOpenAppAdToast() {
        return getStringWithDefault("openAppAdToast", "");
    }

    public static void setHomeUrlNew(int time) {
        putInt("homeUrlNew", time);
    }

    public static void setShareShortUrl(String value) {
        putString("shareShortUrl", value);
    }

    public static void setTeamNew(int value) {
        putInt("teamNew", value);
    }

    public static void setSplashAdMoreAndroidId(String value) {
        putString("splashAdMoreAndroidId", value);
    }

    public static String getSplashAdMoreAndroidId() {
        return getStringWithDefault("splashAdMoreAndroidId", "");
    }

    public static void setSplashBellaLorCsjId(String value) {
        putString("splashBellaLorCsjId", value);
    }

    public static String getSplashBellaLorCsjId() {
        return getString3("splashBellaLorCsjId");
    }

    public static void setSplashBellaLorYlhId(String value) {
        putString("splashBellaLorYlhId", value);
    }

    public static String getSplashBellaLorYlhId() {
        return getString3("splashBellaLorYlhId");
    }

    public static void setSplashBellaLorId(String value) {
        putString("splashBellaLorId", value);
    }

    public static String getSplashBellaLorId() {
        return getString3("splashBellaLorId");
    }

    public static void setLogDebug(boolean isDebug) {
        putBoolean("logDebug", isDebug);
    }

    public static void setTeamSuperKefu(boolean value) {
        putBoolean("teamSuperKefu", value);
    }

    public static boolean isTeamSuperKefu() {
        return getBooleanPref("teamSuperKefu");
    }

    public static void setPlannerSearchPerson(String value) {
        putString("PlannerSearchPerson", value);
    }

    public static void setLastClickAccessTime(long time) {
        putLong("LastClickAccessTime", time);
    }

    /**
     * Both click-time getters read as 0 until their setters have run.
     */
    public static long getLastClickAccessTime() {
        return getLongPref("LastClickAccessTime");
    }

    public static void setLastClickFansTime(long time) {
        putLong("LastClickFansTime", time);
    }

    public static long getLastClickFansTime() {
        return getLongPref("LastClickFansTime");
    }

    public static void setTeletext(String info) {
        putString("Teletext", info);
    }

    public static String getTeletext() {
        return getString3("Teletext");
    }

    public static void setTeletextTime(long time) {
        putLong("TeletextTime", time);
    }

    public static long getTeletextTime() {
        return getLongPref("TeletextTime");
    }

    /**
     * Stores the date at second precision in the default locale and time zone, so milliseconds are
     * lost. A new SimpleDateFormat is built on each call, so no instance of that class is shared
     * between threads.
     */
    public static void setStartImgLastShowTime(Date date) {
        String timeString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
        putString("startImgLastShowTime", timeString);
    }

    /**
     * Parses with the same pattern the setter writes. Returns null when nothing is stored or the
     * text does not parse.
     */
    public static Date getStartImgLastShowTime() {
        String timeString = getString3("startImgLastShowTime");
        if (!TextUtils.isEmpty(timeString)) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(timeString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static void setTeamHomeVideo(String value) {
        putString("teamHomeVideo", value);
    }

    public static String getTeamHomeVideo() {
        return getString3("teamHomeVideo");
    }

    public static void setTeamHomeContract(String value) {
        putString("teamHomeContract", value);
    }

    public static void setTeamHomePrice(String value) {
        putString("teamHomePrice", value);
    }

    public static String getTeamHomePrice() {
        return getString3("teamHomePrice");
    }

    public static void setTeamHomeDynamics(String value) {
        putString("teamHomeDynamics", value);
    }

    public static String getTeamHomeDynamics() {
        return getString3("teamHomeDynamics");
    }

    public static void setTeamHomeMember(String value) {
        putString("teamHomeMember", value);
    }

    public static String getTeamHomeMember() {
        return getString3("teamHomeMember");
    }

    public static void setTeamInfo(String value) {
        putString("teamInfo", value);
    }

    public static String getTeamInfo() {
        return getString3("teamInfo");
    }

    public static void setTeamCreate(boolean value) {
        putBoolean("TeamCreate", value);
    }

    public static boolean isTeamCreate() {
        // The explicit false default gives the same result as getBooleanPref.
        return getBooleanWithDefault("TeamCreate", false);
    }

    public static void setTeamScheduleCardCount(int value) {
        putInt("teamScheduleCardCount", value);
    }

    public static int getTeamScheduleCardCount() {
        // Reads as 0 until a card count has been stored.
        return getIntPref("teamScheduleCardCount");
    }

    /**
     * getStringValue and getStoredString both read any key through getString3, so an absent key
     * yields null.
     */
    public static String getStringValue(String key) {
        return getString3(key);
    }

    public static String getStoredString(String key) {
        return getString3(key);
    }

    public static void setHunyu(String hunyu) {
        putString("hunyu", hunyu);
    }

    /**
     * 婚语圈 report filters (type and module), restored per page; -4 is 全部.
     */
    public static int getTypeFilter() {
        return getIntWithDefault("hunyuCycleTypeFilter", -4);
    }

    public static void setTypeFilter(int type) {
        putInt("hunyuCycleTypeFilter", type);
    }

    public static int getModuleFilter() {
        return getIntWithDefault("hunyuCycleModuleFilter", -4);
    }

    public static void setModuleFilter(int type) {
        putInt("hunyuCycleModuleFilter", type);
    }

    public static int getUnreadCount() {
        // Reads as 0 until an unread count has been stored.
        return getIntWithDefault("hunyuCycleUnreadCount", 0);
    }

    public static void setUnreadCount(int count) {
        putInt("hunyuCycleUnreadCount", count);
    }

    public static void setLastReadTime(String time) {
        putString("hunyuCycleLastReadTime", time);
    }
}
