/*
 * Holds the loaded tasks, kept sorted by descending taskId, and turns each server reply into
 * entries appended to that list.
 */
package com.norvonix.iaishan.task;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的任务模块
 */
public class TaskData {

    private ArrayList<TaskEntity> list = new ArrayList<TaskEntity>();

    public ArrayList<TaskEntity> getList() {
        return list;
    }

    /**
     * 解析数据
     *
     * @param json data数据
     */
    public void analysis(JSONObject json) {
        // Each object in the target array becomes one entity. If an element is not an object, the
        // loop stops there and the entries added before it stay.
        JSONArray listJSON = json.optJSONArray("target");
        if (listJSON == null) return;
        try {
            for (int i = 0; i < listJSON.length(); i++) {
                JSONObject obj = listJSON.getJSONObject(i);
                TaskEntity entity = new TaskEntity(obj);
                list.add(entity);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sorting after every merge keeps the highest id first and the lowest last, which getMaxId
        // and getMinId rely on.
        Collections.sort(list);
    }

    /**
     * 获取最大id
     *
     * @return 最大的id
     */
    public long getMaxId() {
        // Returns 0 for an empty list, which getData treats as a first load.
        return list.size() != 0 ? list.get(0).taskId : 0;
    }

    /**
     * 获取最小id
     *
     * @return 最小id
     */
    public long getMinId() {
        return list.size() != 0 ? list.get(list.size() - 1).taskId : 0;

    }
}
