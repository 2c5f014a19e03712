/*
 * Logs in, opens PersonalCenterActivity and checks the first of three score rows loaded from the
 * backend. It then empties the server's scores and checks that a freshly opened activity shows its
 * error layout with the no-data text. Finally it parses a reply with no list, which must give a
 * count of 0.
 */
package com.norvonix.iaishan.personal_center;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norvonix.iaishan.BackendCase;
import com.norvonix.iaishan.R;
import com.norvonix.iaishan.main.MainActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class PersonalCenterActivityTest extends BackendCase {

    @Test
    public void scoreRowsNewestFirstThenEmptyMessage() throws Exception {
        MainActivity main = login("1001", "123456");
        PersonalCenterActivity p = openModule(main, PersonalCenterActivity.class);
        // The id names a wrapper view whose RecyclerView sits in the private field mContentView,
        // which is read here by reflection.
        RecyclerView rv = ReflectionHelpers.getField(p.findViewById(R.id.personal_recycler), "mContentView");
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(h, 0);
        // Position 0 holds the newest score row.
        assertEquals("烈士陵园", text(h.itemView, R.id.item_personal_text_place));
        assertEquals("清明节缅怀革命先烈", text(h.itemView, R.id.item_personal_text_content));
        assertEquals("时间：2024-04-04", text(h.itemView, R.id.item_personal_text_date));
        assertEquals("本次积分:+3", text(h.itemView, R.id.item_personal_text_total));
        assertEquals("总积分:18", text(h.itemView, R.id.item_personal_text_total_all));
        assertEquals(View.GONE, p.findViewById(R.id.layout_info_error).getVisibility());

        // The server's scores list is cleared in place, so only a newly opened activity, which
        // loads again, sees none.
        Object state = ReflectionHelpers.getField(server, "mState");
        ((List<?>) ReflectionHelpers.getField(state, "scores")).clear();
        PersonalCenterActivity empty = openModule(main, PersonalCenterActivity.class);
        waitFor(() -> empty.findViewById(R.id.layout_info_error).getVisibility() == View.VISIBLE);
        assertEquals("暂无数据", text(empty.findViewById(R.id.layout_info_error), R.id.text_msg_error));
        PersonalData data = new PersonalData();
        data.parse(new JSONObject("{code:0}"));
        assertEquals(0, data.getCount());
    }
}
