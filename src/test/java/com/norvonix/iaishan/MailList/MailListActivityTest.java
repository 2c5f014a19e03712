/*
 * Tests the contacts module against the local test backend, and its parser on its own. The first
 * test opens the contact list and checks pinyin-initial ordering with section headers, jumping by
 * the side letter bar, and a name search that narrows both the list and the bar. It also checks
 * the call button, which dials only once CALL_PHONE is granted. The second test checks parsing of
 * answers with no list and contacts with an empty name.
 */
package com.norvonix.iaishan.MailList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonix.iaishan.BackendCase;
import com.norvonix.iaishan.R;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class MailListActivityTest extends BackendCase {

    private static String shownText(View row, int id) {
        TextView v = (TextView) row.findViewById(id);
        // Hidden TextViews read as "-", so one string can record which rows show a header.
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "-";
    }

    @Test
    public void contactsByInitialWithHeadersJumpSearchAndCall() {
        MailListActivity m = openModule(login("1001", "123456"), MailListActivity.class);
        ListView lv = (ListView) m.findViewById(R.id.teacher_xlist);
        waitFor(() -> lv.getCount() == 10);
        // sorted by the pinyin initial, same initials in the server's order; a header where it changes
        String[] names = {"陈静", "郭涛", "黄丽", "李娜", "刘洋", "孙强", "王芳", "张伟", "赵磊", "周敏"};
        // One character per row: the letter where a header shows and "-" where the initial repeats
        // the row above, for example 李娜 then 刘洋 under l.
        String headers = "cghl-swz--";
        for (int i = 0; i < 10; i++) {
            // Rows are built straight from the adapter, so header visibility is checked without
            // laying out the list.
            View row = lv.getAdapter().getView(i, null, lv);
            assertEquals(names[i], shownText(row, R.id.teacher_item_name));
            assertEquals(headers.substring(i, i + 1), shownText(row, R.id.title_text));
        }

        // the side bar's fourth letter, l, jumps to 李娜
        View bar = m.findViewById(R.id.quickSideBarView);
        // The letter height is 18dp, capped so seven letters fit. The block is centred, so y is
        // its top, (height − 7 × item) / 2, plus 3.5 items, which is the middle of the fourth
        // letter. Example: a 700 px bar at density 2 gives item 36, top 224 and y 350.
        float item = Math.min(18 * m.getResources().getDisplayMetrics().density, bar.getHeight() / 7f);
        float y = (bar.getHeight() - item * 7) / 2 + item * 3.5f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        // Index 3 is 李娜, the first row under l.
        assertEquals(3, lv.getSelectedItemPosition());

        // search by name; the phone button calls the one found, once CALL_PHONE is granted
        type(m, R.id.search_edit_text, "王");
        // The assertion follows typing directly, so the filter is expected to apply at once
        // without a network answer.
        assertEquals(1, lv.getCount());
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("w", shownText(row, R.id.title_text));
        // the side bar offers only the letters shown, w at the found row
        assertEquals(Arrays.asList("w"), ReflectionHelpers.getField(bar, "mLetters"));
        // letters maps each initial to the row where it starts, now only w at row 0.
        assertEquals(Collections.singletonMap("w", 0), ReflectionHelpers.getField(m, "letters"));
        row.findViewById(R.id.teacher_item_phonebutton).performClick();
        // Without the permission, the click starts no activity.
        assertNull(shadowOf(m).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        row.findViewById(R.id.teacher_item_phonebutton).performClick();
        Intent call = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000003", call.getDataString());

        type(m, R.id.search_edit_text, " ");
        // A blank query brings back all ten rows and the bar's full set of letters.
        assertEquals(10, lv.getCount());
        assertEquals(Arrays.asList("c", "g", "h", "l", "s", "w", "z"), ReflectionHelpers.getField(bar, "mLetters"));
    }

    @Test
    public void answerWithoutListAndContactWithoutNameParse() throws Exception {
        MailData data = new MailData();
        // An answer with no target array is parsed without adding anything.
        data.analysis(new JSONObject("{code:0}"));
        data.analysis(new JSONObject("{code:0,target:[{name:'王芳'},{name:''}]}"));
        // The contact with an empty name gets "#" and comes first, ahead of 王芳, although the
        // server lists it second.
        assertEquals("#", data.getList().get(0).firstLetter);
        assertEquals("王芳", data.getList().get(1).name);
    }
}
