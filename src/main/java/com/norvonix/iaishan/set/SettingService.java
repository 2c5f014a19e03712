/*
 * Retrofit endpoints for the settings screens. Each one posts a form-encoded field map and returns
 * the raw response body.
 */
package com.norvonix.iaishan.set;

import android.support.annotation.NonNull;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface SettingService
{
    @FormUrlEncoded
    @POST("api/headshot")
    Call<ResponseBody> sendHead(@FieldMap @NonNull Map<String, Object> option);

    @FormUrlEncoded
    @POST("api/change")
    Call<ResponseBody> changmima(@FieldMap @NonNull Map<String, Object> map);


}
