/*
 * Retrofit download call to a full URL that streams the body instead of buffering it.
 */
package com.selrilor.sands.Adaptors

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

interface downloadInterface {

    @Streaming
    @GET
    fun downloadFile(@Url fileUrl: String): Call<ResponseBody>
}
