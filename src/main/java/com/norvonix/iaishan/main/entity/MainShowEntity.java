/*
 * Turns one chat JSON object into a feed item. It copies the scalar fields and joins the image
 * URLs into a comma list, stored as pictures or as a video cover. It also splits replies into
 * likes and comments and records whether the current user liked the item. compareTo orders larger
 * chat ids first.
 */
package com.norvonix.iaishan.main.entity;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.norvonix.iaishan.common.base.BaseItem;
import com.norvonix.iaishan.common.entity.ReplyData;
import com.norvonix.iaishan.common.manager.UserDataManager;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainShowEntity extends BaseItem implements Serializable
{
    public void parse(JSONObject json)
    {
        setMessage_id(json.optLong("chatId"));
        setPublisher_id(json.optLong("creatorId"));
        setPublisher_name(json.optString("creator"));
        setContent(json.optString("content"));
        setPublish_time(json.optString("createTime"));
        setHead_url(json.optString("headshot"));
        setVideoUrls(json.optString("video"));

        // Images are joined with commas and no trailing comma: ["a","b"] becomes "a,b", and an
        // empty array gives "".
        JSONArray picArray = json.optJSONArray("image");
        StringBuffer sb = new StringBuffer();
        int i=0;
        for (i=0; i<picArray.length(); i++)
        {
            sb.append(picArray.optString(i));
            if(i < picArray.length()-1)
            {
                sb.append(",");
            }
        }
        // The text "null" counts as no video, since optString can return that for a JSON null.
        // Without a video the images are the pictures; otherwise they are the cover.
        if(TextUtils.isEmpty(getVideoUrls()) || getVideoUrls().equals("null")){
            setPicurls(sb.toString());
        }else {
            setCover(sb.toString());
        }



        ArrayList<ReplyData> mReplys = new ArrayList<>();
        ArrayList<String> likeNames = new ArrayList<>();
        JSONArray replyArray = json.optJSONArray("replies");
        for(i=0; i<replyArray.length(); i++)
        {
            //回复类
            ReplyData item = new ReplyData();
            item.parseReplyData(replyArray.optJSONObject(i));
            // Type 1 is a like and type 2 a comment; other types are dropped. A like whose sender
            // id equals the logged-in account's id sets islike.
            if(item.getReply_type()==1)
            {
                likeNames.add(item.getSender_name());//添加点赞者名字
                if(item.getSender_id().longValue()==UserDataManager.getInstance().getUser().getAccount_id())
                    islike=true;
            }else if(item.getReply_type()==2)
            {
                mReplys.add(item);
            }
        }
        setmReplys(mReplys);
        // The reply count counts comments only, not likes.
        setNum_of_reply(mReplys.size());


        // Liker names are joined like the images, so two likers give "A,B" with a like count of 2.
        StringBuffer like_name = new StringBuffer();
        for (i=0; i<likeNames.size(); i++)
        {
            like_name.append(likeNames.get(i));
            if(i < likeNames.size()-1)
            {
                like_name.append(",");
            }
        }
        setName_of_like(like_name.toString());
        setNum_of_like(likeNames.size());
    }

    @Override
    public int compareTo(@NonNull BaseItem another) {
        // Descending by message id: comparing 5 against 9 gives 9 minus 5 = 4, so 9 sorts first.
        return (int)(another.message_id - message_id);
    }
}
