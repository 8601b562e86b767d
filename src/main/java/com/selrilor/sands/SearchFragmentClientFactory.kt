/*
 * Builds an OkHttp client with 10-second connect and write timeouts and a 15-second read timeout.
 */
package com.selrilor.sands

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

internal object SearchFragmentClientFactory : () -> OkHttpClient {
  override fun invoke() = OkHttpClient.Builder()
      .connectTimeout(10L, TimeUnit.SECONDS)
      .writeTimeout(10L, TimeUnit.SECONDS)
      .readTimeout(15L, TimeUnit.SECONDS)
      .build()
}
