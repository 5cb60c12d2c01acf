package com.lorvirix.axon.flask.repositories

import com.lorvirix.cortex.api.HttpClientInterface
import com.lorvirix.cortex.model.contextobjects.Facet
import java.io.File
import java.io.IOException
import okhttp3.Request

/** Downloads facet files; without a target a facet lands in the app's files dir under its own file name. */
class FacetClient(private val http: HttpClientInterface) {
    private var basePath = ""

    fun withBaseURL(path: String) = apply { basePath = "$path/" }

    fun requestDownload(facet: Facet, target: File?, completion: CompletableFile) {
        val error = try {
            http.execute(Request.Builder().url(http.baseUrl + basePath + facet.url).build()).use {
                if (!it.isSuccessful) throw IOException("HTTP ${it.code} for ${facet.url}")
                (target ?: File(http.context.filesDir, facet.filename!!)).writeBytes(it.body!!.bytes())
            }
            null
        } catch (e: Exception) {
            e
        }
        completion.complete(error)
    }
}
