package com.norvonix.iaishan.MailList;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds contacts sorted by initial letter. The list returned by getList is the one the adapter
 * shows.
 */
public class MailData {
    private ArrayList<MailEntity> list = new ArrayList<>();

    public ArrayList<MailEntity> getList(){
        return list;
    }

    /**
     * Each call appends to the list, and a missing "target" array adds nothing; a JSON error keeps
     * the items parsed so far.
     */
    public void analysis(JSONObject object) {
        JSONArray array = object.optJSONArray("target");
        if (array == null) return;
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                MailEntity e = new MailEntity(o);
                list.add(e);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
       // Sorting must follow parsing so that MailAdapter's headers and setListview's letter
       // indices are right.
       Collections.sort(list);

    }

}
