/*
 * Tests the news module end to end against the local test backend, and its data parser on its own.
 * The first test logs in, waits for the news red dot, opens the list and checks paging, item taps,
 * the dot clearing after the main screen resumes, and the empty state after a pull-down refresh.
 * For that last step it empties the server's news by reflection. The second test feeds JSON
 * straight into JournalismData.
 */
package com.norvonix.iaishan.Journalism;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonix.iaishan.BackendCase;
import com.norvonix.iaishan.R;
import com.norvonix.iaishan.common.activity.WebViewActivity;
import com.norvonix.iaishan.common.manager.UserDataManager;
import com.norvonix.iaishan.main.MainActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class JournalismListActivityTest extends BackendCase {

    private static String title(ListView lv, int position) {
        return ((JournalismEntity) lv.getItemAtPosition(position)).title;
    }

    @Test
    public void newsPagesTapsRedDotRefreshAndEmpty() throws Exception {
        MainActivity main = login("1001", "123456");
        // The dot shows only after the main screen's network answer has arrived, which is why this
        // waits.
        waitFor(() -> button(main, JournalismListActivity.class, false).isShowRedDot());
        JournalismListActivity news = openModule(main, JournalismListActivity.class);
        ListView lv = (ListView) news.findViewById(R.id.listview);
        // page 1: ten news, newest first (header and footer rows around them)
        waitFor(() -> lv.getCount() == 12);
        // Position 0 is the header row, so positions 1 to 10 hold the ten news.
        assertEquals("党员积分管理办法发布", title(lv, 1));
        assertEquals("党史学习教育专题讲座举行", title(lv, 10));

        // scrolled to the bottom: page 2 is added below
        drag(lv, 100, 400, 100, 0);
        // The upward drag scrolls to the bottom and triggers the load; three more news plus the
        // header and footer make 15.
        waitFor(() -> lv.getCount() == 15);
        assertEquals("市委召开全面从严治党工作会议", title(lv, 13));

        // a news with ref opens the ref, one without opens the news page with token and id
        lv.performItemClick(null, 1, 0);
        assertEquals(server.baseUrl() + "template/news/info?id=13",
                shadowOf(news).getNextStartedActivity().getStringExtra(WebViewActivity.urlKey));
        // getNextStartedActivity consumed the first tap's intent, so the next call returns only
        // this tap's.
        lv.performItemClick(null, 2, 0);
        Intent web = shadowOf(news).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.baseUrl() + "template/news/info?tokenId="
                + UserDataManager.getInstance().getUser().getToken() + "&id=12", web.getStringExtra(WebViewActivity.urlKey));

        // back on the main screen the news red dot is out
        Instrumentation in = ReflectionHelpers.getField(main, "mInstrumentation");
        // Pausing and then resuming through the Instrumentation runs main's resume path again,
        // after which the dot is expected to clear.
        in.callActivityOnPause(main);
        in.callActivityOnResume(main);
        waitFor(() -> !button(main, JournalismListActivity.class, false).isShowRedDot());

        // pulled down at the top: page 1 again, now empty
        Object state = ReflectionHelpers.getField(server, "mState");
        ((List<?>) ReflectionHelpers.getField(state, "news")).clear();
        while (lv.getFirstVisiblePosition() > 0) drag(lv, 100, 0, 100, 300);
        // Once the loop has scrolled back to the first row, a drag from near the top pulls the
        // list down and triggers the refresh.
        drag(lv, 100, 10, 100, 300);
        waitFor(() -> news.findViewById(R.id.nodate).getVisibility() == View.VISIBLE);
        // With no news left, only the header and footer rows remain.
        assertEquals(2, lv.getCount());
        assertEquals("无新闻", ((TextView) news.findViewById(R.id.no_msg)).getText().toString());
    }

    @Test
    public void dataSortsAppendsAndKeepsLargestId() throws Exception {
        JournalismData data = new JournalismData();
        // org.json's lenient parser accepts unquoted keys and values, and a null ref is expected
        // to become an empty string.
        data.analysis(new JSONObject("{target:[{newsId:3,title:a},{newsId:9,ref:null}]}"));
        data.analysis(new JSONObject("{target:[{newsId:5}]}"));
        // Both calls fill one list, kept sorted by descending newsId: 9, 5, 3.
        assertEquals(9, data.list.get(0).newsId);
        assertEquals(5, data.list.get(1).newsId);
        assertEquals(3, data.getMinId());
        assertEquals("a", data.list.get(2).title);
        assertEquals("", data.list.get(1).ref);
        // The no-argument static getMaxId still returns 9 after the list is cleared below, unlike
        // getMaxId(data), which reads the list and gives 0 when it is empty.
        assertEquals(9, JournalismData.getMaxId());
        // an empty or missing target changes neither the list nor the kept id
        data.list.clear();
        data.analysis(new JSONObject("{target:[]}"));
        data.analysis(new JSONObject("{}"));
        assertEquals(0, data.getMinId());
        assertEquals(0, JournalismData.getMaxId(data));
        assertEquals(9, JournalismData.getMaxId());
    }
}
