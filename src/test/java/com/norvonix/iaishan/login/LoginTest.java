package com.norvonix.iaishan.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.norvonix.iaishan.BackendCase;
import com.norvonix.iaishan.R;
import com.norvonix.iaishan.common.ASHYApplication;
import com.norvonix.iaishan.common.manager.UserDataManager;
import com.norvonix.iaishan.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends BackendCase {

    @Test
    public void launcherShowsLoginForm() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertTrue(activity.getApplication() instanceof ASHYApplication);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_edit_account).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_edit_password).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_btn_login).getVisibility());
    }

    @Test
    public void logsInToMainScreenWithModules() {
        MainActivity main = login("1001", "123456");
        assertEquals("张伟", UserDataManager.getInstance().getUser().getName());
        assertEquals(6, UserDataManager.getInstance().getComponentParents().size() - 1);
    }
}
