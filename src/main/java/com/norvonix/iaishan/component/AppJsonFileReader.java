/*
 * Reads component definitions as JSON, either from a file in the app assets or from a string, into
 * ComponentParent lists, and merges a server list onto a local one. getJson only yields text, and
 * analysisNetworkData turns a JSON array into entries. sycToServer then keeps only visible server
 * entries: native ones update matching local entries, and web ones are taken as sent.
 */
package com.norvonix.iaishan.component;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppJsonFileReader {

    /**
     * Type codes compared with the parsed "type" field in sycToServer; entries with any other type
     * are dropped there.
     */
    public static int NATIVE = 1;
    public static int WEB = 2;

    /**
     * 解析json格式的文件，并转化为String 本地JSON
     */
    public static String getJson(Context context, String fileName) {

        // Lines are joined with their line breaks removed, which is harmless for JSON. On an
        // IOException whatever was read so far is returned, possibly ""; the reader is closed
        // either way.
        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)));
            try {
                String line;
                while ((line = bf.readLine()) != null) {
                    stringBuilder.append(line);
                }
            } finally {
                bf.close();
            }
        } catch (IOException e) {
            Log.d("norvonix", e.toString());
        }
        return stringBuilder.toString();
    }

    /**
     * 解析网络JSON，并转化为组件列表
     */
    public static ArrayList<ComponentParent> analysisNetworkData(String json) {
        ArrayList<ComponentParent> data = new ArrayList<ComponentParent>();
        try {
            // Text that is not a JSON array throws here, before any entry is read, so the result
            // is an empty list; non-object array elements are skipped.
            JSONArray array = new JSONArray(json);
            JSONObject object;
            for (int i = 0; i < array.length(); i++) {
                object = array.optJSONObject(i);
                if (object == null) {
                    continue;
                } else {
                    ComponentParent componentParent = new ComponentParent();
                    // The opt getters fill defaults for missing keys: "" for strings, 0 for
                    // numbers and false for visible, so an entry without "visible" is later
                    // dropped by sycToServer. The JSON key "url" lands in webUrl.
                    componentParent.setIdentify(object.optString("identify"));
                    componentParent.setIcon(object.optString("icon"));
                    componentParent.setType(object.optInt("type"));
                    componentParent.setWebUrl(object.optString("url"));
                    componentParent.setName(object.optString("name"));
                    componentParent.setVisiable(object.optBoolean("visible"));
                    componentParent.setSort(object.optLong("sort"));
                    componentParent.setModuleClassname(object.optString("moduleClassname"));
                    data.add(componentParent);
                }
            }
        } catch (JSONException e) {
            Log.d("norvonix", e.toString());
        }
        return data;
    }

    /**
     * 同步数据
     */
    public static ArrayList<ComponentParent> sycToServer(
            ArrayList<ComponentParent> listA, ArrayList<ComponentParent> listB) {
        // The result follows listB order, and native entries reuse and change the listA objects in
        // place. A non-empty server url and name and a non-zero server sort override local values:
        // local {identify "x", name "n", sort 5} with server {identify "x", name "", sort 2}
        // yields that local object with name "n" and sort 2. Each local entry with a matching
        // identify is added, so duplicates in either list give repeated results; a native entry
        // with no local match adds nothing.
        ArrayList<ComponentParent> data = new ArrayList<ComponentParent>();
        for (ComponentParent b : listB) {
            if (b.isVisiable()) {
                if (NATIVE == b.getType()) {
                    for (ComponentParent a : listA) {
                        if (a.getIdentify().equals(b.getIdentify())) {
                            if (b.getWebUrl() != null && !b.getWebUrl().equals("")) {
                                a.setWebUrl(b.getWebUrl());
                            }
                            if (b.getName() != null && !b.getName().equals("")) {
                                a.setName(b.getName());
                            }
                            if (b.getSort() != 0) {
                                a.setSort(b.getSort());
                            }
                            a.setVisiable(true);
                            data.add(a);
                        }
                    }
                } else if (WEB == b.getType()) {
                    data.add(b);
                }
            }
        }
        return data;
    }
}
