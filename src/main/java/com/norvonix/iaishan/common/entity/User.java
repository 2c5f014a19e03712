/*
 * A plain data holder for the logged-in user, filled field by field through its setters. account
 * and password have setters but no getters, so this class never hands them back out.
 */
package com.norvonix.iaishan.common.entity;

/**
 * 当前登录的用户，由UserDataManager.parseUser从登录返回的target中读取
 */
public class User {

    private String account;//登录账号
    private String password;//登录密码
    /**
     * parseUser reads this with optString, so a missing tokenId gives an empty string rather than
     * null.
     */
    private String token;//会话token，请求时作为tokenId发送
    private long account_id;//账号id，与帖子、公告、回复的发布者id比较
    private String account_no;//账号编号
    private String name;//姓名
    /**
     * Read with optInt, so it is 0 when the login data has no total.
     */
    private int total;//党员积分
    /**
     * Read with optString, so it is an empty string when the login data has no picture.
     */
    private String picture_url;//头像地址

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getAccount_id() {
        return account_id;
    }

    public void setAccount_id(long account_id) {
        this.account_id = account_id;
    }

    public String getAccount_no() {
        return account_no;
    }

    public void setAccount_no(String account_no) {
        this.account_no = account_no;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getPicture_url() {
        return picture_url;
    }

    public void setPicture_url(String picture_url) {
        this.picture_url = picture_url;
    }
}
