/*
 * Exercises AppPreferenceStore, RoleNames and AppUtils.isValidPhoneNumber in Robolectric's
 * application context. init is called with the name of an older preferences file, and its values
 * are expected to be readable through the store while that file ends up empty. The other tests
 * check the limit on reminder ids, the ranking of contact roles by use, the names for role codes,
 * and the phone number check.
 */
package com.welvolio.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The stored settings the screens share: migration, reminder ids, contact roles, role names, phone check. */
@RunWith(RobolectricTestRunner.class)
public class AppPreferenceStoreTest {

    @Test
    public void oldPreferencesMoveIntoTheStoreOnce() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences old = context.getSharedPreferences("old_prefs", Context.MODE_PRIVATE);
        old.edit().putString("accessToken", "t-9").putInt("role", 1).putBoolean("guide", true).commit();
        // init takes the old file's name and moves its keys into the store, which is why the old
        // file must be empty afterwards.
        AppPreferenceStore.init(context, "old_prefs");
        assertEquals("t-9", AppPreferenceStore.getAccessToken());
        assertEquals(1, AppPreferenceStore.getRole());
        assertTrue(old.getAll().isEmpty());
        // With role 1 migrated, RoleNames gives 公司 as the organisation name and 策划师 as the role
        // name.
        assertEquals("公司", RoleNames.getOrgName());
        assertEquals("策划师", RoleNames.getRoleName());
    }

    @Test
    public void aReminderIdCountsUpToTwiceAndIsRemovedEverywhere() {
        AppPreferenceStore.addAlarmId(5);
        AppPreferenceStore.addAlarmId(7);
        // Two copies of id 5 still count as available.
        AppPreferenceStore.addAlarmId(5);
        assertTrue(AppPreferenceStore.isAlarmAvailable(5));
        AppPreferenceStore.addAlarmId(5);
        // A third copy of id 5 makes it unavailable, so an id may be stored at most twice.
        assertFalse(AppPreferenceStore.isAlarmAvailable(5));
        // Every copy of 5 is removed, which leaves only "7" in the stored text.
        AppPreferenceStore.removeAlarmId(5);
        assertEquals("7", AppPreferenceStore.getString3("alarmIds"));
        // Adding id 0 empties the whole stored list, so "7" is gone as well.
        AppPreferenceStore.addAlarmId(0);
        assertEquals("", AppPreferenceStore.getString3("alarmIds"));
    }

    @Test
    public void contactRolesRankByUse() {
        // Before any bump, 新郎 comes first in the default order.
        assertEquals("新郎", AppPreferenceStore.getScheduleContract().get(0).get("name"));
        // Indices refer to the current ranked list: after this bump 主持人 moves to index 0, so the
        // next call with 0 bumps it again and its count becomes "3".
        AppPreferenceStore.bumpScheduleContractCount(7);     // 主持人
        AppPreferenceStore.bumpScheduleContractCount(0);     // now 主持人 again
        // Index 11 is the last of the 12 slots and is not counted, so 新郎 stays second.
        AppPreferenceStore.bumpScheduleContractCount(11);    // the last slot never counts
        List<Map<String, String>> roles = AppPreferenceStore.getScheduleContract();
        assertEquals("主持人", roles.get(0).get("name"));
        assertEquals("3", roles.get(0).get("count"));
        assertEquals("新郎", roles.get(1).get("name"));
        assertEquals(12, roles.size());
    }

    @Test
    public void roleCodesAndPhoneNumbers() {
        // Code "28" maps to 管家, while a code that is not a number, or "29", gives an empty string.
        assertEquals("管家", RoleNames.getRoleNameByCode("28"));
        assertEquals("", RoleNames.getRoleNameByCode("abc"));
        assertEquals("", RoleNames.getRoleNameByCode("29"));
        assertTrue(AppUtils.isValidPhoneNumber("13912345678"));
        // A number starting with 12 is rejected, and so is one with 10 digits.
        assertFalse(AppUtils.isValidPhoneNumber("12912345678"));
        assertFalse(AppUtils.isValidPhoneNumber("1391234567"));
    }
}
