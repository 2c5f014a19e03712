/*
 * Tests the task list, the task page and the 心得 upload flow through the UI, and TaskData's parsing
 * and merging on its own. The first test changes AppConfig.SIZE, a static that the whole app
 * shares, and restoreSize puts back the value read when the test instance was built. row renders a
 * list row through the adapter so that its title and state text can be read as one string.
 */
package com.norvonix.iaishan.task;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonix.iaishan.BackendCase;
import com.norvonix.iaishan.R;
import com.norvonix.iaishan.common.activity.WebViewActivity;
import com.norvonix.iaishan.common.constants.AppConfig;
import com.norvonix.iaishan.common.manager.UserDataManager;
import com.norvonix.iaishan.main.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

public class TaskActivityTest extends BackendCase {
    /**
     * JUnit builds a new instance for each test, so this holds SIZE as it was before that test
     * changed it.
     */
    private final int mSize = AppConfig.SIZE;

    @After
    public void restoreSize() {
        AppConfig.SIZE = mSize;
    }

    /** Title and state of a row as the list shows it (row 0 is the pull header). */
    private static String row(ListView lv, int position) {
        // A null convertView makes the adapter build a fresh row, and the position counts the pull
        // header, so the first task is position 1.
        View row = lv.getAdapter().getView(position, null, lv);
        return ((TextView) row.findViewById(R.id.announce_title)).getText() + " "
                + ((TextView) row.findViewById(R.id.type)).getText();
    }

    @Test
    public void tasksPageOpenAndUploadMind() throws Exception {
        // A page size of 3 makes the first load stop short of all tasks, so the drag below has an
        // older page to fetch: the count goes from 5 to 6 with the one older task.
        AppConfig.SIZE = 3;
        MainActivity main = login("1001", "123456");
        TaskActivity tasks = openModule(main, TaskActivity.class);
        ListView lv = (ListView) tasks.findViewById(R.id.listview);
        waitFor(() -> lv.getCount() == 5);
        assertEquals("学习防汛安全知识 未完成", row(lv, 1));

        // scrolled to the end: the older task below id 2, done already
        long t = SystemClock.uptimeMillis();
        // Down at y=300, move to y=200 and up 2 s later make a 100-pixel upward drag; all three
        // share t as the gesture's down time.
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 200, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 100, 200, 0));
        waitFor(() -> lv.getCount() == 6);
        assertEquals("学习党章并撰写心得 已完成", row(lv, 4));

        // a tap opens the task page, whose 心得 button opens the form for that task
        lv.performItemClick(null, 1, 0);
        TaskWebActivity web = started(tasks, TaskWebActivity.class);
        assertEquals(server.baseUrl() + "template/task/info?tokenId="
                + UserDataManager.getInstance().getUser().getToken() + "&id=4", web.getIntent().getStringExtra(WebViewActivity.urlKey));
        Button btn = (Button) web.findViewById(R.id.actionBar_btn_right);
        assertEquals(View.VISIBLE, btn.getVisibility());
        assertEquals("心得", btn.getText().toString());
        btn.performClick();
        TaskMindActivity mind = started(web, TaskMindActivity.class);

        // task 4 asks for 15 characters at least
        View send = mind.findViewById(R.id.actionBar_btn_right);
        // Once trimmed this is 防汛知识很重要。, 8 characters, below the 15 that task 4 asks for.
        type(mind, R.id.mind_content, "  防汛知识很重要。  ");
        send.performClick();
        waitForToast("心得字数不能少于15");
        // This text is 20 characters long, enough for the 15 asked.
        type(mind, R.id.mind_content, "学习了防汛安全知识，懂得了如何转移群众。");
        Thread.sleep(1001);
        send.performClick();
        waitForToast("发布成功");
        assertTrue(mind.isFinishing());

        // Opening the module again reloads the list, so the row now shows the task as done.
        TaskActivity again = openModule(main, TaskActivity.class);
        ListView lv2 = (ListView) again.findViewById(R.id.listview);
        waitFor(() -> lv2.getCount() == 5);
        assertEquals("学习防汛安全知识 已完成", row(lv2, 1));
    }

    @Test
    public void dataMergesSortedByIdAndBlanksNullDates() throws Exception {
        TaskData data = new TaskData();
        // An empty TaskData reports 0 as its largest id.
        assertEquals(0, data.getMaxId());
        // Ids 3 and 8 arrive in ascending order, and task 5 comes in a later call; the list below
        // still runs 8, 5, 3 by id, newest first.
        data.analysis(new JSONObject("{target:[{taskId:3,createDate:null},{taskId:8,createDate:'2024-05-01'}]}"));
        data.analysis(new JSONObject("{target:[{taskId:5}]}"));
        // A null target adds nothing, so the max stays 8 and the min stays 3.
        data.analysis(new JSONObject("{code:0,target:null}"));
        assertEquals(8, data.getMaxId());
        assertEquals(5, (long) data.getList().get(1).taskId);
        assertEquals(3, data.getMinId());
        // Task 3's null createDate is stored as an empty string, not as null.
        assertEquals("", data.getList().get(2).createDate);
        assertEquals("2024-05-01", data.getList().get(0).createDate);
    }
}
