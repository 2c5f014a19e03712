/*
 * Serializable holder for one button entry: a name, a tag, a red-dot flag and an int icon value.
 * Values are set through the full constructor or the setters and read back through the getters,
 * with no checks.
 */
package com.norvonix.iaishan.common.entity;

import java.io.Serializable;

public class MainButtonEntity implements Serializable {

    private String name;//按钮的名称
    private String tag;//按钮的标志
    private boolean showRedDot;//是否显示红点
    /**
     * Stays -1 when the object is built with the no-argument constructor and setImage is never
     * called, so -1 means no icon value was supplied.
     */
    private int image=-1;//按钮的图标

    public MainButtonEntity() {
    }

    public MainButtonEntity(String name, String tag, boolean showRedDot, int image) {
        this.name = name;
        this.tag = tag;
        this.showRedDot = showRedDot;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isShowRedDot() {
        return showRedDot;
    }

    public void setShowRedDot(boolean showRedDot) {
        this.showRedDot = showRedDot;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }
}
