package com.norvonix.iaishan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.norvonix.iaishan.common.entity.MainButtonEntity;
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

    /** Waits for the activity that from starts, checks its class and opens it. */
    public static <T extends Activity> T started(Activity from, Class<T> c) {
        Intent intent = waitForStarted(from);
        assertEquals(c.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** The main grid's button of the module with this screen; tap = true taps it. */
    public static MainButtonEntity button(MainActivity main, Class<?> c, boolean tap) {
        GridView g = (GridView) main.findViewById(R.id.main_button_gridView);
        for (int i = 0; i < g.getCount(); i++) {
            MainButtonEntity e = (MainButtonEntity) g.getItemAtPosition(i);
            if (c.getName().equals(e.getTag())) {
                if (tap) g.performItemClick(g.getChildAt(i), i, i);
                return e;
            }
        }
        return null;
    }

    /** Taps the main grid's button of a module and opens the screen it starts. */
    public static <T extends Activity> T openModule(MainActivity main, Class<T> c) {
        button(main, c, true);
        return started(main, c);
    }

    /** The text of the TextView with this id in an activity or a view. */
    public static String text(Object parent, int id) {
        View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** A slow drag (no fling), as a finger moves. */
    public static void drag(View v, int x0, int y0, int x1, int y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 20; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 20, y0 + (y1 - y0) * i / 20, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
