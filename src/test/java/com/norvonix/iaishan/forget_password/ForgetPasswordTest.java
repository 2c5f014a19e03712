/*
 * Exercises the forgotten-password screen reached from the login screen. It covers requesting a
 * code by phone, the input checks made before confirming, a wrong code, and a successful reset
 * after which account 1002 logs in with the new password. The real code is read back from the test
 * server with messageCode, so the success path does not depend on guessing it, and the wrong-code
 * path is built to differ from it.
 */
package com.norvonix.iaishan.forget_password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import com.norvonix.iaishan.BackendCase;
import com.norvonix.iaishan.R;
import com.norvonix.iaishan.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ForgetPasswordTest extends BackendCase {

    /**
     * Clicks the login screen's link, then builds the reset screen from the very intent the login
     * screen started, so any extras it set reach the new activity.
     */
    private ForgetPasswordActivity open() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_text_forgetPassword).performClick();
        Intent intent = waitForStarted(login);
        assertEquals(ForgetPasswordActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ForgetPasswordActivity.class, intent).setup().get();
    }

    private static void confirm(ForgetPasswordActivity activity, String code, String pwd1, String pwd2)
            throws InterruptedException {
        type(activity, R.id.forgetpwd_edit_code, code);
        type(activity, R.id.forgetpwd_edit_pwd_new, pwd1);
        type(activity, R.id.forgetpwd_edit_pwd_confirm, pwd2);
        activity.findViewById(R.id.forgetpwd_btn_confirm).performClick();
        // Waits over a second after each confirm, so the next tap is never within the same second.
        Thread.sleep(1001);
    }

    @Test
    public void newPasswordFromCodeLogsIn() throws InterruptedException {
        ForgetPasswordActivity activity = open();
        type(activity, R.id.forgetpwd_edit_phone, "13800000002");
        Button getCode = (Button) activity.findViewById(R.id.forgetpwd_btn_getCode);
        getCode.performClick();
        // The success toast ends with the phone number in parentheses. Afterwards the button is
        // disabled and shows a countdown ending in 秒.
        waitForToast(string(R.string.forgetPwd_toast_getCodeSuccess) + "(13800000002)");
        assertFalse(getCode.isEnabled());
        assertTrue(getCode.getText().toString().endsWith("秒"));
        Thread.sleep(1001);

        // The code the server sent to this phone is read back from the server; the new password is
        // entered the same way twice.
        confirm(activity, server.messageCode("13800000002"), "246810", "246810");
        waitForToast(string(R.string.forgetPwd_toast_edit_pwd_success));
        assertTrue(activity.isFinishing());
        // This phone belongs to account 1002, which now logs in with the new password.
        login("1002", "246810");
    }

    @Test
    public void inputChecksAndWrongCode() throws InterruptedException {
        ForgetPasswordActivity activity = open();
        activity.findViewById(R.id.forgetpwd_btn_getCode).performClick();
        waitForToast(string(R.string.forgetPwd_hint_phone));
        Thread.sleep(1001);
        confirm(activity, "", "246810", "246810");
        waitForToast(string(R.string.forgetPwd_hint_code));
        confirm(activity, "1234", "", "246810");
        waitForToast(string(R.string.forgetPwd_hint_pwd_new));
        confirm(activity, "1234", "246810", "");
        waitForToast(string(R.string.forgetPwd_hint_pwd_confirm));
        confirm(activity, "1234", "246810", "246811");
        waitForToast(string(R.string.forgetPwd_toast_check_pwd_error));

        type(activity, R.id.forgetpwd_edit_phone, "13800000002");
        activity.findViewById(R.id.forgetpwd_btn_getCode).performClick();
        waitForToast(string(R.string.forgetPwd_toast_getCodeSuccess) + "(13800000002)");
        Thread.sleep(1001);
        // Picks a code sure to differ from the real one: 111111 if the real code is 000000,
        // otherwise 000000.
        String wrong = server.messageCode("13800000002").equals("000000") ? "111111" : "000000";
        confirm(activity, wrong, "246810", "246810");
        waitForToast(string(R.string.forgetPwd_toast_getCodeError));
        // A wrong code shows the code error and leaves the screen open.
        assertFalse(activity.isFinishing());
    }
}
