/*
 * Holds one component entry as parsed from JSON, with plain getters and setters, and resolves its
 * stored names at run time by reflection: moduleClassname to a Class, icon to an R.mipmap id and
 * name to an R.string id. Entries order by sort for Collections.sort, while equality stays the
 * object identity inherited from Object.
 */
package com.norvonix.iaishan.component;

import android.util.Log;

import com.norvonix.iaishan.R;

import java.lang.reflect.Field;

public class ComponentParent implements Comparable<ComponentParent> {
    private long sort;
    private String identify;
    private String moduleClassname;
    private String icon;
    private int type;
    private String webUrl;
    private String name;
    private String url;

    public boolean STATE_VISIBLE = true;
    public boolean STATE_DEFAULT = false;

    /**
     * Starts false, so an entry counts as visible only once it is set, as analysisNetworkData does
     * from the "visible" key.
     */
    private boolean visiable = false;


    public ComponentParent() {

    }

    public ComponentParent(long sort, String identify, String moduleClassname, String icon,
                           int type, String selectedIcon, String desc, String webUrl, String name,
                           boolean visiable) {
        this.sort = sort;
        this.identify = identify;
        this.moduleClassname = moduleClassname;
        this.icon = icon;
        this.type = type;
        this.webUrl = webUrl;
        this.name = name;
        this.visiable = visiable;
    }


    public long getSort() {
        return sort;
    }

    public void setSort(long sort) {
        this.sort = sort;
    }

    public String getIdentify() {
        return identify;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }

    public String getModuleClassname() {
        return moduleClassname;
    }

    public void setModuleClassname(String moduleClassname) {
        this.moduleClassname = moduleClassname;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isVisiable() {
        return visiable;
    }

    public void setVisiable(boolean visiable) {
        this.visiable = visiable;
    }

    /**
     * Returns null, after logging, when no class has that name.
     */
    public Class getModuleClass() {
        Class c = null;
        try {
            c = Class.forName(moduleClassname);
        } catch (ClassNotFoundException e) {
            Log.d("norvonix", e.toString());
        }
        return c;
    }

    public String getModuleClassName() {
        return moduleClassname;
    }


    /**
     * Reads the static int field of R.mipmap named by icon; for a static field the argument to
     * getInt is ignored. Any failure, including a null or unknown icon name, logs and returns 0
     * instead of throwing.
     */
    public int geticonID() {
        Class<R.mipmap> c = R.mipmap.class;
        int r_id = 0;
        try {
            Field field = c.getField(icon);
            r_id = field.getInt(field.getName());
        } catch (Exception e) {
            Log.e("norvonix", "PICTURE NOT FOUND");
        }
        return r_id;
    }

    /**
     * Looks up a string by its field name in R.string, using name as the field name, and it returns
     * 0 when nothing matches.
     */
    public int getTextID() {
        Class<R.string> c = R.string.class;
        int r_id = 0;
        try {
            Field field = c.getField(name);
            r_id = field.getInt(field.getName());
        } catch (Exception e) {
            Log.e("norvonix", "STRING NOT FOUND");
        }
        return r_id;
    }

    /**
     * Ascending by sort; equal sort values compare equal, so Collections.sort keeps their order.
     */
    @Override
    public int compareTo(ComponentParent another) {
        return this.getSort() < another.getSort() ? -1 : (this.getSort() == another.getSort() ? 0 : 1);
    }

    /**
     * Identity comparison: two entries with the same fields are not equal, so lookups such as
     * List.contains match only the same object.
     */
    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
