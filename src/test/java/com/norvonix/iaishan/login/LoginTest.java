/*
 * Covers the login screen against the test backend. The tests check the launcher entry and a
 * successful login, which stores the token and account number in the ACCOUNT preferences and loads
 * the module list. Other cases are input checks made before any request, server refusals,
 * automatic login from a kept token, and dropping an unknown token. The show-password checkbox and
 * an unreachable server are covered too. Each test builds a fresh LoginActivity with Robolectric
 * and reads the outcome from toasts, started intents and those preferences.
 */
package com.norvonix.iaishan.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.norvonix.iaishan.BackendCase;
import com.norvonix.iaishan.R;
import com.norvonix.iaishan.common.ASHYApplication;
import com.norvonix.iaishan.common.manager.UserDataManager;
import com.norvonix.iaishan.common.util.RetrofitUtil;
import com.norvonix.iaishan.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends BackendCase {

    /**
     * The preferences file where login keeps the token and account number; tests read it to see
     * what was stored or cleared.
     */
    private static SharedPreferences account() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("ACCOUNT", Context.MODE_PRIVATE);
    }

    /** Types and clicks log-in, then waits out the one-second double-click guard. */
    private static void tryLogin(LoginActivity activity, String account, String password) throws InterruptedException {
        type(activity, R.id.login_edit_account, account);
        type(activity, R.id.login_edit_password, password);
        activity.findViewById(R.id.login_btn_login).performClick();
        Thread.sleep(1001);
    }

    @Test
    public void launcherShowsLoginForm() {
        Context app = RuntimeEnvironment.getApplication();
        // The intent comes from the manifest's launcher entry, so this proves the login screen is
        // the app's start screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertTrue(activity.getApplication() instanceof ASHYApplication);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_edit_account).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_edit_password).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_btn_login).getVisibility());
        // without the setting the app talks to its own server over https
        String given = System.clearProperty(RetrofitUtil.KEY_SERVER);
        assertTrue(RetrofitUtil.getRetrofit().baseUrl().isHttps());
        System.setProperty(RetrofitUtil.KEY_SERVER, given);
    }

    @Test
    public void logsInToMainScreenWithModules() {
        login("1001", "123456");
        assertEquals("张伟", UserDataManager.getInstance().getUser().getName());
        // The stored token equals the logged-in user's token, and the account number is stored
        // beside it.
        assertEquals(UserDataManager.getInstance().getUser().getToken(), account().getString("token", ""));
        assertEquals("1001", account().getString("account", ""));
        // the six native modules of alltabs.json and the server's web module, by sort
        assertEquals(7, UserDataManager.getInstance().getComponentParents().size());
        // First by sort order is the announcement module, named by the announcement title string.
        assertEquals(string(R.string.announce_text_title), UserDataManager.getInstance().getComponentParents().get(0).getName());
    }

    @Test
    public void inputIsCheckedBeforeAnyRequest() throws InterruptedException {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Empty account, empty password, a password containing letters, and one of five digits are
        // each refused with a toast. The six-character 12ab56 still gets the length toast.
        tryLogin(activity, "", "123456");
        waitForToast(string(R.string.login_toast_accountIsNull));
        tryLogin(activity, "1001", "");
        waitForToast(string(R.string.login_toast_passwordIsNull));
        tryLogin(activity, "1001", "12ab56");
        waitForToast(string(R.string.login_toast_errorPassWordLength));
        tryLogin(activity, "1001", "12345");
        waitForToast(string(R.string.login_toast_errorPassWordLength));
        // No screen was started, so every refusal happened before a login could succeed.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void serverRefusalsShowTheirToasts() throws InterruptedException {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A wrong password and the locked account 1004 each give their own toast. No token is
        // stored and no screen is started.
        tryLogin(activity, "1001", "654321");
        waitForToast(string(R.string.login_toast_account_password_error));
        tryLogin(activity, "1004", "123456");
        waitForToast(string(R.string.login_toast_account_locked));
        assertEquals("", account().getString("token", ""));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void keptTokenLogsInWithoutInput() {
        // The first login keeps a token, so a new login screen starts the main screen by itself,
        // as the kept account 1002.
        login("1002", "123456");
        Intent main = waitForStarted(Robolectric.buildActivity(LoginActivity.class).setup().get());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("1002", UserDataManager.getInstance().getUser().getAccount_no());
    }

    @Test
    public void unknownKeptTokenIsDroppedAsExpired() {
        // commit writes at once, so the token is already there when the activity reads it on
        // start.
        account().edit().putString("token", "no-such-token").commit();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitForToast(string(R.string.login_toast_expired_token));
        // The server rejects the token, a toast calls it expired, and the kept token becomes an
        // empty string rather than being removed.
        assertEquals("", account().getString("token", null));
    }

    @Test
    public void eyeCheckboxShowsAndHidesPassword() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText password = (EditText) activity.findViewById(R.id.login_edit_password);
        CheckBox eye = (CheckBox) activity.findViewById(R.id.login_check_eye);
        // Checked shows the password as plain text; unchecked masks it again.
        eye.setChecked(true);
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        eye.setChecked(false);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void refusedConnectionShowsConnectError() {
        // With the server stopped, the request cannot connect; the connect-error toast shows and
        // the login screen stays open.
        server.stop();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.login_edit_account, "1001");
        type(activity, R.id.login_edit_password, "123456");
        activity.findViewById(R.id.login_btn_login).performClick();
        waitForToast(string(R.string.connect_error));
        assertFalse(activity.isFinishing());
    }
}
