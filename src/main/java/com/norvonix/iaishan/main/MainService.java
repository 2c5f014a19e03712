/*
 * Retrofit declarations for the chat feed calls: listing, deleting, replying and unread counts.
 * Each returns an unexecuted Call with the raw ResponseBody, which the caller parses itself. The
 * three POST calls send form-encoded bodies, and the GET sends its values in the query string.
 */
package com.norvonix.iaishan.main;

import android.support.annotation.NonNull;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface MainService
{
    @FormUrlEncoded
    @POST("api/chats")
    Call<ResponseBody> chats(@FieldMap @NonNull Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/chat/delete")
    Call<ResponseBody> delete(@Field("tokenId") @NonNull String tokenId,
                              @Field("chatId") long chatId);

    /**
     * This is the only GET here, so its arguments travel in the URL query rather than in a form
     * body.
     */
    @GET("api/unread")
    Call<ResponseBody> unread(@Query("tokenId") @NonNull String tokenId,
                              @Query("announce_max") long announceMaxId,
                              @Query("news_max") long newsMaxId );

    @FormUrlEncoded
    @POST("api/reply")
    Call<ResponseBody> reply(@FieldMap @NonNull Map<String, Object> params);
}
