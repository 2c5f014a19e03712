/*
 * Declares the contact-list GET request, sending the user token as the tokenId query parameter.
 */
package com.norvonix.iaishan.MailList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface MailService {
    @GET("api/userlist")
      Call<ResponseBody>  getUserList(
            @Query("tokenId") String tokenId
    );
}
