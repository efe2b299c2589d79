/*
 * Drives the cooperation screens under Robolectric against the BackendStub rule, which stores
 * records and answers the app's requests. setUp signs in one user, registers a second, and stores
 * one cooperationUsers record linking the two tokens, so the list holds exactly one partner and
 * the partner page opens already cooperating. The first test goes from the list cell to the
 * partner page by the Intent its click starts; the second ends the cooperation through a confirm
 * dialog and checks both the stored records and the button label.
 */
package com.welvolio.activity;

import static com.welvolio.backend.BackendStub.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.welvolio.R;
import com.welvolio.backend.BackendStub;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** The cooperation network: partners by role, a partner's page, ending a cooperation. */
@RunWith(RobolectricTestRunner.class)
public class CooperationTest {

    @Rule
    public BackendStub backend = new BackendStub();

    @Before
    public void setUp() {
        PeopleSession.signIn(backend, "tok-me", "小王", "1");
        // The partner gets role 2, the same role the partner page is opened with later.
        PeopleSession.user(backend, "tok-li", "李四", "2");
        backend.add("cooperationUsers", record("accessToken", "tok-me", "userAccessToken", "tok-li",
                "marketPrice", "3000", "cooperationPrice", "2500"));
    }

    @Test
    public void aPartnerIsListedUnderItsRoleAndOpensItsPage() {
        CooperationActivity cooperation = Robolectric.buildActivity(CooperationActivity.class).setup().get();
        // The grid fills from the listCooperation.do answer, so it is read only after that request
        // has been let through.
        PeopleSession.loaded(backend, "listCooperation.do");
        GridView grid = cooperation.findViewById(R.id.userGrid);
        assertEquals(1, grid.getAdapter().getCount());
        // getView with a null convertView builds a fresh cell just as the grid would, so its name
        // and click listener can be checked without a layout pass.
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("李四", ((TextView) cell.findViewById(R.id.txt_name)).getText().toString());
        cell.findViewById(R.id.container).performClick();
        // getNextStartedActivity returns the Intent the click started without launching the
        // screen, so only its target and extras are checked.
        Intent next = Shadows.shadowOf(cooperation).getNextStartedActivity();
        assertEquals(CooperationUserHomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("tok-li", next.getStringExtra("userAccessToken"));
    }

    @Test
    public void endingACooperationRemovesIt() {
        Intent intent = new Intent().putExtra("userAccessToken", "tok-li").putExtra("role", 2);
        CooperationUserHomeActivity home = Robolectric.buildActivity(CooperationUserHomeActivity.class, intent).setup().get();
        PeopleSession.loaded(backend, "getCooperationUserInfo.do");
        TextView state = home.findViewById(R.id.tvCooperation);
        assertEquals("已合作", state.getText().toString());

        home.findViewById(R.id.l_cooperation).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_pos).performClick();
        // The empty record list and the label are checked only after the cancel call, since both
        // change in answer to it.
        backend.waitForCall("cancelCooperationUser.do");
        assertTrue(backend.records("cooperationUsers").isEmpty());
        assertEquals("+合作", state.getText().toString());
    }
}
