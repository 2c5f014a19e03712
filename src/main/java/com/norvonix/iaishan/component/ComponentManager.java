/*
 * Builds the component list: getComponents parses a JSON file from the app assets, and sycToServer
 * merges server JSON onto the bundled alltabs.json entries through AppJsonFileReader.sycToServer,
 * then sorts the result ascending by sort.
 */
package com.norvonix.iaishan.component;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;

public class ComponentManager {

    private Context managerContext;

    public ComponentManager(Context context) {
        this.managerContext = context;
    }

    /**
     * 获取相关功能数据
     */
    public ArrayList<ComponentParent> getComponents(String fileName) {
        String jsonStr = AppJsonFileReader.getJson(managerContext, fileName);
        return AppJsonFileReader.analysisNetworkData(jsonStr);
    }

    /**
     * 把服务器数据过滤出来，并按sort排序
     */
    public ArrayList<ComponentParent> sycToServer(String networkJsonStr) {
        // The local list is reread from assets on each call, so the in-place changes sycToServer
        // makes to matching entries do not carry over between calls.
        ArrayList<ComponentParent> listA = getComponents("alltabs.json");
        ArrayList<ComponentParent> listB = AppJsonFileReader.analysisNetworkData(networkJsonStr);
        ArrayList<ComponentParent> componentParents = AppJsonFileReader.sycToServer(
                listA, listB);
        Collections.sort(componentParents);
        return componentParents;
    }
}
