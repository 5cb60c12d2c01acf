package org.talberia.backbone

import android.net.Uri

/** A link with a scheme stays as it is; a bare path points into the assets. */
object ResourcePathManager {
    @JvmStatic
    fun getInstance() = this

    @Suppress("UNUSED_PARAMETER")
    fun generateAbsolutePath(type: Int, path: String): String =
        if (Uri.parse(path).scheme != null) path else "file:///android_asset/$path"
}
