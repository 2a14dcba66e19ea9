/*
 * Adapts a Retrofit callback to three outcomes. An HTTP success with return_code "0" passes the
 * data object to onData. Any other code goes to onError together with the server message. An HTTP
 * error status and a transport failure both reach onRequestFailed.
 */
package com.dranevex.babysleep.retrofit2;

import android.support.annotation.Keep;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.google.gson.JsonObject;

public abstract class JsonCallback implements Callback<JsonCallback.RetrofitResponse> {

    @Override
    public void onResponse(Call<RetrofitResponse> call, Response<RetrofitResponse> response) {
        if (response.isSuccessful()) {
            // Comparing from the literal side means a null return_code counts as an error instead
            // of throwing.
            if ("0".equals(response.body().return_code)) {
                onData(response.body().data);
            } else {
                onError(response.body().return_code, response.body().return_message);
            }
        } else {
            onRequestFailed();
        }
    }

    @Override
    public void onFailure(Call<RetrofitResponse> call, Throwable t) {
        onRequestFailed();
    }

    public abstract void onData(JsonObject response);

    public abstract void onError(String errorCode, String errorMsg);

    public abstract void onRequestFailed();

    @Keep
    public class RetrofitResponse {
        public String return_code;
        public String return_message;
        public JsonObject data;
    }
}
