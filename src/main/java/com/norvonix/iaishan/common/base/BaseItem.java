/*
 * Serves as the shared, serializable base for feed items. Public fields, each with getters and
 * setters, hold the item's message, publisher, like, collect and media data, while a transient
 * list of ReplyData carries its replies. Subclasses supply the compareTo ordering. getMaxReplyId
 * and getMinReplyId sort that reply list in place by ReplyData's own ordering and read the reply
 * id at its end or start, returning 0 when there are no replies.
 */
package com.norvonix.iaishan.common.base;

import com.norvonix.iaishan.common.entity.ReplyData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public abstract class BaseItem implements Comparable<BaseItem>, Serializable{

    /**
     * transient keeps the replies out of Java serialization, so a deserialized item has a null
     * list and both reply-id getters return 0 until setmReplys is called again.
     */
    private transient ArrayList<ReplyData> mReplys;

    public int type;
    public long message_id;
    public String head_url;
    public String name_of_like;
    public String content;
    public String picurls;
    public String videoUrls;
    public int num_of_like;
    public int num_of_reply;
    public boolean islike;
    public String publish_time;
    public boolean iscollete;
    public long publisher_id;
    public String publisher_name;
    public String title;
    public String cover;

    public long getMessage_id() {
        return message_id;
    }

    public int getNum_of_like() {
        return num_of_like;
    }

    public void setNum_of_like(int num_of_like) {
        this.num_of_like = num_of_like;
    }

    public int getNum_of_reply() {
        return num_of_reply;
    }

    public void setNum_of_reply(int num_of_reply) {
        this.num_of_reply = num_of_reply;
    }

    public String getName_of_like() {
        return name_of_like;
    }

    public void setName_of_like(String name_of_like) {
        this.name_of_like = name_of_like;
    }

    public boolean isIslike() {
        return islike;
    }

    public void setIslike(boolean islike) {
        this.islike = islike;
    }

    public boolean isIscollete() {
        return iscollete;
    }

    public void setIscollete(boolean iscollete) {
        this.iscollete = iscollete;
    }

    public ArrayList<ReplyData> getmReplys() {
        return mReplys;
    }

    /**
     * Stores the given list itself, so the sorts in the reply-id getters also reorder the caller's
     * list.
     */
    public void setmReplys(ArrayList<ReplyData> mReplys) {
        this.mReplys = mReplys;
    }

    public long getPublisher_id() {
        return publisher_id;
    }

    public void setPublisher_id(long publisher_id) {
        this.publisher_id = publisher_id;
    }

    public void setMessage_id(long message_id) {
        this.message_id = message_id;
    }

    public String getPublisher_name() {
        return publisher_name;
    }

    public void setPublisher_name(String publisher_name) {
        this.publisher_name = publisher_name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPublish_time() {
        return publish_time;
    }

    public void setPublish_time(String publish_time) {
        this.publish_time = publish_time;
    }

    public String getPicurls() {
        return picurls;
    }

    public void setPicurls(String picurls) {
        this.picurls = picurls;
    }

    public String getHead_url() {
        return head_url;
    }

    public void setHead_url(String head_url) {
        this.head_url = head_url;
    }


    public String getVideoUrls() {
        return videoUrls;
    }

    public void setVideoUrls(String videoUrls) {
        this.videoUrls = videoUrls;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    /**
     * Returns the reply id of the element that sorts last, which is the largest id only if
     * ReplyData orders by id; an empty or null list yields 0, which callers cannot tell apart from
     * a real id of 0.
     */
    public long getMaxReplyId() {
        long id = 0;
        if (mReplys != null && mReplys.size() > 0) {
            Collections.sort(mReplys);
            id = mReplys.get(mReplys.size() - 1).getReply_id();
        }
        return id;
    }

    /**
     * Uses the same sort as getMaxReplyId but reads the first element; with a single reply, both
     * getters return the same id.
     */
    public long getMinReplyId() {
        long id = 0;
        if (mReplys != null && mReplys.size() > 0) {
            Collections.sort(mReplys);
            id = mReplys.get(0).getReply_id();
        }
        return id;
    }
}
