/*
 * Walks the forgotten-password flow end to end against BackendStub. A user is seeded with a phone
 * and an old password, and a code is requested for that phone. The test enters the code the stub
 * stored, follows the intent to the reset screen, submits the same new password twice, and checks
 * that the stub's user record now holds it.
 */
package com.welvolio.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.welvolio.R;
import com.welvolio.backend.BackendStub;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {

    @Rule
    public BackendStub backend = new BackendStub();

    @Test
    public void smsCodeThenNewPasswordIsStored() {
        // Only phone and password are seeded, because this flow never signs in.
        Map<String, String> user = new LinkedHashMap<>();
        user.put("phone", "13800000001");
        user.put("password", "old123");
        backend.add("users", user, "hunyu");

        ForgetPwdPhoneActivity phone = Robolectric.buildActivity(ForgetPwdPhoneActivity.class).setup().get();
        ((EditText) phone.findViewById(R.id.edtPhone)).setText("13800000001");
        phone.findViewById(R.id.btnSendCode).performClick();
        backend.waitForCall("forgetPwdSmsCode.do");
        // The code is read from the stub's smsCodes records, so the test enters whatever code the
        // stub generated.
        String code = backend.records("smsCodes").get(0).get("smsCode");
        ((EditText) phone.findViewById(R.id.edtSmsCode)).setText(code);
        phone.findViewById(R.id.btnNext).performClick();
        backend.waitForCall("checkForgetPwdSmsCode.do");
        // The next screen is checked only after checkForgetPwdSmsCode.do has been answered.
        Intent next = shadowOf(phone).getNextStartedActivity();
        assertEquals(ForgetPwdActivity.class.getName(), next.getComponent().getClassName());

        // Building the reset screen from the started intent passes on whatever the phone screen
        // put there.
        ForgetPwdActivity reset = Robolectric.buildActivity(ForgetPwdActivity.class, next).setup().get();
        ((EditText) reset.findViewById(R.id.edtPwd)).setText("new456");
        ((EditText) reset.findViewById(R.id.edtNewPwd)).setText("new456");
        reset.findViewById(R.id.btnSubmit).performClick();
        backend.waitForCall("changeNewPwd.do");
        // The stored password is looked up by phone, the same key the flow started from.
        assertEquals("new456", backend.find("users", "phone", "13800000001").get("password"));
    }
}
