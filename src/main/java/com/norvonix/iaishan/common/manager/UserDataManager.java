/*
 * A process-wide singleton that holds the current User and the home-page module list. getInstance
 * creates the single instance lazily under the class lock. parseUser builds a fresh User from a
 * login response and then replaces the stored one.
 */
package com.norvonix.iaishan.common.manager;

import com.norvonix.iaishan.common.entity.User;
import com.norvonix.iaishan.component.ComponentParent;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 保存当前登录用户与主页模块列表，登录成功后由LoginActivity填入
 */
public class UserDataManager {
    private static UserDataManager manager;

    private User mUser;//未登录时为null
    /**
     * Starts as an empty list, so getComponentParents does not return null unless
     * setComponentParents is given null.
     */
    private ArrayList<ComponentParent> mComponentParents = new ArrayList<>();

    private UserDataManager() {
    }

    public static synchronized UserDataManager getInstance() {
        if (manager == null) {
            manager = new UserDataManager();
        }
        return manager;
    }

    public User getUser() {
        return mUser;
    }

    /**
     * 解析登录返回的数据 {code, text, target:{tokenId, account_id, account_no, name, total, picture_url}}
     */
    public void parseUser(JSONObject json, String account, String password) {
        // The response must contain a "target" object; otherwise target is null and the first read
        // from it below fails.
        JSONObject target = json.optJSONObject("target");
        User user = new User();
        user.setAccount(account);
        user.setPassword(password);
        user.setToken(target.optString("tokenId"));
        user.setAccount_id(target.optLong("account_id"));
        user.setAccount_no(target.optString("account_no"));
        user.setName(target.optString("name"));
        user.setTotal(target.optInt("total"));
        user.setPicture_url(target.optString("picture_url"));
        // mUser is replaced only after every field of the new User has been set.
        mUser = user;
    }

    public ArrayList<ComponentParent> getComponentParents() {
        return mComponentParents;
    }

    public void setComponentParents(ArrayList<ComponentParent> componentParents) {
        mComponentParents = componentParents;
    }
}
