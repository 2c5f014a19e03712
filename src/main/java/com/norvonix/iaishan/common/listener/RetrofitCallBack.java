/*
 * Retrofit callback that turns each HTTP response into a JSON body and reads its "code" field. It
 * calls onSuccess when the code equals ResponseCode.CODE_SUCCESS and the four-argument onFailure
 * otherwise. A transport failure shows a connection-error toast and calls the one-argument
 * onFailure instead. On both paths onFinal runs last, after the success or failure hook.
 */
package com.norvonix.iaishan.common.listener;

import com.norvonix.iaishan.R;
import com.norvonix.iaishan.common.ASHYApplication;
import com.norvonix.iaishan.common.constants.ResponseCode;
import com.norvonix.iaishan.common.util.RetrofitUtil;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class RetrofitCallBack<T> implements Callback<T> {
    /**
     * 错误及成功操作结束时操作
     */
    public void onFinal() {

    }

    public abstract void onSuccess(Call<T> call, Response<T> response, JSONObject json);

    public abstract void onFailure(Call<T> call, Response<T> response, JSONObject json, int code);

    public abstract void onFailure(Call<T> call);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        call.cancel();
        JSONObject json = RetrofitUtil.getResponseJson(response);
        int code = 0;
        try {
            code = json.getInt("code");
        } catch (JSONException e) {
            e.printStackTrace();
            // When "code" cannot be read as an int, its string form is parsed instead, and a
            // missing code becomes -1.
            code = Integer.parseInt(json.optString("code", "-1"));
        }
        if (code == ResponseCode.CODE_SUCCESS) {// 成功
            onSuccess(call, response, json);
        } else {
            onFailure(call, response, json, code);
        }
        onFinal();
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        call.cancel();
        t.printStackTrace();
        com.norvonix.iaishan.common.util.T.showShort(ASHYApplication.context, R.string.connect_error);
        onFailure(call);
        onFinal();
    }
}
