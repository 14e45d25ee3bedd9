package com.seldevo.invoice.http

import com.seldevo.invoice.model.SubscribeModel
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The bodies are JSON text already. They go as a form field: with only the Gson converter a
 * String @Body would be encoded a second time as a JSON string.
 */
interface ApiService {
    @FormUrlEncoded
    @POST("invoice/upload")
    fun invoiceUpload(@Field("body") body: String): Call<String?>

    @FormUrlEncoded
    @POST("estimates/upload")
    fun estimatesUpload(@Field("body") body: String): Call<String?>

    @GET("purchases/query")
    fun queryPurchases(@Query("token") token: String, @Query("packageName") packageName: String): Call<SubscribeModel>
}
