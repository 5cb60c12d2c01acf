/*
 * Opens a file under a directory and decodes it with BitmapFactory; use closes the stream even
 * when decoding throws, and a missing file surfaces as FileNotFoundException.
 */
package com.lorvirix.axon.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException

object AxonUtils {
    /** Null when the file is no image. */
    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun getBitmapFromFile(dir: File, filename: String?): Bitmap? =
        FileInputStream(File(dir, filename.orEmpty())).use { BitmapFactory.decodeStream(it) }
}
