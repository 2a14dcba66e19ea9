/*
 * Declares the GET endpoints for album list, album detail and config, each taking query parameters
 * such as those from ApiClient.ParamsBuilder and decoded into a RetrofitResponse.
 */
package com.dranevex.babysleep.retrofit2.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import com.dranevex.babysleep.retrofit2.JsonCallback;

import java.util.Map;

public interface AppApi {
    @GET(value = "album/list")
    Call<JsonCallback.RetrofitResponse> getAlbumList(@QueryMap Map<String, Object> queryMap);

    @GET(value = "album/detail")
    Call<JsonCallback.RetrofitResponse> getAlbumDetail(@QueryMap Map<String, Object> queryMap);

    @GET(value = "config")
    Call<JsonCallback.RetrofitResponse> getConfig(@QueryMap Map<String, Object> queryMap);
}
