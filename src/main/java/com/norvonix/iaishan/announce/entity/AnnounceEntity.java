/*
 * Maps one announcement JSON object onto BaseItem fields and orders items by message id, highest
 * first.
 */
package com.norvonix.iaishan.announce.entity;

import android.support.annotation.NonNull;

import com.norvonix.iaishan.common.base.BaseItem;

import org.json.JSONObject;

public class AnnounceEntity extends BaseItem {

    public AnnounceEntity() {
    }

    public void parse(JSONObject json) {
        setMessage_id(json.optLong("announceId"));
        setPublisher_name(json.optString("creator"));
        setPublisher_id(json.optLong("creatorId"));
        setTitle(json.optString("title"));
        setPublish_time(json.optString("createTime"));
    }

    // 排序方法
    @Override
    public int compareTo(@NonNull BaseItem o) {
        // Subtracts this id from the other's: comparing 12 with 9 gives -3, so 12 sorts first.
        return (int) (o.getMessage_id() - getMessage_id());
    }


}
