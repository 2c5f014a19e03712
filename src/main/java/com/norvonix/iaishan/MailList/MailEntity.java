package com.norvonix.iaishan.MailList;

import android.support.annotation.NonNull;

import java.io.Serializable;

import opensource.jpinyin.PinyinHelper;

import org.json.JSONObject;

public class MailEntity implements Serializable,Comparable<MailEntity>{
    public String name;
    public String phone;
    public String headshot;
    public String firstLetter;
    public MailEntity(JSONObject object){
        name=object.optString("name");
        phone=object.optString("phone");
        headshot=object.optString("headshot");
        // firstLetter is the first character of the short pinyin of the name; an empty name files under "#".
        String pinyin = PinyinHelper.getShortPinyin(name);
        firstLetter= pinyin.isEmpty() ? "#" : pinyin.subSequence(0,1).toString();
    }

    /**
     * Compares the initial letter only, so entries with the same letter stay in arrival order
     * (Collections.sort is stable).
     */
    @Override
    public int compareTo(@NonNull MailEntity o) {
        return (firstLetter.compareTo(o.firstLetter));
    }
}
