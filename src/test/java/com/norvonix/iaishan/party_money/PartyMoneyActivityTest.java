/*
 * Logs in, opens PartyMoneyActivity from the main screen's module grid, and checks its title, its
 * empty-state message and that the left action-bar button finishes it.
 */
package com.norvonix.iaishan.party_money;

import static org.junit.Assert.*;

import android.view.ViewGroup;
import android.widget.TextView;

import com.norvonix.iaishan.BackendCase;
import com.norvonix.iaishan.R;
import com.norvonix.iaishan.main.MainActivity;

import org.junit.Test;

public class PartyMoneyActivityTest extends BackendCase {

    @Test
    public void opensFromGridWithTitleAndBackCloses() {
        MainActivity main = login("1001", "123456");
        PartyMoneyActivity m = openModule(main, PartyMoneyActivity.class);
        assertEquals("党费缴纳", ((TextView) m.findViewById(R.id.actionBar_text_title)).getText().toString());
        // The page is the first child of the content frame, and its own first child is expected to
        // hold the empty message.
        ViewGroup page = (ViewGroup) ((ViewGroup) m.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("暂无党费缴纳信息", ((TextView) page.getChildAt(0)).getText().toString());
        m.findViewById(R.id.actionBar_btn_image_left).performClick();
        assertTrue(m.isFinishing());
    }
}
