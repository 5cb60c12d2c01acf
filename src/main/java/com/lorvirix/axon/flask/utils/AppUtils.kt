package com.lorvirix.axon.flask.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.format.DateFormat
import com.lorvirix.axon.flask.exceptions.FileStorageException
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale

object AppUtils {
    private const val THUMBNAIL = "thumbnail.png"

    fun getLocalThumbnailFile(context: Context?) = File(context?.filesDir, THUMBNAIL)

    fun deleteConsentPDF(context: Context) = delete(File(context.filesDir, "consent.pdf"))

    fun deleteConfigurationFile(context: Context, name: String) = delete(File(context.filesDir, name))

    fun deleteThumbnailFromDevice(context: Context) = delete(getLocalThumbnailFile(context))

    fun saveThumbnailToDevice(context: Context, file: File) {
        try {
            file.copyTo(getLocalThumbnailFile(context), true)
        } catch (e: IOException) {
            throw FileStorageException("Unable to save thumbnail", e)
        }
    }

    /** Turns the server's yyyy-MM-dd date into the device's medium date format; other input comes back unchanged. */
    fun reformatDateForClient(context: Context, date: String?) = date?.let {
        runCatching { DateFormat.getMediumDateFormat(context).format(SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(it)!!) }.getOrDefault(it)
    }

    /** Scales the image down to fit maxWidth x maxHeight into a PNG in the temp (cache) dir, named like the local
     *  thumbnail so that, once uploaded, its facet downloads back onto [getLocalThumbnailFile]. */
    fun resizeBitmap(file: File, maxWidth: Int, maxHeight: Int): File {
        val source = BitmapFactory.decodeFile(file.path) ?: throw FileStorageException("Unable to decode ${file.name}")
        val scale = minOf(1f, maxWidth.toFloat() / source.width, maxHeight.toFloat() / source.height)
        val scaled = Bitmap.createScaledBitmap(source, maxOf(1, (source.width * scale).toInt()), maxOf(1, (source.height * scale).toInt()), true)
        return File(System.getProperty("java.io.tmpdir"), THUMBNAIL).also { out ->
            out.outputStream().use { scaled.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    private fun delete(file: File) {
        if (file.exists() && !file.delete()) throw FileStorageException("Unable to delete ${file.name}")
    }
}
