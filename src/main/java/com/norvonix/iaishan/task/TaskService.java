package com.norvonix.iaishan.task;

import android.support.annotation.NonNull;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * 用于请求我的任务,心得体会
 */

public interface TaskService {

    /**
     * 获取我的任务
     *
     * @param map tokenId	用户tokenid		String
     *            min	        最小id		        long
     *            max	        最大id		        long
     *            size	        获取数据数量		    int
     * @return 接口请求对象
     */
    @GET("api/tasks")
    Call<ResponseBody> getTask(@QueryMap Map<String, Object> map);

    /**
     * 上传任务心得
     *
     * @param tokenId 用户tokenid
     * @param taskId  任务id
     * @param content 内容
     * @return 接口请求对象
     */
    @FormUrlEncoded
    @POST("api/task/content/upload")
    Call<ResponseBody> uploadMind(@Field("tokenId") @NonNull String tokenId,
                                  @Field("taskId") long taskId,
                                  @Field("content") @NonNull String content);
}
