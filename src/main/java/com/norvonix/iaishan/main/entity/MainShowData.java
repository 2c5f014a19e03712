/*
 * Holds the feed items parsed from a JSON response's "target" array. The items are kept sorted by
 * descending message id, so the first and last entries give the id range.
 */
package com.norvonix.iaishan.main.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainShowData implements Serializable
{
    private ArrayList<MainShowEntity> mList = new ArrayList<>();

    public void parse(JSONObject json)
    {
        JSONArray moreArray = json.optJSONArray("target");
        for (int i=0; i<moreArray.length(); i++) {
            try {
                // An entry that cannot be read as a JSON object is printed and skipped, and the
                // rest still load.
                JSONObject more = moreArray.getJSONObject(i);
                MainShowEntity item = new MainShowEntity();
                item.parse(more);
                mList.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Uses MainShowEntity.compareTo, which sorts by descending id. Items from repeated parse
        // calls are appended and then sorted together.
        Collections.sort(mList);
    }

    public ArrayList<MainShowEntity> getList()
    {
        return mList;
    }

    public int getCount()
    {
        return mList.size();
    }

    public MainShowEntity getItem(int position)
    {
        return mList.get(position);
    }

    /**
     * After the descending sort, the smallest id is last; an empty list gives 0.
     */
    public long getMinId(){
        long id = 0;
        if(!mList.isEmpty()){
            id = mList.get(mList.size()-1).getMessage_id();
        }
        return id;
    }

    /**
     * The largest id is first, and an empty list again gives 0.
     */
    public long getMaxId(){
        long id = 0;
        if(!mList.isEmpty()){
            id = mList.get(0).getMessage_id();
        }
        return id;
    }
}
