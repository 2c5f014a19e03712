package com.norvonix.iaishan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.norvonix.iaishan.common.util.RetrofitUtil;
import com.norvonix.iaishan.login.LoginActivity;
import com.norvonix.iaishan.main.MainActivity;

import java.io.IOException;
import java.util.concurrent.Callable;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the backend stand-in (stubs/backend) on a free port for each test and points the app at it
 * through the iaishan.server setting; helpers drive the app from LoginActivity as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendCase {
    /** A server named on the command line (-Diaishan.server=...) is used instead of a new one. */
    private static final String GIVEN_SERVER = System.getProperty(RetrofitUtil.KEY_SERVER);
    protected BackendServer server;

    @Before
    public void startBackend() throws IOException {
        if (GIVEN_SERVER == null) {
            server = BackendServer.start(0);
            System.setProperty(RetrofitUtil.KEY_SERVER, server.baseUrl());
        }
    }

    @After
    public void stopBackend() {
        if (server != null) {
            server.stop();
            System.clearProperty(RetrofitUtil.KEY_SERVER);
        }
    }

    /** Runs the main looper until the condition holds, as network answers arrive on it. */
    public static void waitFor(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 1000; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not reached");
    }

    /** Waits for the toast with this text. */
    public static void waitForToast(final String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until the activity starts another one, and returns that intent. */
    public static Intent waitForStarted(final Activity activity) {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Logs in through LoginActivity with account and password and opens the MainActivity it
     * starts. A kept token is dropped first, so no auto log-in races the typed one.
     */
    public static MainActivity login(String account, String password) {
        RuntimeEnvironment.getApplication().getSharedPreferences("ACCOUNT", Context.MODE_PRIVATE)
                .edit().remove("token").commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // the started-activity list is the whole app's: drop what earlier screens started
        while (shadowOf(login).getNextStartedActivity() != null) ;
        type(login, R.id.login_edit_account, account);
        type(login, R.id.login_edit_password, password);
        login.findViewById(R.id.login_btn_login).performClick();
        Intent intent = waitForStarted(login);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
