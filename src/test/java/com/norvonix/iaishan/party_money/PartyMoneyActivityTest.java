package com.norvonix.iaishan.party_money;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.norvonix.iaishan.BackendCase;
import com.norvonix.iaishan.R;
import com.norvonix.iaishan.common.entity.MainButtonEntity;
import com.norvonix.iaishan.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PartyMoneyActivityTest extends BackendCase {

    @Test
    public void opensFromGridWithTitleAndBackCloses() {
        MainActivity main = login("1001", "123456");
        GridView g = (GridView) main.findViewById(R.id.main_button_gridView);
        for (int i = 0; i < g.getCount(); i++) {
            if (PartyMoneyActivity.class.getName().equals(((MainButtonEntity) g.getItemAtPosition(i)).getTag())) {
                g.performItemClick(g.getChildAt(i), i, i);
            }
        }
        PartyMoneyActivity m = Robolectric.buildActivity(PartyMoneyActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("党费缴纳", ((TextView) m.findViewById(R.id.actionBar_text_title)).getText().toString());
        ViewGroup page = (ViewGroup) ((ViewGroup) m.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("暂无党费缴纳信息", ((TextView) page.getChildAt(0)).getText().toString());
        m.findViewById(R.id.actionBar_btn_image_left).performClick();
        assertTrue(m.isFinishing());
    }
}
