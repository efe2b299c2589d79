/*
 * Fills the add-schedule form and checks three outcomes against BackendStub: a stored schedule
 * record, a toast that refuses a non-numeric paid amount and sends nothing, and a schedule kept
 * locally as JSON when the stub is stopped. open seeds AppPreferenceStore with a recent save time,
 * a day and a slot, then builds the activity with type 1 plus any given extras. It then fills in
 * company, planner, address and total price. Each test signs a user in through PeopleSession
 * before opening the form.
 */
package com.welvolio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.welvolio.R;
import com.welvolio.backend.BackendStub;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.LunarDate;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 添加档期: the form is sent and stored; a price must be a number; a helper's schedule stays on the phone when the server is out of reach. */
@RunWith(RobolectricTestRunner.class)
public class AddScheduleTest {

    @Rule
    public BackendStub backend = new BackendStub();

    private AddScheduleActivity open(String day, Intent extras) {
        // the slot and day last saved (within 30 days) are offered again
        AppPreferenceStore.setScheduleLastDate(new Date().getTime());
        AppPreferenceStore.setScheduleDate(day);
        // Slot 3 is the value later expected as the stored record's time.
        AppPreferenceStore.setScheduleLastTime(3);
        // The type extra 1 is what the stored record carries as "1".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddScheduleActivity.class).putExtra("type", 1);
        // Extra values such as the helper and member tokens are merged into the same intent as the
        // type.
        if (extras != null) intent.putExtras(extras);
        AddScheduleActivity form = Robolectric.buildActivity(AddScheduleActivity.class, intent).setup().get();
        ((EditText) form.findViewById(R.id.edtCompany)).setText("金陵饭店");
        ((EditText) form.findViewById(R.id.edtPlannerName)).setText("王策划");
        ((EditText) form.findViewById(R.id.edtAddress)).setText("南京");
        ((EditText) form.findViewById(R.id.edtPriceTotal)).setText("8000");
        return form;
    }

    @Test
    public void scheduleIsSentAndStored() {
        PeopleSession.signIn(backend, "tok-add", "张三", "2");
        // The day string is later parsed as yyyy-MM-dd for the lunar check.
        String day = ScheduleSession.nextMonth(12);
        AddScheduleActivity form = open(day, null);
        form.findViewById(R.id.rightTextButton).performClick();
        // Waits for the stub to answer the save before its records are read.
        ScheduleSession.answered(backend, "addSchedule3.do");
        Map<String, String> saved = backend.find("schedules", "company", "金陵饭店");
        assertEquals(day, saved.get("scheduleDate"));
        assertEquals("3", saved.get("time"));
        assertEquals("1", saved.get("type"));
        assertEquals("tok-add", saved.get("accessToken"));
        // After saving, the sent day is kept as the last schedule date.
        assertEquals(day, AppPreferenceStore.getScheduleDate());
    }

    @Test
    public void paidAmountMustBeANumber() {
        PeopleSession.signIn(backend, "tok-add", "张三", "2");
        AddScheduleActivity form = open(ScheduleSession.nextMonth(12), null);
        ((EditText) form.findViewById(R.id.edtPricePaid)).setText("三千");
        form.findViewById(R.id.rightTextButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已收金额只能填写数字", ShadowToast.getTextOfLatestToast());
        // Lets pending work finish, so an empty call list shows that no request was sent rather
        // than one not yet made.
        backend.settle();
        assertTrue(backend.calls("addSchedule3.do").isEmpty());
    }

    @Test
    public void helpersScheduleIsKeptOnThePhoneWhenTheServerIsOutOfReach() throws Exception {
        PeopleSession.signIn(backend, "tok-kefu", "客服", "0");
        String day = ScheduleSession.nextMonth(12);
        // The helper's token and the member's token arrive as extras. The signed-in user has role
        // "0".
        AddScheduleActivity form = open(day, new Intent().putExtra("kefuAccessToken", "tok-kefu").putExtra("accessToken", "tok-member"));
        // The stub is stopped before saving, so the request cannot reach it.
        backend.stop();
        form.findViewById(R.id.rightTextButton).performClick();
        // Waits until the stored local schedule JSON includes the company name.
        backend.waitFor(() -> AppPreferenceStore.getLocalSchedule().contains("金陵饭店"));
        JSONObject local = new JSONArray(AppPreferenceStore.getLocalSchedule()).getJSONObject(0);
        assertEquals("金陵饭店", local.getString("company"));
        assertEquals(day, local.getString("scheduleDate"));
        // The stored lunar text must equal a LunarDate built from the same day.
        assertEquals(new LunarDate(new SimpleDateFormat("yyyy-MM-dd").parse(day)).toString(), local.getString("lunar"));
        assertTrue(form.isFinishing());
    }
}
