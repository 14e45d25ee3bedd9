/*
 * Sends invoice and estimate uploads and purchase queries over Retrofit, and returns each result
 * to an HttpCallback on the main thread. Every request builds a new Retrofit on top of one lazily
 * created OkHttpClient, enqueues the call asynchronously, logs the outcome, and posts the callback
 * through a main-looper Handler. The two upload calls report non-2xx responses as failures.
 * queryPurchases hands the body to onSuccess whatever the status.
 */
package com.seldevo.invoice.http

import android.os.Handler
import android.os.Looper

import com.seldevo.invoice.callback.HttpCallback
import com.seldevo.invoice.model.InvoiceUpload
import com.seldevo.invoice.model.SubscribeModel
import com.seldevo.invoice.utils.L
import com.google.gson.Gson

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object HttpUtil {
    private const val TAG = "HttpUtil"

    /**
     * Created on first use by createOkHttpClient and then reused by every Retrofit instance built
     * in obtainRetrofit.
     */
    private var mOkHttpClient: OkHttpClient? = null
    /**
     * Enqueued callbacks arrive off the main thread, so every onSuccess/onFail is posted through
     * this handler and can update UI directly.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    /**
     * Builds the client only when none is cached: 15-second connect, read and write timeouts, plus
     * LogInterceptor on every request.
     */
    private fun createOkHttpClient(): OkHttpClient {
        if (mOkHttpClient == null) {
            val builder = OkHttpClient.Builder()
            builder.connectTimeout(15, TimeUnit.SECONDS)
            builder.readTimeout(15, TimeUnit.SECONDS)
            builder.writeTimeout(15, TimeUnit.SECONDS)
            builder.addInterceptor(LogInterceptor())
            mOkHttpClient = builder.build()
        }
        return mOkHttpClient!!
    }

    /**
     * A fresh Retrofit is made for each request, but all of them share the cached client; Gson
     * converts bodies to and from JSON.
     */
    private fun obtainRetrofit(): Retrofit =
        Retrofit.Builder()
                .baseUrl("https://api.billing-service.example:7778")
                .client(createOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()

    /**
     * Only interpolates the values, so they are not URL-encoded, and a null invoiceId appears as
     * the text "null".
     */
    fun obtainShareLink(invoiceId: String?, type: String) =
        "https://share.billing-service.example/page/dist/index.html?type=$type&id=$invoiceId"

    /**
     * Serializes the invoice to a JSON string and sends it through ApiService.invoiceUpload; with
     * a null callback the result is only logged.
     */
    fun invoiceUpload(invoice: InvoiceUpload, callback: HttpCallback?) {
        val body = Gson().toJson(invoice)
        obtainRetrofit()
                .create(ApiService::class.java)
                .invoiceUpload(body)
                .enqueue(object : Callback<String?> {
                    override fun onResponse(call: Call<String?>, response: Response<String?>) {
                        L.i(TAG, "Response: ${response.body()}")
                        mHandler.post {
                            // Only a 2xx response counts as success, and an empty body then
                            // reaches onSuccess as null; otherwise the message is code plus
                            // reason, e.g. "404 Not Found".
                            if (response.isSuccessful) callback?.onSuccess(response.body())
                            else callback?.onFail("${response.code()} ${response.message()}")
                        }
                    }

                    // Reached on network errors or timeouts; t.message can be null and is passed
                    // on unchanged.
                    override fun onFailure(call: Call<String?>, t: Throwable) {
                        L.i(TAG, "Failure: ${t.message}")
                        mHandler.post {
                            callback?.onFail(t.message)
                        }
                    }

                })
    }

    /**
     * Same flow as invoiceUpload, sent to the estimatesUpload endpoint.
     */
    fun estimatesUpload(estimates: InvoiceUpload, callback: HttpCallback?) {
        val body = Gson().toJson(estimates)
        obtainRetrofit()
                .create(ApiService::class.java)
                .estimatesUpload(body)
                .enqueue(object : Callback<String?> {
                    override fun onResponse(call: Call<String?>, response: Response<String?>) {
                        L.i(TAG, "Response: ${response.body()}")
                        mHandler.post {
                            if (response.isSuccessful) callback?.onSuccess(response.body())
                            else callback?.onFail("${response.code()} ${response.message()}")
                        }
                    }

                    override fun onFailure(call: Call<String?>, t: Throwable) {
                        L.i(TAG, "Failure: ${t.message}")
                        mHandler.post {
                            callback?.onFail(t.message)
                        }
                    }

                })
    }

    /**
     * Sends the token with a fixed package identifier string.
     */
    fun queryPurchases(token: String, callback: HttpCallback?) {
        obtainRetrofit()
                .create(ApiService::class.java)
                .queryPurchases(token, "invoice.invoicemaker.invoicegenerator.receiptmaker")
                .enqueue(object : Callback<SubscribeModel> {
                    override fun onResponse(
                        call: Call<SubscribeModel>,
                        response: Response<SubscribeModel>
                    ) {
                        L.i(TAG, "Response: ${response.body()}")
                        mHandler.post {
                            // Called for any HTTP response, so a non-2xx reply arrives here as
                            // well, with the body typically null.
                            callback?.onSuccess(response.body())
                        }
                    }

                    override fun onFailure(call: Call<SubscribeModel>, t: Throwable) {
                        L.i(TAG, "Failure: ${t.message}")
                        mHandler.post {
                            callback?.onFail(t.message)
                        }
                    }

                })
    }
}
