/*
 * Decodes bitmaps either from a local file or from an image fetched over a URL connection. The
 * file variant lets exceptions reach the caller, while the URL variant catches every exception,
 * logs it through Logger.e and returns null.
 */
package com.obvevia.android.core.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.net.URL
import java.net.URLConnection

object ImageUtil {
    @JvmStatic
    @Throws(Exception::class)
    fun getBitmap(file: File): Bitmap {
        return FileInputStream(file).use {
            BitmapFactory.decodeStream(it)
        }
    }

    @JvmStatic
    fun getImageBitmap(url: String?): Bitmap? = try {
        if (url == null) {
            null
        } else {
            val urlConnection: URLConnection = URL(url).openConnection()
            // Both timeouts are in milliseconds, so a stalled host ends in a caught exception
            // after six seconds instead of blocking the caller.
            urlConnection.connectTimeout = 6000
            urlConnection.readTimeout = 6000
            urlConnection.connect()
            val inputStream: InputStream = urlConnection.getInputStream()
            inputStream.use {
                BufferedInputStream(it).use { buffered ->
                    BitmapFactory.decodeStream(buffered)
                }
            }
        }
    } catch (e: Exception) {
        Logger.e("Image loading err : " + Log.getStackTraceString(e))
        null
    }
}
