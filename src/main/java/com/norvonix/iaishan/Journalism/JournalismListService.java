/*
 * Declares the news-list GET request, whose query parameters come entirely from the caller's map,
 * here tokenId and pn.
 */
package com.norvonix.iaishan.Journalism;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface JournalismListService {
    @GET("template/news")
    Call<ResponseBody>  getJournalism(
            @QueryMap Map<String, Object> map
    );
}
