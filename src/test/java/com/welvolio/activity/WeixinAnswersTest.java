/*
 * Plays WeChat's replies to the app without WeChat installed. weixinAnswers builds the SDK's
 * launch args around a response bundle, catches the Intent MMessageActV2.send would start, and
 * runs the app's entry activity with it, which must finish at once. The tests then check that the
 * screen waiting for the answer reacts. Binding from settings or from the main screen sends the
 * returned code to weixinAuthLogin.do and shows 微信绑定成功, while a cancel sends nothing. A team
 * wallet recharge shows 充值成功！ only after the pay response arrives. shown() searches every shown
 * dialog for a message.
 */
package com.welvolio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.welvolio.MainActivity;
import com.welvolio.R;
import com.welvolio.backend.BackendStub;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.wxapi.WXEntryActivity;
import com.welvolio.wxapi.WXPayEntryActivity;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** WeChat's answers (played here, WeChat is not on this machine) reach the screens waiting for them. */
@RunWith(RobolectricTestRunner.class)
public class WeixinAnswersTest {

    @Rule
    public BackendStub backend = new BackendStub();

    /** WeChat's part: the SDK's own channel carries the SDK's own response bundle to the app's entry. */
    private static void weixinAnswers(Class<? extends Activity> entry, BaseResp resp) {
        // The args name this app's package and the entry class, and use the start-activity launch
        // mode so send hands its intent to startActivity.
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = entry.getName();
        args.launchMode = ConstantsAPI.LaunchApplication.LAUNCH_MODE_USING_START_ACTIVITY;
        args.bundle = new Bundle();
        // The response writes its fields into the bundle, and the token key and value mark the
        // bundle as an SDK message.
        resp.toBundle(args.bundle);
        args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        // startActivity is overridden to keep the intent in a one-element array instead of
        // launching, so the entry activity can then be built with it.
        Intent[] sent = new Intent[1];
        MMessageActV2.send(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public void startActivity(Intent intent) {
                sent[0] = intent;
            }
        }, args);
        // The entry activity must pass the answer on and finish during setup; idling the main
        // looper then runs what it posted to the waiting screen.
        assertTrue(Robolectric.buildActivity(entry, sent[0]).setup().get().isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * True if any dialog still showing has a txt_msg view with exactly this text; dialogs without
     * that view are skipped before the cast.
     */
    private static boolean shown(String message) {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.txt_msg) != null
                && message.equals(((TextView) d.findViewById(R.id.txt_msg)).getText().toString()));
    }

    /**
     * Builds a login response; for a cancel the code is null.
     */
    private static SendAuth.Resp auth(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        return resp;
    }

    @Test
    public void settingsBindsWeixinWithTheCodeWeixinAnswers() {
        PeopleSession.signIn(backend, "tok-wx", "小王", "2");
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        PeopleSession.loaded(backend, "getWeixinLoginBindInfo.do");
        // Opening the bind row and picking the first entry of the option dialog starts the WeChat
        // request, leaving settings waiting for an answer.
        set.findViewById(R.id.lBindWeixinLogin).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content)).getChildAt(0).performClick();

        // A user-cancel answer must not reach the backend; settle gives a request the chance to
        // appear before the empty check.
        weixinAnswers(WXEntryActivity.class, auth(BaseResp.ErrCode.ERR_USER_CANCEL, null));
        backend.settle();
        assertTrue(backend.calls("weixinAuthLogin.do").isEmpty());

        // An ERR_OK answer sends its code to weixinAuthLogin.do and shows the bind success
        // message.
        weixinAnswers(WXEntryActivity.class, auth(BaseResp.ErrCode.ERR_OK, "wx-code-1"));
        backend.waitForCall("weixinAuthLogin.do");
        assertEquals("wx-code-1", backend.calls("weixinAuthLogin.do").get(0).get("code"));
        assertTrue(shown("微信绑定成功"));
        ImageView avatar = set.findViewById(R.id.ivWeixinAvatar);
        // The avatar loads asynchronously; each poll advances the looper by 100 ms and passes once
        // the drawable comes from neither placeholder resource.
        backend.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the image loader hands its results on after a moment
            int from = shadowOf(avatar.getDrawable()).getCreatedFromResId();
            return from != R.drawable.icon_no && from != R.drawable.head;
        });
        // The backend served the image named after the bound code.
        assertTrue(backend.paths().contains("resources/weixin/wx-code-1.png -> image"));
    }

    @Test
    public void aHubAskingForBindingTakesWeixinsAnswer() {
        PeopleSession.signIn(backend, "tok-wx", "小王", "2");
        // A start info with weixinBind "1" makes the main screen ask for binding after
        // getStartInfo.do, without settings being open.
        backend.add("startInfos", Collections.singletonMap("weixinBind", "1"));
        Robolectric.buildActivity(MainActivity.class).setup();
        backend.waitForCall("getStartInfo.do");

        weixinAnswers(WXEntryActivity.class, auth(BaseResp.ErrCode.ERR_OK, "wx-code-2"));
        backend.waitForCall("weixinAuthLogin.do");
        assertTrue(shown("微信绑定成功"));
        // The bind is stored for this token with the code from the answer.
        assertEquals("wx-code-2", backend.find("weixinBinds", "accessToken", "tok-wx").get("code"));
    }

    @Test
    public void aWeixinRechargeIsPaidOnlyWhenWeixinSaysSo() {
        // The boss's team starts with balance 50, and its id goes both into the user map and into
        // preferences.
        Map<String, String> me = PeopleSession.signIn(backend, "boss", "李老板", "1");
        Map<String, String> team = backend.add("teams", BackendStub.record("name", "喜乐公司", "balance", "50"), "teamId");
        me.put("teamId", team.get("teamId"));
        AppPreferenceStore.setTeamId(team.get("teamId"));
        TeamWalletActivity wallet = Robolectric.buildActivity(TeamWalletActivity.class).setup().get();
        backend.idle();
        wallet.findViewById(R.id.btn_team_wallet_cz).performClick();
        android.app.Dialog pay = ShadowDialog.getLatestDialog();
        // The tenpay tab picks WeChat pay; 100 is entered, and OK sends the order, after which
        // success must not show yet.
        pay.findViewById(R.id.l_tab_tenpay).performClick();
        ((EditText) pay.findViewById(R.id.edt_money)).setText("100");
        pay.findViewById(R.id.btn_ok).performClick();
        backend.idle();
        assertFalse(shown("充值成功！"));

        // A new PayResp keeps errCode 0, ERR_OK, so this answer is a success; the wallet then
        // shows it and fetches the balance again, for two getTeamBalance.do calls in all.
        weixinAnswers(WXPayEntryActivity.class, new PayResp());
        backend.idle();
        assertTrue(shown("充值成功！"));
        assertEquals(2, backend.calls("getTeamBalance.do").size());
    }
}
