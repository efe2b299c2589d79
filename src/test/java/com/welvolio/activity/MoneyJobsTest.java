/*
 * Covers the wallet, withdrawal, team wallet and company certification screens, all as one
 * signed-in user whose record is kept in me. setUp stores a wallet with balance 500.00 and one
 * income entry; withdrawFromTheWallet opens it, checks that data and fills the withdrawal form,
 * leaving the amount to each test. A withdrawal goes submit, code dialog, confirm, with balances
 * and records checked after. Team tests store a team and point both the user record and
 * AppPreferenceStore at it. Certification tests drive CompanyAuthActivity through uploads, submit
 * and audit.
 */
package com.welvolio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvolio.R;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.backend.BackendStub;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.LoginUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Wallets, withdrawal and team recharge; company certification. */
@RunWith(RobolectricTestRunner.class)
public class MoneyJobsTest {

    @Rule
    public BackendStub backend = new BackendStub();

    private Map<String, String> me;

    @Before
    public void signIn() {
        me = PeopleSession.signIn(backend, "boss", "李老板", "1");
        backend.add("wallets", BackendStub.record("accessToken", "boss", "balance", "500.00", "totalIncome", "800.00",
                "noArriveMoney", "100.00", "moneyDesc", "余额可提现"));
        backend.add("walletIncomes", BackendStub.record("accessToken", "boss", "type", "1", "title", "档期定金", "money", "800.00",
                "time", "2030-05-01 10:00", "bookId", ""));
    }

    /**
     * Returns the withdrawal screen with name and account filled, so each test sets only the
     * amount; it also asserts the wallet showed the stored balance and one income row.
     */
    private WalletWithdrawActivity withdrawFromTheWallet() {
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        // The wallet fills from backend answers, so its views are read only after pending work has
        // run.
        backend.idle();
        assertEquals("500.00", ((TextView) wallet.findViewById(R.id.tvBalance)).getText().toString());
        assertEquals(1, ((ListView) wallet.findViewById(R.id.listView1)).getAdapter().getCount());
        wallet.findViewById(R.id.tvWithdraw).performClick();
        Intent next = shadowOf(wallet).getNextStartedActivity();
        // The withdrawal screen is built from the Intent the wallet started, keeping whatever
        // extras that Intent carries.
        WalletWithdrawActivity withdraw = Robolectric.buildActivity(WalletWithdrawActivity.class, next).setup().get();
        backend.idle();
        ((EditText) withdraw.findViewById(R.id.edtRealName)).setText("李老板");
        ((EditText) withdraw.findViewById(R.id.edtAlipayNum)).setText("boss@example.com");
        return withdraw;
    }

    @Test
    public void aWithdrawalConfirmedByItsCodeLeavesTheBalance() {
        WalletWithdrawActivity withdraw = withdrawFromTheWallet();
        ((EditText) withdraw.findViewById(R.id.edtWithdraw)).setText("200");
        withdraw.findViewById(R.id.btnSubmit).performClick();
        backend.idle();
        Dialog code = ShadowDialog.getLatestDialog();
        assertEquals("验证码已发送到您的手机", ((TextView) code.findViewById(R.id.id_08c0)).getText().toString());
        ((EditText) code.findViewById(R.id.id_01d7)).setText(backend.records("withdraws").get(0).get("code"));
        code.findViewById(R.id.id_099a).performClick();
        backend.idle();
        // 500.00 minus 200 leaves 300.00, and the withdrawal is also stored as a walletIncomes
        // entry of type 2 with money -200.
        assertEquals("300.00", backend.find("wallets", "accessToken", "boss").get("balance"));
        assertEquals("-200", backend.find("walletIncomes", "type", "2").get("money"));
        assertEquals("boss@example.com", backend.calls("submitWithdraw.do").get(0).get("alipayNum"));
    }

    @Test
    public void moreThanTheBalanceIsRefusedAndNothingIsWithdrawn() {
        WalletWithdrawActivity withdraw = withdrawFromTheWallet();
        ((EditText) withdraw.findViewById(R.id.edtWithdraw)).setText("900");
        withdraw.findViewById(R.id.btnSubmit).performClick();
        backend.idle();
        // 900 exceeds the 500.00 balance, so the screen refuses with a toast before any withdraws
        // record exists.
        assertEquals("提现金额超出可提现余额", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.records("withdraws").isEmpty());
        assertEquals("500.00", backend.find("wallets", "accessToken", "boss").get("balance"));
    }

