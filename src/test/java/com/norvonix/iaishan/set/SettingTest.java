/*
 * Drives the settings area of the app end to end under Robolectric, starting each test from the
 * inherited login(...) helper on the main screen and clicking through the settings, account,
 * password and about screens. openSettings and signOut are public and static, so other test
 * classes can call the same navigation. open, bar and user are smaller helpers: the first clicks a
 * view and returns the activity that click started, the second reaches into the action bar's
 * custom view, and the third reads the logged-in user held by UserDataManager. Steps whose answer
 * comes back later go through waitFor or waitForToast, not a direct assert.
 */
package com.norvonix.iaishan.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvonix.iaishan.BackendCase;
import com.norvonix.iaishan.R;
import com.norvonix.iaishan.common.activity.ClipImageActivity;
import com.norvonix.iaishan.common.entity.User;
import com.norvonix.iaishan.common.manager.UserDataManager;
import com.norvonix.iaishan.common.util.FileUtil;
import com.norvonix.iaishan.login.LoginActivity;
import com.norvonix.iaishan.main.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import me.iwf.photopicker.PhotoPicker;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingTest extends BackendCase {

    /** Opens settings from the main screen's left action-bar button. */
    public static SettingActivity openSettings(MainActivity main) {
        // The button sits in the action bar's custom view, not in the activity's content, so it is
        // looked up through bar rather than findViewById.
        bar(main, R.id.actionBar_btn_image_left).performClick();
        return started(main, SettingActivity.class);
    }

    /** Signs out through the settings dialog and opens the LoginActivity it starts. */
    public static LoginActivity signOut(SettingActivity settings) {
        settings.findViewById(R.id.signout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return started(settings, LoginActivity.class);
    }

    /**
     * Clicks the view with this id in from and returns the started activity already typed as T, so
     * callers need no cast.
     */
    private static <T extends Activity> T open(Activity from, int id, Class<T> type) {
        from.findViewById(id).performClick();
        return started(from, type);
    }

    private static View bar(AppCompatActivity activity, int id) {
        // Assumes the activity has a support action bar with a custom view set; without one, this
        // chain throws a NullPointerException.
        return activity.getSupportActionBar().getCustomView().findViewById(id);
    }

    private static User user() {
        return UserDataManager.getInstance().getUser();
    }

    @Test
    public void settingsShowUserClearCacheAndSignOut() throws Exception {
        MainActivity main = login("1001", "123456");
        File cache = new File(FileUtil.getCachDir(main));
        // Gives the cache size label something to count: 300 * 1024 = 307,200 bytes, about 0.29
        // MiB, which the screen is expected to show as 0.3M.
        Files.write(new File(cache, "a.jpg").toPath(), new byte[300 * 1024]);
        SettingActivity settings = openSettings(main);
        assertEquals("张伟", text(settings, R.id.text_name));
        // The label is matched exactly, ASCII parentheses included, while the cleared label below
        // is matched with full-width ones.
        assertEquals("清理缓存(0.3M)", text(settings, R.id.huancheng));
        final ImageView head = (ImageView) settings.findViewById(R.id.iv_my_acount);
        // A ColorDrawable is taken as the placeholder, so only a drawable of another kind counts
        // as the loaded head picture.
        waitFor(() -> head.getDrawable() != null && !(head.getDrawable() instanceof ColorDrawable));

        settings.findViewById(R.id.claer).performClick();
        assertEquals("清理缓存（0.0M）", text(settings, R.id.huancheng));
        String[] left = cache.list();
        // After clearing, the cache folder may be gone (list() gives null) or empty; either one
        // passes.
        assertTrue(left == null || left.length == 0);

        SharedPreferences account = main.getSharedPreferences("ACCOUNT", 0);
        // Both keys must exist before sign-out, so that the assertFalse after it shows that
        // sign-out removed them.
        assertTrue(account.contains("token") && account.contains("account"));
        settings.findViewById(R.id.signout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button cancels, so no activity may have been started.
        assertNull(shadowOf(settings).getNextStartedActivity());
        LoginActivity login = signOut(settings);
        assertFalse(account.contains("token") || account.contains("account"));
        assertTrue(settings.isFinishing());
        Thread.sleep(300);
        // Sleeps 300 ms and then drains the main looper, so posts delayed by that long have run
        // before the check below that LoginActivity started nothing by itself.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void myAccountShowsUserAndChangesHead() throws Exception {
        MainActivity main = login("1001", "123456");
        MyAccountActivity account = open(openSettings(main), R.id.teacher_account_layout, MyAccountActivity.class);
        assertEquals("张伟", text(account, R.id.accoutinfo_pic_name));
        assertEquals("1001", text(account, R.id.accoutinfo_account_value));
        assertEquals("18", text(account, R.id.jifen));

        account.findViewById(R.id.accoutinfo_pic).performClick();
        // The picker itself never runs; the test only checks the request code and then fakes the
        // picker's answer.
        ShadowActivity.IntentForResult picker = shadowOf(account).getNextStartedActivityForResult();
        assertEquals(PhotoPicker.REQUEST_CODE, picker.requestCode);
        File photo = new File(main.getCacheDir(), "p.png");
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(photo));
        // A 40×30 PNG goes back as the only selected photo, in the same intent the picker was
        // started with, so the result carries the matching request code.
        shadowOf(account).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                PhotoPicker.KEY_SELECTED_PHOTOS, new ArrayList<>(Collections.singletonList(photo.getPath()))));
        ClipImageActivity clip = started(account, ClipImageActivity.class);
        assertEquals(photo.getPath(), clip.getIntent().getStringExtra("path"));
        bar(clip, R.id.actionBar_btn_right).performClick();
        // Pressing the crop screen's right action-bar button must finish it with RESULT_OK and a
        // result intent, which is handed back to the account screen below.
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());

        final String old = user().getPicture_url();
        shadowOf(account).receiveResult(clip.getIntent(), Activity.RESULT_OK, shadowOf(clip).getResultIntent());
        // Waiting until the stored picture URL differs from the one read before shows that the
        // picked picture reached the user.
        waitFor(() -> !old.equals(user().getPicture_url()));
        String url = user().getPicture_url();
        login("1001", "123456");
        // A fresh login reads the user again, so getting the same URL shows the new head picture
        // was saved, not just kept in memory.
        assertEquals(url, user().getPicture_url());
    }

    @Test
    public void modifyPasswordChecksFieldsAndOldPassword() {
        SettingActivity settings = openSettings(login("1001", "123456"));
        ActivityModifyPwdActivity modify = open(settings, R.id.modifypassword, ActivityModifyPwdActivity.class);
        View ok = bar(modify, R.id.actionBar_btn_right);
        type(modify, R.id.text_edit_old, "111111");
        type(modify, R.id.text_edit_new, "654321");
        ok.performClick();
        // With the repeat field still empty, the toast appears at once, so it is read directly,
        // with no wait.
        assertEquals("请填写密码完整", ShadowToast.getTextOfLatestToast());

        type(modify, R.id.text_edit_renew, "654321");
        ok.performClick();
        // All three fields are filled, but 111111 is not the account's password 123456; this
        // answer comes back later, so the test waits for the toast, and the screen must stay open.
        waitForToast("原密码错误");
        assertFalse(modify.isFinishing());

        type(modify, R.id.text_edit_old, "123456");
        ok.performClick();
        waitForToast("修改成功");
        assertTrue(modify.isFinishing());
        signOut(settings);
        // Signing out and logging in with 654321 is the check that the new password is now in
        // force.
        login("1001", "654321");
    }

    @Test
    public void aboutScreenOpensAndCloses() {
        AboutUsActivity about = open(openSettings(login("1001", "123456")), R.id.about, AboutUsActivity.class);
        // Only the prefix is compared, so any text after 关于 in the title passes.
        assertTrue(((TextView) bar(about, R.id.actionBar_text_title)).getText().toString().startsWith("关于"));
        bar(about, R.id.actionBar_btn_image_left).performClick();
        assertTrue(about.isFinishing());
    }
}
