/*
 * Tests the main screen after login. The header shows name, score, head picture and a module grid
 * with red dots, and the grid buttons open each module. The feed of posts supports pull-down
 * refresh, pull-up older pages and an own-posts filter, and each card supports likes, replies,
 * deleting and copying text. Changing the head picture and the picture viewer are covered too.
 * Each test logs in and keeps the screen in the main field, which the helpers at the end read.
 * cards lays the feed out in one tall pass so every card is a child, other helpers turn cards,
 * replies and grid buttons into strings, and pull sends a synthetic touch drag.
 */
package com.norvonix.iaishan.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.norvonix.iaishan.BackendCase;
import com.norvonix.iaishan.R;
import com.norvonix.iaishan.common.activity.ClipImageActivity;
import com.norvonix.iaishan.common.activity.ImagePagerActivity;
import com.norvonix.iaishan.common.activity.WebViewActivity;
import com.norvonix.iaishan.common.manager.UserDataManager;
import com.norvonix.iaishan.common.util.RetrofitUtil;
import com.norvonix.iaishan.common.util.SharedUtil;
import com.norvonix.iaishan.common.view.InputMessageView;
import com.norvonix.iaishan.common.view.ShowView;
import com.norvonix.iaishan.publish.PublishService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends BackendCase {
    /**
     * Titles of fixed posts in the server's data: one by the logged-in user, one by another user,
     * and the oldest post, which carries a reply thread.
     */
    private static final String OWN = "春季植树，大家干劲十足。";
    private static final String OTHER = "防汛突击队集合完毕，出发！";
    private static final String FIRST = "今天参加了社区志愿服务，收获满满！";
    /**
     * Set by every test before any helper that reads it.
     */
    private MainActivity main;

    @Test
    public void headerGridAndRedDots() {
        // Seeds the last-seen max ids before login; the red dots are judged against these kept
        // values.
        SharedUtil.Companion.save("MAXID", "NEWS", 13L);
        SharedUtil.Companion.save("MAXID", "ANNOUNCE", 4L);
        main = login("1001", "123456");
        // The first load shows six cards.
        waitFor(() -> cards().size() == 6);
        assertEquals("张伟", text(main, R.id.main_text_name));
        assertEquals("党员积分:18", text(main, R.id.main_text_total));
        waitFor(() -> headBitmap() != null);
        // 公告 5 is above the kept max 4, no news is above 13
        waitFor(() -> "公告* 新闻 通讯录 任务 积分记录 党费 精品课程 ".equals(buttons()));
        // a head row made again shows the same buttons
        RecyclerView.ViewHolder head = list().getAdapter().createViewHolder(list(), 0);
        list().getAdapter().bindViewHolder(head, 0);
        // Seven is the six native modules plus the server's web module.
        assertEquals(7, ((GridView) head.itemView.findViewById(R.id.main_button_gridView)).getCount());
    }

    /**
     * Joins each grid button's name, with * when its red dot is shown, each followed by a space;
     * the expected strings end in a space for that reason.
     */
    private String buttons() {
        GridView grid = (GridView) main.findViewById(R.id.main_button_gridView);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View b = grid.getChildAt(i);
            sb.append(text(b, R.id.item_main_button_name))
                    .append(b.findViewById(R.id.item_main_button_red_dot).isShown() ? "*" : "").append(' ');
        }
        return sb.toString();
    }

    @Test
    public void gridButtonsOpenModules() {
        main = login("1001", "123456");
        GridView grid = (GridView) main.findViewById(R.id.main_button_gridView);
        String[] screens = {"AnnounceActivity", "JournalismListActivity", "MailListActivity", "TaskActivity",
                "PersonalCenterActivity", "PartyMoneyActivity", WebViewActivity.class.getSimpleName()};
        Intent intent = null;
        // Clicks each of the seven buttons in grid order and checks the suffix of the started
        // class name.
        for (int i = 0; i < screens.length; i++) {
            grid.performItemClick(grid.getChildAt(i), i, i);
            intent = shadowOf(main).getNextStartedActivity();
            assertTrue(intent.getComponent().getClassName().endsWith("." + screens[i]));
        }
        // The last button, the web module, opens WebViewActivity on the server's template/good
        // URL.
        assertEquals(server.baseUrl() + "template/good", intent.getStringExtra(WebViewActivity.urlKey));
    }

    @Test
    public void feedRefreshOlderAndMine() throws Exception {
        main = login("1001", "123456");
        waitFor(() -> cards().size() == 6);
        assertEquals(OTHER, cards().get(0).title.getText().toString());
        String token = UserDataManager.getInstance().getUser().getToken();
        PublishService publish = RetrofitUtil.getRetrofit().create(PublishService.class);
        for (int i = 1; i <= 12; i++) {
            // Uploads twelve posts straight through the API with the user's token, bypassing the
            // screen, so the server now holds eighteen posts.
            publish.uploadShow(token, "帖子" + i, "").execute();
        }
        pull(300);
        // The refresh returns the newest fifteen of the eighteen, newest first.
        waitFor(() -> cards().size() == 15 && titles().startsWith("帖子12|帖子11|"));
        RecyclerView list = list();
        list.scrollToPosition(15);
        list.requestLayout();
        // Running the main looper lets the scroll and layout settle, so the check below sees the
        // list at its end, where a pull-up loads older posts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(list.canScrollVertically(1));
        pull(-300);
        // The pull-up adds the remaining three, making eighteen, ending with the six posts of the
        // first load in their order.
        waitFor(() -> cards().size() == 18);
        assertTrue(titles().endsWith("|帖子1|" + OTHER + "|七一表彰大会，向优秀党员学习！|读完《红岩》，很受触动。|"
                + "党史讲座的一段录像，分享给大家。|" + OWN + "|" + FIRST));
        // Tapping the action bar title opens a dialog whose 我的帖子 entry filters the feed to the
        // user's own posts.
        main.getSupportActionBar().getCustomView().findViewById(R.id.actionBar_layout_title).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "我的帖子");
        // the twelve new posts are 张伟's too
        waitFor(() -> cards().size() == 14 && titles().endsWith("|帖子1|七一表彰大会，向优秀党员学习！|" + OWN));
    }

    @Test
    public void cardShowsPostAndCopiesText() {
        main = login("1001", "123456");
        waitFor(() -> cards().size() == 6);
        ShowView own = card(OWN);
        assertEquals("张伟", text(own, R.id.item_babyshow_name));
        assertEquals("2024-03-12", text(own, R.id.item_babyshow_time));
        assertEquals(2, own.images.getChildCount());
        assertFalse(own.findViewById(R.id.video_player).isShown());
        assertEquals("(2)", text(own, R.id.item_babyshow_praise_count));
        assertEquals("李娜,王芳,2人觉得很赞", text(own, R.id.item_good_username));
        assertEquals("(1)", text(own, R.id.item_babyshow_comment_count));
        assertEquals("陈静:树苗长得真好。|", replies(own));
        assertTrue(own.findViewById(R.id.item_babyshow_layoutdelete).isShown());
        ShowView video = card("党史讲座的一段录像，分享给大家。");
        assertTrue(video.findViewById(R.id.video_player).isShown());
        assertFalse(video.images.isShown());
        assertFalse(video.findViewById(R.id.item_babyshow_layoutdelete).isShown());
        assertEquals("张伟回复李娜:为你点赞！|李娜回复张伟:谢谢，一起加油。|", replies(card(FIRST)));
        // A long press on the text copies it to the clipboard and confirms with a toast.
        own.title.performLongClick();
        assertEquals("复制文本成功", ShadowToast.getTextOfLatestToast());
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(OWN, clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void likeOnceThenHasLiked() {
        main = login("1001", "123456");
        waitFor(() -> cards().size() == 6);
        // The oldest post is already liked by this user, so a tap only gives the has_liked toast.
        card(FIRST).findViewById(R.id.item_babyshow_layout_praise).performClick();
        assertEquals(string(R.string.has_liked), ShadowToast.getTextOfLatestToast());
        // Clears the latest toast, so the next has_liked check cannot pass on the old one.
        ShadowToast.reset();
        card(OTHER).findViewById(R.id.item_babyshow_layout_praise).performClick();
        waitFor(() -> "(1)".equals(text(card(OTHER), R.id.item_babyshow_praise_count)));
        assertEquals("张伟,1人觉得很赞", text(card(OTHER), R.id.item_good_username));
        // A second like on the same post is refused too; after a refresh the count of one shows
        // the server kept the like.
        card(OTHER).findViewById(R.id.item_babyshow_layout_praise).performClick();
        assertEquals(string(R.string.has_liked), ShadowToast.getTextOfLatestToast());
        pull(300);
        waitFor(() -> cards().size() == 6 && "(1)".equals(text(card(OTHER), R.id.item_babyshow_praise_count)));
    }

    @Test
    public void replyThroughInputBar() {
        main = login("1001", "123456");
        waitFor(() -> cards().size() == 6);
        InputMessageView input = (InputMessageView) main.findViewById(R.id.main_inputView);
        // The comment button opens the input bar. An empty send is refused with a toast, while a
        // real send adds a reply under the user's name and hides the bar.
        card(OTHER).findViewById(R.id.item_babyshow_layout_comment).performClick();
        assertTrue(input.isShown());
        send(input, "");
        assertEquals(string(R.string.text_null), ShadowToast.getTextOfLatestToast());
        send(input, "加油");
        waitFor(() -> replies(card(OTHER)).equals("周敏回复刘洋:注意安全！|张伟:加油|"));
        assertFalse(input.isShown());
        assertEquals("(2)", text(card(OTHER), R.id.item_babyshow_comment_count));
        ((ViewGroup) card(OTHER).findViewById(R.id.item_babyshow_reply_list)).getChildAt(0).performClick();
        // Tapping an existing reply addresses the next send to its author, as the hint shows.
        assertEquals("回复周敏:", input.getEditTextView().getHint().toString());
        send(input, "收到");
        waitFor(() -> replies(card(OTHER)).endsWith("|张伟回复周敏:收到|"));
        // After a refresh, both new replies come back from the server, in order, after the
        // existing one.
        pull(300);
        waitFor(() -> cards().size() == 6
                && replies(card(OTHER)).equals("周敏回复刘洋:注意安全！|张伟:加油|张伟回复周敏:收到|"));
    }

    @Test
    public void deleteOwnPostAfterConfirm() {
        main = login("1001", "123456");
        waitFor(() -> cards().size() == 6);
        // Deleting asks for confirmation first. Confirming removes the card at once, before any
        // refresh; the later refresh shows the server dropped it too.
        card(OWN).findViewById(R.id.item_babyshow_layoutdelete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast(string(R.string.delete_success));
        assertFalse(titles().contains(OWN));
        assertEquals(5, cards().size());
        pull(300);
        waitFor(() -> cards().size() == 5 && !titles().contains(OWN));
    }

    @Test
    public void changeHeadThroughPickerAndClip() throws Exception {
        main = login("1001", "123456");
        waitFor(() -> cards().size() == 6);
        waitFor(() -> headBitmap() != null);
        Bitmap before = headBitmap();
        // Tapping the head starts a picker for result; the photo path sent back under
        // SELECTED_PHOTOS then starts ClipImageActivity, also for result.
        main.findViewById(R.id.main_img_head).performClick();
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        File photo = new File(main.getCacheDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        // A real 60 by 40 JPEG, so the clip screen has an image to decode.
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getPath());
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", paths));
        Intent clipIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ClipImageActivity.class.getName(), clipIntent.getComponent().getClassName());
        ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class, clipIntent).setup().get();
        // The clip screen's confirm button returns RESULT_OK with a path to a non-empty file;
        // feeding that result back to the main screen uploads it.
        clip.getSupportActionBar().getCustomView().findViewById(R.id.actionBar_btn_right).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
        Intent result = shadowOf(clip).getResultIntent();
        assertTrue(new File(result.getStringExtra("path")).length() > 0);
        shadowOf(main).receiveResult(clipIntent, Activity.RESULT_OK, result);
        // The uploaded picture's URL as the test server serves it. The user record must change to
        // it, and a fresh login must still return it.
        String url = server.baseUrl() + "files/6";
        waitFor(() -> url.equals(UserDataManager.getInstance().getUser().getPicture_url()));
        // before is compared by reference: a different Bitmap object means the new picture was
        // loaded.
        waitFor(() -> headBitmap() != null && headBitmap() != before);
        login("1001", "123456");
        assertEquals(url, UserDataManager.getInstance().getUser().getPicture_url());
    }

    @Test
    public void pictureViewerOpensAtTapAndSaves() throws Exception {
        main = login("1001", "123456");
        waitFor(() -> cards().size() == 6);
        // Tapping the second image opens the viewer at index 1 with the full list of image URLs.
        card(OWN).images.getChildAt(1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(server.baseUrl() + "files/3", intent.getStringArrayListExtra("images").get(1));
        ActivityController<ImagePagerActivity> viewer = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup();
        ImagePagerActivity pager = viewer.get();
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.pager)).getCurrentItem());
        // turned back to the first picture, the screen made again (e.g. rotated) stays on it
        ((ViewPager) pager.findViewById(R.id.pager)).setCurrentItem(0);
        pager = viewer.recreate().get();
        assertEquals(0, ((ViewPager) pager.findViewById(R.id.pager)).getCurrentItem());
        // Saving writes the shown picture under the app's external pictures folder and toasts the
        // path after the save_to prefix.
        pager.findViewById(R.id.pager_btn).performClick();
        String toast = ShadowToast.getTextOfLatestToast().toString();
        assertTrue(toast.startsWith(string(R.string.save_to)));
        File file = new File(toast.substring(string(R.string.save_to).length()));
        assertTrue(file.getPath().startsWith(main.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath()));
        FileInputStream in = new FileInputStream(file);
        // A file starting with the bytes 0xFF 0xD8, the JPEG start-of-image marker, is a JPEG.
        assertEquals(0xFF, in.read());
        assertEquals(0xD8, in.read());
        in.close();
    }

    /** The picture Glide put in the header's head image, null before it loads. */
    private Bitmap headBitmap() {
        Drawable d = ((ImageView) main.findViewById(R.id.main_img_head)).getDrawable();
        // A TransitionDrawable fades from layer 0 to layer 1, so layer 1 holds the loaded picture;
        // getCurrent unwraps it to the drawable itself.
        if (d instanceof TransitionDrawable) d = ((TransitionDrawable) d).getDrawable(1).getCurrent();
        return d instanceof GlideBitmapDrawable ? ((GlideBitmapDrawable) d).getBitmap() : null;
    }

    private RecyclerView list() {
        // main_recyclerView is a container whose second child is the RecyclerView itself.
        return (RecyclerView) ((ViewGroup) main.findViewById(R.id.main_recyclerView)).getChildAt(1);
    }

    /** Lays every row out at once and returns the feed's cards in order. */
    private List<ShowView> cards() {
        RecyclerView list = list();
        // A 320 by 100000 pixel layout gives room for every row, so all cards are attached
        // children and none is recycled off screen.
        int w = View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY);
        list.measure(w, View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 100000);
        List<ShowView> cards = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i).findViewById(R.id.item_main_recycler_showView);
            // Rows without a ShowView, such as the header row, are skipped.
            if (card != null) cards.add((ShowView) card);
        }
        return cards;
    }

    private String titles() {
        StringBuilder sb = new StringBuilder();
        // Titles are joined with | between them and none at either end.
        for (ShowView card : cards()) sb.append(sb.length() > 0 ? "|" : "").append(card.title.getText());
        return sb.toString();
    }

    private ShowView card(String title) {
        // Returns null when no card has exactly that title.
        for (ShowView card : cards()) if (title.equals(card.title.getText().toString())) return card;
        return null;
    }

    private static String replies(ShowView card) {
        ViewGroup rows = (ViewGroup) card.findViewById(R.id.item_babyshow_reply_list);
        StringBuilder sb = new StringBuilder();
        // Each reply row's name text followed by |, so a card without replies gives an empty
        // string.
        for (int i = 0; i < rows.getChildCount(); i++) sb.append(text(rows.getChildAt(i), R.id.item_reply_name)).append('|');
        return sb.toString();
    }

    /**
     * The text is set directly rather than typed; the input bar's second child is the send button.
     */
    private static void send(InputMessageView input, String text) {
        input.getEditTextView().setText(text);
        ((ViewGroup) input).getChildAt(1).performClick();
    }

    /**
     * Searches depth-first for the first TextView with exactly this text and returns its
     * performClick result, or false if none matches.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view.performClick();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Drags the feed down (dy > 0) or up (dy < 0) past the refresh threshold and lets go. */
    private void pull(int dy) {
        View view = main.findViewById(R.id.main_recyclerView);
        // The touch goes down at y 200, moves a quarter of dy and then all of it, and is released
        // at the end. For dy 300 that is 275 and 500; for dy -300 it is 125 and -100.
        int[] ys = {200, 200 + dy / 4, 200 + dy, 200 + dy};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            // Every event has time 0 and x 100, and each is recycled after dispatch because
            // MotionEvent objects are pooled.
            MotionEvent e = MotionEvent.obtain(0, 0, actions[i], 100, ys[i], 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
    }
}
