/*
 * Covers the questionnaire screens. A planner builds a question template in WenJuanEditActivity
 * and saves it, then opens the list of couples' answers and one answer's detail. An empty template
 * or a blank question is refused with a toast. addQuestion drives the add dialog by child
 * position, so it needs the dialog's EditText first and its confirm button second.
 */
package com.welvolio.activity;

import static com.welvolio.backend.BackendStub.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvolio.R;
import com.welvolio.backend.BackendStub;
import com.welvolio.view.LinearListView;

import org.json.JSONArray;
import java.util.Map;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The couple questionnaire: the planner's template, then the couples' answers. */
@RunWith(RobolectricTestRunner.class)
public class WenJuanTest {

    @Rule
    public BackendStub backend = new BackendStub();

    @Before
    public void setUp() {
        // Every test runs as planner token tok-p with role "1".
        PeopleSession.signIn(backend, "tok-p", "策划王", "1");
    }

    /**
     * The dialog's content root holds one box: child 0 is the question field, child 1 the confirm
     * button.
     */
    private static void addQuestion(Activity screen, String text) {
        screen.findViewById(R.id.lAdd).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup layout = (ViewGroup) dialog.findViewById(android.R.id.content);
        ViewGroup box = (ViewGroup) layout.getChildAt(0);
        ((EditText) box.getChildAt(0)).setText(text);
        box.getChildAt(1).performClick();
    }

    @Test
    public void plannerSavesTheTemplateAndReadsAnAnswer() throws Exception {
        // The same intent, with scheduleId s1 and an empty plannerOrderId, later opens the answer
        // list, so both screens work on one schedule.
        Intent intent = new Intent().putExtra("scheduleId", "s1").putExtra("plannerOrderId", "");
        WenJuanEditActivity edit = Robolectric.buildActivity(WenJuanEditActivity.class, intent).setup().get();
        // The template load is awaited first, so the added questions are not replaced by its
        // answer.
        PeopleSession.loaded(backend, "getWenjuan.do");
        addQuestion(edit, "你们是怎么认识的？");
        addQuestion(edit, "婚礼想要什么风格？");
        // Saving sends editWenjuan.do; the wait makes the template record exist before it is read.
        edit.findViewById(R.id.tvSave).performClick();
        backend.waitForCall("editWenjuan.do");

        // Questions are stored as a JSON array of strings in the order added, so index 1 is the
        // second question.
        Map<String, String> template = backend.find("wenJuanTemplates", "accessToken", "tok-p");
        JSONArray questions = new JSONArray(template.get("questions"));
        assertEquals("婚礼想要什么风格？", questions.getString(1));
        assertEquals("s1", template.get("scheduleId"));
        // After saving, the editor finishes and starts WebActivity.
        assertTrue(edit.isFinishing());
        assertEquals(WebActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());

        // Each answer's questions field is a JSON array of title and content objects; the detail
        // must show the groom's name and the first content.
        backend.add("wenJuanUsers", record("scheduleId", "s1", "plannerOrderId", "", "marryRole", "1", "time", "2024-05-01",
                "name", "新郎张", "marryDate", "2024-10-01", "questions", "[{\"title\":\"你们是怎么认识的？\",\"content\":\"同学\"}]"), "wenJuanUserId");
        WenJuanUserListActivity list = Robolectric.buildActivity(WenJuanUserListActivity.class, intent).setup().get();
        PeopleSession.loaded(backend, "wenJuanUserList.do");
        ListView rows = list.findViewById(R.id.listView);
        // Tapping row 0 starts the detail, and its intent is used to build that screen.
        shadowOf(rows).performItemClick(0);
        WenJuanUserDetailActivity detail = Robolectric.buildActivity(WenJuanUserDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        PeopleSession.loaded(backend, "wenJuanUserDetail.do");
        assertEquals("新郎张", ((EditText) detail.findViewById(R.id.edtMarryName)).getText().toString());
        LinearListView answers = detail.findViewById(R.id.listView);
        // Answers are rows of a LinearListView, each holding its content in lic_item_content.
        assertEquals("同学", ((EditText) answers.getChildAt(0).findViewById(R.id.lic_item_content)).getText().toString());
    }

    @Test
    public void aTemplateWithoutQuestionsIsNotSaved() {
        WenJuanEditActivity edit = Robolectric.buildActivity(WenJuanEditActivity.class, new Intent()).setup().get();
        PeopleSession.loaded(backend, "getWenjuan.do");
        // Saving with no questions gives one toast and does not finish the editor.
        edit.findViewById(R.id.tvSave).performClick();
        backend.settle();
        assertEquals("请填写问卷问题之后再保存", ShadowToast.getTextOfLatestToast());
        // A question of only spaces gets a different toast; neither case calls editWenjuan.do.
        addQuestion(edit, "  ");
        backend.settle();
        assertEquals("请输入问卷问题", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.calls("editWenjuan.do").isEmpty());
        assertFalse(edit.isFinishing());
    }
}
