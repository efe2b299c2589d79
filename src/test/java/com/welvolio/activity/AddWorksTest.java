/*
 * Publishes works through the ＋ menu (AddActivity) and its video and image-text screens, checking
 * what BackendStub stores and which inputs are refused. setUp signs in 小王 with token tok-me before
 * every test. Stored works are read from the dynamics records, where type "2" is a video and "3"
 * an image-text work. Pictures are supplied through PeopleSession.pick, and each upload key is
 * traced back to its file name through the uploads records.
 */
package com.welvolio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.welvolio.R;
import com.welvolio.backend.BackendStub;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

/** Publish works from the ＋ menu: a video link, an image-text work. */
@RunWith(RobolectricTestRunner.class)
public class AddWorksTest {

    @Rule
    public BackendStub backend = new BackendStub();

    @Before
    public void setUp() {
        PeopleSession.signIn(backend, "tok-me", "小王", "2");
    }

    @Test
    public void theMenuOpensVideoPublishingAndTheVideoIsStored() {
        AddActivity menu = Robolectric.buildActivity(AddActivity.class).setup().get();
        // The menu entry only starts the next screen, which is then built from the started intent.
        menu.findViewById(R.id.civ_add_video).performClick();
        Intent next = Shadows.shadowOf(menu).getNextStartedActivity();
        assertEquals(AddVideoActivity.class.getName(), next.getComponent().getClassName());

        AddVideoActivity video = Robolectric.buildActivity(AddVideoActivity.class, next).setup().get();
        ((EditText) video.findViewById(R.id.edtContent)).setText("我们的婚礼");
        ((EditText) video.findViewById(R.id.edtUrl)).setText("https://v.qq.com/x/page/k0012abcd.html");
        video.findViewById(R.id.rightTextButton).performClick();
        // Records are read only after the stub has seen addVideo.do.
        backend.waitForCall("addVideo.do");

        Map<String, String> work = backend.records("dynamics").get(0);
        assertEquals("2", work.get("type"));
        // The work is stored under the signed-in user's token as userAccessToken.
        assertEquals("tok-me", work.get("userAccessToken"));
        assertEquals("https://v.qq.com/x/page/k0012abcd.html", work.get("url"));
        assertTrue(video.isFinishing());
    }

    @Test
    public void anImageTextWorkWithTwoUploadedPicturesIsPublished() throws Exception {
        // Write-storage is granted before the image-text screen is built, so it is already allowed
        // when the screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AddActivity menu = Robolectric.buildActivity(AddActivity.class).setup().get();
        menu.findViewById(R.id.civ_add_teletext).performClick();
        AddTeletextActivity teletext = Robolectric.buildActivity(AddTeletextActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        // The screen requests an upload token from the server when it opens; pictures are picked
        // only after that call.
        backend.waitForCall("getQiniuToken.do");
        PeopleSession.pick(teletext.findViewById(R.id.tv_image), "ring.png", "vows.png");
        // Waits for the upload-success toast before the cover is picked, so both block pictures
        // are uploaded first.
        backend.waitFor(() -> "图片上传成功！".equals(ShadowToast.getTextOfLatestToast()));
        PeopleSession.pick(teletext.findViewById(R.id.iv_title), "cover.png");
        ((EditText) teletext.findViewById(R.id.edtTitle)).setText("海边婚礼");
        teletext.findViewById(R.id.rightTextButton).performClick();
        backend.waitForCall("addTeletext2.do");

        Map<String, String> work = backend.records("dynamics").get(0);
        assertEquals("3", work.get("type"));
        assertEquals("海边婚礼", work.get("content"));
        // The cover is stored as its plain file name, while each block stores an upload key.
        assertEquals("cover.png", work.get("image"));
        JSONArray blocks = new JSONArray(work.get("teletexts"));
        // Each block's image value is an upload key. Looking it up in uploads gives the picked
        // file, and the blocks keep the pick order: ring, then vows.
        assertEquals("ring.png", backend.find("uploads", "key", blocks.getJSONObject(0).getString("image")).get("file"));
        assertEquals("vows.png", backend.find("uploads", "key", blocks.getJSONObject(1).getString("image")).get("file"));
        assertTrue(teletext.isFinishing());
    }

    @Test
    public void aTextBlockTappedAgainOpensWithItsEditedText() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AddTeletextActivity teletext = Robolectric.buildActivity(AddTeletextActivity.class).setup().get();
        teletext.findViewById(R.id.tv_text).performClick();
        shadowOf(teletext).receiveResult(shadowOf(teletext).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("content", "初稿"));
        // itemViews is private, so it is read by reflection. Its first block was created from the
        // "初稿" result.
        List<AddTeletextActivity.ItemView> blocks = ReflectionHelpers.getField(teletext, "itemViews");
        blocks.get(0).tvText.performClick();
        // The second result edits the first block. Tapping that block again must open the editor
        // with the edited text as its content extra.
        shadowOf(teletext).receiveResult(shadowOf(teletext).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("content", "改过的文字"));
        blocks.get(0).tvText.performClick();
        assertEquals("改过的文字", shadowOf(teletext).getNextStartedActivity().getStringExtra("content"));
    }

    @Test
    public void aVideoWithoutAnAddressIsNotSent() {
        AddVideoActivity video = Robolectric.buildActivity(AddVideoActivity.class).setup().get();
        ((EditText) video.findViewById(R.id.edtContent)).setText("没有地址");
        video.findViewById(R.id.rightTextButton).performClick();
        // Lets pending work finish, so an empty call list means nothing was sent.
        backend.settle();
        assertEquals("视频地址不能为空！", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.calls("addVideo.do").isEmpty());
    }

    @Test
    public void onlyYoukuAndTencentAddressesAreTaken() {
        AddVideoActivity video = Robolectric.buildActivity(AddVideoActivity.class).setup().get();
        ((EditText) video.findViewById(R.id.edtUrl)).setText("https://www.example.org/v/1.mp4");
        video.findViewById(R.id.rightTextButton).performClick();
        backend.settle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("仅支持优酷、腾讯视频"));
        assertTrue(backend.calls("addVideo.do").isEmpty());
    }
}
