package com.norvonix.iaishan.Journalism;

import com.norvonix.iaishan.common.util.SharedUtil;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JournalismData {
    public ArrayList<JournalismEntity> list = new ArrayList<>();

    /**
     * Appends parsed items to the existing list, sorts everything by newsId descending, and stores
     * the first (largest) id under "MAXID"/"NEWS". A missing or empty "target" array leaves both
     * the list and the stored id unchanged.
     */
    public void analysis(JSONObject object) {
        JSONArray array = object.optJSONArray("target");
        if (array != null) {
            int len = array.length();
            if (len > 0) {
                try {
                    for (int i = 0; i < len; i++) {
                        list.add(new JournalismEntity(array.getJSONObject(i)));
                    }
                    // Sorting must come before the save so that index 0 holds the largest id; the
                    // order comes from JournalismEntity.compareTo.
                    Collections.sort(list);
                    SharedUtil.Companion.save("MAXID", "NEWS", list.get(0).newsId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * After analysis the list is sorted descending, so the last item has the smallest id; an empty
     * list gives 0.
     */
    public long getMinId() {
        long minId = 0;
        if (!list.isEmpty()) {
            minId = list.get(list.size() - 1).newsId;
        }
        return minId;
    }
    public static long getMaxId() {
        return SharedUtil.Companion.get("MAXID", "NEWS", Long.class);
    }
    /**
     * Reads index 0, which is the largest id only after analysis has sorted the list; an empty
     * list gives 0.
     */
    public static long getMaxId(JournalismData data) {
        if(data.list.size()==0){
            return 0;
        }else {
            return data.list.get(0).newsId;
        }
    }

}
