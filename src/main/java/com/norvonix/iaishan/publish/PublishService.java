/*
 * Retrofit definitions of the three server calls used for publishing: posting text with attached
 * file ids, uploading one image, and uploading a video with its cover. Each call carries the
 * user's token as a tokenId field.
 */
package com.norvonix.iaishan.publish;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface PublishService {
    /**
     * Form-encoded post. The file field carries the uploaded ids joined by commas, or an empty
     * string for a text-only post.
     */
    @FormUrlEncoded
    @POST("api/chat/add")
    Call<ResponseBody> uploadShow(
            @Field("tokenId") String tokenId,
            @Field("content") String content,
            @Field("file") String fileIds
    );

    /**
     * Uploads one image per request as a multipart part next to the token.
     */
    @Multipart
    @POST("file/upload")
    Call<ResponseBody> uploadImage(
            @Part("tokenId") RequestBody token,
            @Part MultipartBody.Part file
    );

    /**
     * Sends the video and its cover in the same multipart request.
     */
    @Multipart
    @POST("file/video/upload")
    Call<ResponseBody> uploadVideo(
            @Part("tokenId") RequestBody tokenId,
            @Part MultipartBody.Part video,
            @Part MultipartBody.Part cover
    );
}
