/*
 * Drives the announcement list against the test backend. It covers paging with three rows per
 * page, opening a detail page, clearing the main screen's red dot, swiping and deleting an own
 * row, publishing with its input checks, refreshing, and the empty state. A second test scrolls
 * while a refresh is still being answered, and a third parses AnnounceData directly. The page size
 * is the static AppConfig.SIZE, so restoreSize must run after every test to put back the value
 * captured when the test instance was built.
 */
package com.norvonix.iaishan.announce;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvonix.iaishan.BackendCase;
import com.norvonix.iaishan.R;
import com.norvonix.iaishan.announce.entity.AnnounceData;
import com.norvonix.iaishan.announce.publish_announce.PublishAnnounceActivity;
import com.norvonix.iaishan.common.activity.WebViewActivity;
import com.norvonix.iaishan.common.constants.AppConfig;
import com.norvonix.iaishan.common.manager.UserDataManager;
import com.norvonix.iaishan.main.MainActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class AnnounceActivityTest extends BackendCase {
    /**
     * Read when JUnit creates the instance for each test method, which is before the test body
     * lowers the static, so it holds the value to restore.
     */
    private final int mSize = AppConfig.SIZE;

    /**
     * Runs after failed tests too, so a lowered page size never leaks into later tests that share
     * the static field.
     */
    @After
    public void restoreSize() {
        AppConfig.SIZE = mSize;
    }

    /**
     * Pauses and then resumes the activity through its own Instrumentation, read by reflection, so
     * onResume runs again as on returning to the screen. The red dot going out and the list
     * reloading after a publish both depend on this.
     */
    private static void resume(Activity a) {
        Instrumentation in = ReflectionHelpers.getField(a, "mInstrumentation");
        in.callActivityOnPause(a);
        in.callActivityOnResume(a);
    }

    /**
     * Only reaches rows that are currently attached as children, in layout order.
     */
    private static View row(RecyclerView rv, int i, int id) {
        return rv.getChildAt(i).findViewById(id);
    }

    /** The text of row i as the adapter binds it, shown or not. */
    private static String title(RecyclerView rv, int i) {
        // A fresh holder bound to position i reads the adapter's data even for rows off screen or
        // not yet laid out, which getChildAt cannot reach.
        RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(h, i);
        return ((TextView) h.itemView.findViewById(R.id.item_announce_title)).getText().toString();
    }

    @Test
    public void listPagesDeletesPublishesAndEmpties() throws Exception {
        // Three rows per page makes the first load three items, so a pull-up has older ones left
        // to add: two more here, for five in all.
        AppConfig.SIZE = 3;
        MainActivity main = login("1001", "123456");
        // The dot must first be seen on, so the later check that it is off proves visiting the
        // list cleared it.
        waitFor(() -> button(main, AnnounceActivity.class, false).isShowRedDot());
        button(main, AnnounceActivity.class, true);
        AnnounceActivity a = started(main, AnnounceActivity.class);
        View pull = a.findViewById(R.id.announce_recycler);
        // The pull-to-refresh view keeps its RecyclerView in the private field mContentView.
        RecyclerView rv = ReflectionHelpers.getField(pull, "mContentView");
        waitFor(() -> rv.getChildCount() == 3);
        assertEquals("防汛值班安排", title(rv, 0));
        assertEquals("陈静", ((TextView) row(rv, 0, R.id.item_announce_name)).getText().toString());
        assertEquals(View.GONE, row(rv, 0, R.id.item_announce_delete).getVisibility());
        // Row 1 shows a delete button, which the swipe-and-delete step below relies on.
        assertEquals(View.VISIBLE, row(rv, 1, R.id.item_announce_delete).getVisibility());

        // pulled up: the older ones below id 3
        drag(pull, 100, 400, 100, 0);
        // Three plus the two older items gives five; the last of them is read by binding, since it
        // may be off screen.
        waitFor(() -> rv.getAdapter().getItemCount() == 5);
        assertEquals("关于召开三月份支部党员大会的通知", title(rv, 4));

        // a tap opens the detail page
        row(rv, 0, R.id.item_announce_layout).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The detail URL carries the current token and the tapped row's id; row 0 is the newest,
        // id 5, on a page that held ids 5 to 3.
        assertEquals(server.baseUrl() + "template/announce/info?tokenId="
                + UserDataManager.getInstance().getUser().getToken() + "&id=5", web.getStringExtra(WebViewActivity.urlKey));

        // back on the main screen the announcement red dot is out
        resume(main);
        waitFor(() -> !button(main, AnnounceActivity.class, false).isShowRedDot());

        // one's own row swiped open, then deleted
        drag(row(rv, 1, R.id.item_announce_swipeMenuLayout), 300, 10, 0, 10);
        // A positive scrollX shows the swipe menu really opened before the delete tap.
        assertTrue(row(rv, 1, R.id.item_announce_swipeMenuLayout).getScrollX() > 0);
        // Waits just over a second before the next click, the same spacing the other click
        // sequences keep between taps.
        Thread.sleep(1001);
        row(rv, 1, R.id.item_announce_delete).performClick();
        // Five less the deleted item leaves four.
        waitFor(() -> rv.getAdapter().getItemCount() == 4);

        // publish: title, then content, are needed
        a.findViewById(R.id.actionBar_btn_right).performClick();
        PublishAnnounceActivity p = started(a, PublishAnnounceActivity.class);
        View send = p.findViewById(R.id.actionBar_btn_right);
        send.performClick();
        // With both fields empty, the title is checked first; the content toast only appears once
        // a title is typed.
        waitForToast(string(R.string.announce_toast_title_null));
        type(p, R.id.publish_announce_title, "支部学习安排");
        Thread.sleep(1001);
        send.performClick();
        waitForToast(string(R.string.announce_toast_content_null));
        type(p, R.id.publish_announce_content, "本周五下午集中学习。");
        Thread.sleep(1001);
        send.performClick();
        waitForToast("发布成功");
        // A successful publish finishes the publish screen. Resuming the list makes it reload to
        // five: four plus the new item.
        assertTrue(p.isFinishing());
        resume(a);
        waitFor(() -> rv.getAdapter().getItemCount() == 5);

        // pulled down: the newest page again, without the deleted one
        drag(pull, 100, 10, 100, 400);
        // A pull-down reloads only the newest page of three, with the new item first; the third
        // row shows the deleted item is gone on the server too.
        waitFor(() -> rv.getAdapter().getItemCount() == 3 && title(rv, 0).equals("支部学习安排"));
        assertEquals("党史学习教育读书班报名", title(rv, 2));

        // Empties the fake server's announcements through its private state, so the next refresh
        // gets no items.
        Object state = ReflectionHelpers.getField(server, "mState");
        ((List<?>) ReflectionHelpers.getField(state, "announces")).clear();
        drag(pull, 100, 10, 100, 400);
        // the refresh empties the list before the answer comes, so wait for the answer's text
        waitFor(() -> a.findViewById(R.id.layout_no_data).getVisibility() == View.VISIBLE);
        // Zero items together with the no-data layout is the empty state; its text is checked as
        // well.
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals("暂无公告", ((TextView) a.findViewById(R.id.text_no_data)).getText().toString());
    }

    @Test
    public void scrollingBeforeTheRefreshedPageArrives() {
        AnnounceActivity a = openModule(login("1001", "123456"), AnnounceActivity.class);
        View pull = a.findViewById(R.id.announce_recycler);
        RecyclerView rv = ReflectionHelpers.getField(pull, "mContentView");
        waitFor(() -> rv.getChildCount() > 0);
        drag(pull, 100, 10, 100, 400);
        rv.scrollBy(0, 300);
        waitFor(() -> rv.getAdapter().getItemCount() == 5 && rv.getChildCount() > 0);
    }

    @Test
    public void dataSortsAppendsAndKeepsLargestId() throws Exception {
        AnnounceData data = new AnnounceData();
        data.parse(new JSONObject("{target:[{announceId:7,creator:李娜,creatorId:2,title:t},{announceId:12},{announceId:9}]}"));
        data.parse(new JSONObject("{target:[{announceId:10}]}"));
        assertEquals(12, data.getItem(0).getMessage_id());
        assertEquals(10, data.getItem(1).getMessage_id());
        assertEquals(7, data.getMinId());
        // Index 3 is id 7, the only entry that carried creator and creatorId.
        assertEquals("李娜", data.getItem(3).getPublisher_name());
        assertEquals(2, data.getItem(3).getPublisher_id());
        assertEquals(12, AnnounceData.getMaxId());
        data.getList().clear();
        // After clearing, an empty target array and a reply without target add nothing.
        // getMaxId(data) is then 0, while the static value still holds 12.
        data.parse(new JSONObject("{target:[]}"));
        data.parse(new JSONObject("{code:0}"));
        assertEquals(0, AnnounceData.getMaxId(data));
        assertEquals(12, AnnounceData.getMaxId());
    }
}
