/*
 * Declares the Retrofit endpoints for announcements: publish and delete send form fields by POST,
 * and the list fetch sends a free query map by GET. Every call returns the raw ResponseBody, so
 * callers parse the JSON themselves.
 */
package com.norvonix.iaishan.announce;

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
 * Class:  通告相关操作接口
 */
public interface AnnounceService {

    @POST("api/announce/add")
    @FormUrlEncoded
    Call<ResponseBody> publishAnnounce(@Field("tokenId")@NonNull String tokenId,
                                       @Field("content")@NonNull String content,
                                       @Field("title")@NonNull String title);

    /**
     * Each map entry becomes a query parameter; AnnounceActivity sends tokenId, size, and either
     * max or min.
     */
    @GET("api/announces")
    Call<ResponseBody> getAnnounce(@QueryMap Map<String,Object> options);

    @POST("api/announce/delete")
    @FormUrlEncoded
    Call<ResponseBody> deleteAnnounce(@Field("tokenId")@NonNull String tokenId,
                                      @Field("announceId")long announceId);

}
