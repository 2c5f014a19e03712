/*
 * Parses the announcement list from a JSON response into entities kept in descending message-id
 * order. It serves them by position and saves the newest id through SharedUtil, so the static
 * getMaxId() can read it without an instance.
 */
package com.norvonix.iaishan.announce.entity;

import com.norvonix.iaishan.common.util.SharedUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnnounceData implements Serializable {

    private ArrayList<AnnounceEntity> mList = new ArrayList<>();

    /**
     * Appends to the existing list, so repeated calls accumulate. Array entries that fail
     * getJSONObject are logged and skipped.
     */
    public void parse(JSONObject json) {
        JSONArray target = json.optJSONArray("target");
        if (target == null) return;
        int len = target.length();
        if (len > 0) {
            for (int i = 0; i < target.length(); i++) {
                try {
                    JSONObject temp = target.getJSONObject(i);
                    AnnounceEntity entity = new AnnounceEntity();
                    entity.parse(temp);
                    mList.add(entity);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // 排序
            Collections.sort(mList);
            Collections.sort(mList);

            // After the descending sort, index 0 holds the largest id: ids 7, 12, 9 sort to 12, 9,
            // 7, and 12 is saved. This runs only for a non-empty array.
            SharedUtil.Companion.save("MAXID", "ANNOUNCE", mList.get(0).getMessage_id());
        }
    }

    public ArrayList<AnnounceEntity> getList() {
        return mList;
    }

    public int getCount() {
        return mList.size();
    }

    public AnnounceEntity getItem(int position) {
        return mList.get(position);
    }

    // 返回最小的【公告】ID
    public long getMinId() {
        long id = 0;
        if (!mList.isEmpty()) {
            // The list is sorted descending, so the last entry has the smallest id. An empty list
            // yields 0.
            id = mList.get(mList.size() - 1).getMessage_id();
        }
        return id;
    }

    // 返回最大的【公告】ID
    public static long getMaxId() {
        // Reads the value saved by parse, not any instance's list.
        return SharedUtil.Companion.get("MAXID", "ANNOUNCE", Long.class);
    }

    // 返回最大的【公告】ID
    public static long getMaxId(AnnounceData data) {
        return data.getCount() == 0 ? 0 : data.getList().get(0).getMessage_id();
    }


}
