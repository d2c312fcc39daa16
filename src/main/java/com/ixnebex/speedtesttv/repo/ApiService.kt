/*
 * Retrofit endpoints of the API server. CommonRepository registers the scalars converter before
 * Gson, so every Call<String> answer arrives as raw text while a SpeedTest body is sent as JSON.
 */
package com.ixnebex.speedtesttv.repo

import entity.SpeedTest
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Url

/**
 * Endpoints of the app's API server.
 */
interface ApiService {

    @Multipart
    @POST
    fun uploadLog(
        @Url url: String,
        @Part("country") country: RequestBody,
        @Part("city") city: RequestBody,
        @Part("fcm_id") fcmId: RequestBody,
        @Part file: MultipartBody.Part
    ): Call<String>

    @POST("api/results")
    fun uploadSpeedTest(@Body speedTest: SpeedTest): Call<String>

    @GET("api/ad-priority")
    fun getAdPriority(): Call<String>

    /**
     * The values are form-encoded under the server's short keys event, pf_id, pg_id and as_id.
     */
    @FormUrlEncoded
    @POST("api/ad-event")
    fun sendAdEvent(
        @Field("event") eventType: String,
        @Field("pf_id") platformId: String,
        @Field("pg_id") pageId: String,
        @Field("as_id") adSourceId: String
    ): Call<String>
}
