// Stand-in for the backend SDK (no real library): its HTTP client, answered in-process by CortexServer.
package com.lorvirix.cortex.api

import android.content.Context
import com.lorvirix.cortex.CortexServer
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class HttpClientInterface(val context: Context, private val server: CortexServer) {
    val baseUrl = CortexServer.BASE_URL
    private val client by lazy { OkHttpClient.Builder().addInterceptor(server).build() }

    fun execute(request: Request): Response = client.newCall(request).execute()
}
