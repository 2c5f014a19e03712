package com.norvonix.iaishan.forget_password;

import android.support.annotation.NonNull;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 忘记密码接口
 */
public interface ForgetPasswordService {
    //获取验证码
    @GET("api/message")
    Call<ResponseBody> sendMessage(@Query("account") @NonNull String phone);

    //确认
    @FormUrlEncoded
    @POST("api/forget")
    Call<ResponseBody> forgetPassword(
            @Field("tokenId") @NonNull String token,
            @Field("code") @NonNull String code,
            @Field("pwd1") @NonNull String password1,
            @Field("pwd2") @NonNull String password2
    );
}
