package com.norvonix.iaishan.Journalism;

import android.support.annotation.NonNull;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Instances are built from one element of the "target" array; a missing field becomes an empty
 * string, or 0 for the id.
 */
public class JournalismEntity implements Serializable,Comparable<JournalismEntity> {
    public String title;
    public String ref;
    public String createDate;
    public long newsId;

    public JournalismEntity(JSONObject object) {
        title = object.optString("title");
        ref = object.optString("ref");
        createDate = object.optString("createDate");
        newsId = object.optLong("newsId");
    }

    /**
     * Descending by newsId: an item with a larger id sorts first. The long difference is cast to
     * int, so ids more than Integer.MAX_VALUE apart wrap around.
     */
    @Override
    public int compareTo(@NonNull JournalismEntity o) {
        return (int)(o.newsId-newsId);
    }
}
