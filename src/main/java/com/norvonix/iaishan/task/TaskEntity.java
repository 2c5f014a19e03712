/*
 * One task parsed from a JSON object. It is Serializable so it can travel in an Intent, and it
 * sorts by descending taskId.
 */
package com.norvonix.iaishan.task;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class TaskEntity implements Serializable,Comparable<TaskEntity>{

    Long taskId;          // 任务 Id
    int standard;        // 任务标准分数
    long creatorId;       // 任务创建人 id
    String creator;       // 任务创建人
    String createDate;    // 创建时间
    String title;         // 标题
    int completion;      //当前完成度
    int number;

    public TaskEntity(JSONObject obj) {
        // optLong and optInt give 0 for missing fields, so a task without an id gets 0.
        this.taskId = obj.optLong("taskId");
        this.creator = obj.optString("creator");
        this.standard = obj.optInt("standard");
        this.creatorId = obj.optLong("creatorId");
        this.createDate = obj.optString("createDate");
        // A missing date and the literal text null both become an empty string, so the row shows
        // nothing.
        if(TextUtils.isEmpty(createDate)||createDate.equals("null")){
            createDate = "";
        }
        this.title = obj.optString("title");
        this.completion = obj.optInt("completion");
        this.number = obj.optInt("number");
    }

    @Override
    public int compareTo(@NonNull TaskEntity o) {
        // The operands are reversed, so a larger id sorts earlier: for ids 3 and 8, 8 comes first.
        return o.taskId.compareTo(taskId);
    }
}
