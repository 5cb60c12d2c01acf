package com.lorvirix.axon

import android.content.Context
import java.io.File

class AxonSessionInfo {
    companion object {
        /** The SDK's folder of downloaded files. */
        fun getGeneralOutputDirectory(context: Context) = File(context.filesDir, "axon").apply { mkdirs() }
    }
}
