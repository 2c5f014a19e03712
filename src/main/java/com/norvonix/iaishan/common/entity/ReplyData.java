package com.norvonix.iaishan.common.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Ordered and compared by reply_id alone, so reply_id must be set (by parseReplyData or the
 * setter) before sorting, equals or hashCode, or a NullPointerException follows.
 */
public class ReplyData implements Comparable<ReplyData>, Serializable {
    public Long reply_id;
    public String reply_pic_urls;
    private Long receiver_id;
    private String receiver_name;
    private String receiver_picture_url;
    private Long sender_id;
    private String sender_name;
    private String sender_picture_url;
    private int reply_type;
    private String content;
    private String reply_time;

    public Long getReply_id() {
        return reply_id;
    }

    public void setReply_id(Long reply_id) {
        this.reply_id = reply_id;
    }

    public String getReply_pic_urls() {
        return reply_pic_urls;
    }

    public void setReply_pic_urls(String reply_pic_urls) {
        this.reply_pic_urls = reply_pic_urls;
    }

    public Long getReceiver_id() {
        return receiver_id;
    }

    public void setReceiver_id(Long receiver_id) {
        this.receiver_id = receiver_id;
    }

    public String getReceiver_name() {
        return receiver_name;
    }

    public void setReceiver_name(String receiver_name) {
        this.receiver_name = receiver_name;
    }

    public String getReceiver_picture_url() {
        return receiver_picture_url;
    }

    public void setReceiver_picture_url(String receiver_picture_url) {
        this.receiver_picture_url = receiver_picture_url;
    }

    public Long getSender_id() {
        return sender_id;
    }

    public void setSender_id(Long sender_id) {
        this.sender_id = sender_id;
    }

    public String getSender_name() {
        return sender_name;
    }

    public void setSender_name(String sender_name) {
        this.sender_name = sender_name;
    }

    public String getSender_picture_url() {
        return sender_picture_url;
    }

    public void setSender_picture_url(String sender_picture_url) {
        this.sender_picture_url = sender_picture_url;
    }

    public int getReply_type() {
        return reply_type;
    }

    public void setReply_type(int reply_type) {
        this.reply_type = reply_type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReply_time() {
        return reply_time;
    }

    public void setReply_time(String reply_time) {
        this.reply_time = reply_time;
    }


    /**
     * Fills this object from one reply JSON object; missing keys give 0 or an empty string rather
     * than throwing, so a partial object still parses.
     */
    public void parseReplyData(JSONObject object) {
//        type	int	回复的类型:1：赞赏，2：评论
//        createTime	string	回复的时间
//        replyId	long	回复的ID（唯一标示此评论）

//        headshot	string	发送人头像

//        senderId	long	发送人的Id
//        sender	string	发送人的姓名

//        评论：
//        receiverId	long	接收人（谁的说说，谁的作业）Id
//        receiver	string	接收人（谁的说说，谁的作业）姓名
//        content	string	评论内容
        int reply_type = object.optInt("type");
        setReply_type(reply_type);
        String reply_time = object.optString("createTime");
        setReply_time(reply_time);
        // optLong returns 0 when replyId is absent, so every record missing the key gets id 0 and
        // they all count as equal.
        Long reply_id = object.optLong("replyId");
        setReply_id(reply_id);
        String headshot = object.optString("headshot");
        setSender_picture_url(headshot);
        Long sender_id = object.optLong("senderId");
        setSender_id(sender_id);
        String sender_name = object.optString("sender");
        setSender_name(sender_name);
        // Type 1 carries only the sender fields; content and receiver stay null unless type is 2.
        // Any other type also leaves them null.
        if (reply_type == 1) {
            // 赞赏没有额外字段
        } else if (reply_type == 2) {
            String content = object.optString("content");
            setContent(content);
            Long receiver_id = object.optLong("receiverId");
            setReceiver_id(receiver_id);
            String receiver_name = object.optString("receiver");
            setReceiver_name(receiver_name);
        }
    }

    @Override
    public int compareTo(ReplyData another) {
        // Ascending by reply_id, e.g. 8 sorts before 9.
        return reply_id.compareTo(another.reply_id);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ReplyData) {
            ReplyData data = (ReplyData) obj;
            return reply_id.equals(data.reply_id);
        }
        // Non-ReplyData objects fall back to identity comparison, which is false for a different
        // object.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return reply_id.hashCode();
    }

    //    {
//        "type" : 1,
//            "createTime" : "xxxx年xx月xx日 xx时xx分",
//            "replyId" : 8,
//            "headshot" : "http://xxxxx",
//            "senderId" : 3,
//            "sender" : "家长姓名"
//    },
//            {
//        "type" : 2,
//            "createTime" : "xxxx年xx月xx日 xx时xx分",
//            //发送人信息
//            "replyId" : 9,
//            "headshot" : "http://xxxxx",
//            "senderId" : 3,
//            "sender" : "老师姓名/家长姓名",
//            //接收人信息
//            "receiverId" : 4,
//            "receiver" : "老师姓名/家长姓名",
//            //回复内容
//            "content" : "回复内容"
//    }
}
