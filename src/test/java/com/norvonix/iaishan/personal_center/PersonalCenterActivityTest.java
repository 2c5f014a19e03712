package com.norvonix.iaishan.personal_center;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.norvonix.iaishan.BackendCase;
import com.norvonix.iaishan.R;
import com.norvonix.iaishan.common.entity.MainButtonEntity;
import com.norvonix.iaishan.main.MainActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class PersonalCenterActivityTest extends BackendCase {

    private static PersonalCenterActivity open(MainActivity main) {
        GridView g = (GridView) main.findViewById(R.id.main_button_gridView);
        for (int i = 0; i < g.getCount(); i++) {
            if (PersonalCenterActivity.class.getName().equals(((MainButtonEntity) g.getItemAtPosition(i)).getTag())) {
                g.performItemClick(g.getChildAt(i), i, i);
            }
        }
        return Robolectric.buildActivity(PersonalCenterActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void scoreRowsNewestFirstThenEmptyMessage() {
        MainActivity main = login("1001", "123456");
        PersonalCenterActivity p = open(main);
        RecyclerView rv = ReflectionHelpers.getField(p.findViewById(R.id.personal_recycler), "mContentView");
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(h, 0);
        assertEquals("烈士陵园", text(h.itemView, R.id.item_personal_text_place));
        assertEquals("清明节缅怀革命先烈", text(h.itemView, R.id.item_personal_text_content));
        assertEquals("时间：2024-04-04", text(h.itemView, R.id.item_personal_text_date));
        assertEquals("本次积分:+3", text(h.itemView, R.id.item_personal_text_total));
        assertEquals("总积分:18", text(h.itemView, R.id.item_personal_text_total_all));
        assertEquals(View.GONE, p.findViewById(R.id.layout_info_error).getVisibility());

        Object state = ReflectionHelpers.getField(server, "mState");
        ((List<?>) ReflectionHelpers.getField(state, "scores")).clear();
        PersonalCenterActivity empty = open(main);
        waitFor(() -> empty.findViewById(R.id.layout_info_error).getVisibility() == View.VISIBLE);
        assertEquals("暂无数据", text(empty.findViewById(R.id.layout_info_error), R.id.text_msg_error));
    }
}
