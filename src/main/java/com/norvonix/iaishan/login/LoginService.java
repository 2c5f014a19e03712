/*
 * Declares the Retrofit endpoints used by login. Two form-encoded POSTs go to login: one with
 * account and password, the other with only tokenId. A GET to api/modules passes tokenId as a
 * query parameter. Each returns a raw ResponseBody for callers to parse as JSON.
 */
package com.norvonix.iaishan.login;

import android.support.annotation.NonNull;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface LoginService {
    /**
     * 登录接口
     *
     * @param account
     * @param password
     */
    @FormUrlEncoded
    @POST("login")
    Call<ResponseBody> loginPost(
            @Field("account") @NonNull String account,
            @Field("password") @NonNull String password
    );

    /**
     * 登录接口
     *
     * @param token
     */
    @FormUrlEncoded
    @POST("login")
    Call<ResponseBody> loginPost(
            @Field("tokenId") @NonNull String token
    );

    @GET("api/modules")
    Call<ResponseBody> getmodules(@Query("tokenId") @NonNull String token);

}
