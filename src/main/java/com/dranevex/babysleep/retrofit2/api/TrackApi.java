/*
 * Declares the form-encoded POST that favors a track, sending the map entries as form fields and
 * decoding a RetrofitResponse.
 */
package com.dranevex.babysleep.retrofit2.api;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import com.dranevex.babysleep.retrofit2.JsonCallback;

import java.util.Map;

public interface TrackApi {
    @FormUrlEncoded
    @POST(value = "track/favor")
    Call<JsonCallback.RetrofitResponse> favorTrack(@FieldMap Map<String, Object> fields);
}