    @Test
    public void aWrongCodeMovesNoMoney() {
        WalletWithdrawActivity withdraw = withdrawFromTheWallet();
        ((EditText) withdraw.findViewById(R.id.edtWithdraw)).setText("200");
        withdraw.findViewById(R.id.btnSubmit).performClick();
        backend.idle();
        Dialog code = ShadowDialog.getLatestDialog();
        ((EditText) code.findViewById(R.id.id_01d7)).setText("000000");
        code.findViewById(R.id.id_099a).performClick();
        backend.idle();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("500.00", backend.find("wallets", "accessToken", "boss").get("balance"));
    }

    @Test
    public void aTeamRechargeStaysAnUnpaidOrder() {
        // The returned map carries the generated teamId, which is copied to the user record and to
        // the app preferences so the stub and the screen agree on the team.
        Map<String, String> team = backend.add("teams", BackendStub.record("name", "喜乐公司", "balance", "50"), "teamId");
        me.put("teamId", team.get("teamId"));
        AppPreferenceStore.setTeamId(team.get("teamId"));
        TeamWalletActivity wallet = Robolectric.buildActivity(TeamWalletActivity.class).setup().get();
        backend.idle();
        // The team balance is stored as 50 but shown as 50.0.
        assertEquals("50.0", ((TextView) wallet.findViewById(R.id.tvBalance)).getText().toString());
        wallet.findViewById(R.id.btn_team_wallet_cz).performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        // The l_tab_tenpay tab is what makes the order's payType weixin, as checked below.
        pay.findViewById(R.id.l_tab_tenpay).performClick();
        ((EditText) pay.findViewById(R.id.edt_money)).setText("100");
        pay.findViewById(R.id.btn_ok).performClick();
        backend.idle();
        Map<String, String> order = backend.records("orders_teamRecharge").get(0);
        assertEquals("100.0", order.get("money"));
        assertEquals("weixin", order.get("payType"));
        // No payment completes here, so the order stays at paid 0 and the team balance is still
        // 50.
        assertEquals("0", order.get("paid"));
        assertEquals("50", backend.find("teams", "teamId", team.get("teamId")).get("balance"));
    }

