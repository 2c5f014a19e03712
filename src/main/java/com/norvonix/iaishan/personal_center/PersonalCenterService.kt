/*
 * Retrofit endpoint that fetches task scores as an unparsed body, keyed by the user's token and a
 * result size.
 */
package com.norvonix.iaishan.personal_center

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface PersonalCenterService {
    @GET("api/task/score")
    fun getTaskScore(@Query("tokenId") tokenId: String,
                     @Query("size") size: Int): Call<ResponseBody>
}
