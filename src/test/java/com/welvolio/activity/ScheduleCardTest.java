package com.welvolio.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.welvolio.R;
import com.welvolio.backend.BackendStub;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 档期卡: the card is generated for the signed-in user, and its settings switch what it shows. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleCardTest {

    @Rule
    public BackendStub backend = new BackendStub();

    @Test
    public void cardIsGeneratedAndItsTextSwitchedOn() {
        PeopleSession.signIn(backend, "tok-card", "李四", "2");
        ScheduleCardActivity card = Robolectric.buildActivity(ScheduleCardActivity.class).setup().get();
        ScheduleSession.answered(backend, "generateScheduleCard2.do");
        assertEquals("tok-card", backend.calls("generateScheduleCard2.do").get(0).get("accessToken"));
        View image = card.findViewById(R.id.rlImage); // the drawn card (a placeholder here) is fitted to the screen's width once loaded
        backend.waitFor(() -> image.getLayoutParams().width == card.getWindowManager().getDefaultDisplay().getWidth());

        card.findViewById(R.id.btn_set).performClick();
        Intent next = shadowOf(card).getNextStartedActivity();
        ScheduleCardSetActivity set = Robolectric.buildActivity(ScheduleCardSetActivity.class, next).setup().get();
        ScheduleSession.answered(backend, "getScheduleCardInfo.do");
        assertEquals(View.GONE, set.findViewById(R.id.lText).getVisibility());
        set.findViewById(R.id.iv_text).performClick();
        backend.waitForCall("setScheduleCardInfo.do");
        assertEquals("1", backend.find("scheduleCardInfos", "accessToken", "tok-card").get("textShow"));
        assertEquals(View.VISIBLE, set.findViewById(R.id.lText).getVisibility());
    }
}