    @Test
    public void aMembersCutShowsOnceSet() {
        Map<String, String> team = backend.add("teams", BackendStub.record("name", "喜乐公司"), "teamId");
        me.put("teamId", team.get("teamId"));
        PeopleSession.user(backend, "anna", "安娜", "3").put("teamId", team.get("teamId"));
        AppPreferenceStore.setTeamId(team.get("teamId"));
        TeamWalletUserMoneyListActivity cuts = Robolectric.buildActivity(TeamWalletUserMoneyListActivity.class).setup().get();
        backend.idle();
        ListView list = cuts.findViewById(R.id.listView);
        // The row's ViewHolder is kept as a tag under map_list_holder; its text views are used by
        // index: 1 the set link, 2 the state text, 3 the value.
        MapListAdapter.ViewHolder anna = (MapListAdapter.ViewHolder) list.getAdapter().getView(1, null, list).getTag(R.id.map_list_holder);
        assertEquals("未设置抽成！", anna.textViews.get(2).getText().toString());
        anna.textViews.get(1).performClick(); // 设置
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content)).getChildAt(0).performClick(); // 按百分比抽成
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edtNum)).setText("20");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
        backend.idle();
        // The row is rebuilt from the adapter after the request so the checks see the updated
        // data.
        anna = (MapListAdapter.ViewHolder) list.getAdapter().getView(1, null, list).getTag(R.id.map_list_holder);
        assertEquals("已申请抽成比例：", anna.textViews.get(2).getText().toString());
        // Entering 20 under the first option shows as 20%.
        assertEquals("20%", anna.textViews.get(3).getText().toString());
    }

    @Test
    public void aFirstCertificationUploadsItsLicenceAndIsSent() throws Exception {
        LoginUtil.refreshUploadToken(); // what the hub does once started
        // The token call is awaited before the screen opens, so it has finished before the first
        // upload starts.
        backend.waitForCall("getQiniuToken.do");
        CompanyAuthActivity auth = Robolectric.buildActivity(CompanyAuthActivity.class).setup().get();
        backend.idle();
        String[] slots = {"licence.png", "front.png", "back.png"};
        int[] tiles = {R.id.l_upload_company, R.id.l_upload_idcard1, R.id.l_upload_idcard2};
        // Each tile is picked in turn and the wait counts stored uploads, so image i is stored
        // before the next pick; uploaded is copied because a lambda may only capture an
        // effectively final local.
        for (int i = 0; i < 3; i++) {
            PeopleSession.pick(auth.findViewById(tiles[i]), slots[i]);
            int uploaded = i + 1;
            backend.waitFor(() -> backend.records("uploads").size() == uploaded);
            backend.settle();
            assertEquals("上传图片成功！", ShadowToast.getTextOfLatestToast());
        }
        ((EditText) auth.findViewById(R.id.edtName)).setText("喜乐婚礼策划有限公司");
        auth.findViewById(R.id.btn_audit).performClick();
        backend.idle();
        Map<String, String> sent = backend.find("companyAuths", "accessToken", "boss");
        // A first submit stores state 2.
        assertEquals("2", sent.get("state"));
        // The submitted image field holds an upload key, and the uploads record with that key
        // names licence.png, showing the licence tile's file became the main image.
        assertEquals("licence.png", backend.find("uploads", "key", sent.get("image")).get("file"));
        assertEquals("已提交资料认证，请耐心等待系统审核。", ((TextView) auth.findViewById(R.id.tvState)).getText().toString());
    }

    @Test
    public void aRefusedCertificationIsSentAgainAndApproved() {
        // A stored refusal in state 3 with its reason, which the screen shows in tvState.
        backend.add("companyAuths", BackendStub.record("accessToken", "boss", "companyName", "喜乐", "image", "license.jpg",
                "idcard1", "front.jpg", "idcard2", "back.jpg", "state", "3", "refuseReason", "公司名称不符"), "companyAuthId");
        CompanyAuthActivity auth = Robolectric.buildActivity(CompanyAuthActivity.class).setup().get();
        backend.idle();
        assertEquals("审核不通过,原因：公司名称不符", ((TextView) auth.findViewById(R.id.tvState)).getText().toString());
        ((EditText) auth.findViewById(R.id.edtName)).setText("喜乐婚礼策划有限公司");
        auth.findViewById(R.id.btn_audit).performClick();
        backend.idle();
        // Resubmitting turns state 3 into 2; approving in the audit screen then sets it to 1.
        assertEquals("2", backend.find("companyAuths", "accessToken", "boss").get("state"));

        CompanyAuthAuditActivity audit = Robolectric.buildActivity(CompanyAuthAuditActivity.class).setup().get();
        backend.idle();
        ListView list = audit.findViewById(R.id.listView);
        // tv_ok on the first row, then the confirm dialog's positive button, approves the pending
        // certification.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_ok).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        backend.idle();
        assertEquals("1", backend.find("companyAuths", "accessToken", "boss").get("state"));

        CompanyAuthActivity again = Robolectric.buildActivity(CompanyAuthActivity.class).setup().get();
        backend.idle();
        // The approved screen shows the name typed before resubmitting, not the one first stored.
        assertEquals("喜乐婚礼策划有限公司", ((TextView) again.findViewById(R.id.tvCompanyName)).getText().toString());
    }

    @Test
    public void aCertificationWithoutACompanyNameIsNotSent() {
        backend.add("companyAuths", BackendStub.record("accessToken", "boss", "companyName", "喜乐", "image", "license.jpg",
                "idcard1", "front.jpg", "idcard2", "back.jpg", "state", "3", "refuseReason", "缺少名称"), "companyAuthId");
        CompanyAuthActivity auth = Robolectric.buildActivity(CompanyAuthActivity.class).setup().get();
        backend.idle();
        ((EditText) auth.findViewById(R.id.edtName)).setText("");
        auth.findViewById(R.id.btn_audit).performClick();
        backend.settle();
        assertEquals("请输入公司名称", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.calls("submitCompanyAuth.do").isEmpty());
    }
}
