/*
 * Saves and loads app data in three places: Java-serialized objects in the cache directory, JPEG
 * bitmaps in the private files directory, and PNG bitmaps at a path the caller gives. It also
 * reads raw resources as text. The methods log failures through Logger and report them as null,
 * false or an empty string. retrieveCachedObject reads back what saveObjectToCache wrote under the
 * same file name, and getBitmapFromData reads what saveBitmapToData wrote.
 */
package com.obvevia.android.core.util

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectInput
import java.io.ObjectInputStream
import java.io.ObjectOutput
import java.io.ObjectOutputStream

object CacheUtil {
    /**
     * Retrieve an Object that is cached locally in the app cache folder
     */
    @JvmStatic
    fun retrieveCachedObject(
        context: Context,
        fileName: String
    ): Any? {
        var input: ObjectInput? = null
        // Stays null unless readObject succeeds, so a missing file, a corrupt stream or a class
        // mismatch all give the caller null.
        var ret: Any? = null
        try {
            val cacheDir = context.cacheDir
            val file = File(cacheDir, fileName)
            // The file is resolved against context.cacheDir, the same folder saveObjectToCache
            // writes to, so both calls must use the same file name.
            input = ObjectInputStream(BufferedInputStream(FileInputStream(file)))
            ret = input.readObject()
        } catch (ex: FileNotFoundException) {
            // Non-fatal
            Logger.v("Retrieving cache - File Not Found: $fileName")
        } catch (ex: Exception) {
            Logger.e("Exception retrieving cache: " + Log.getStackTraceString(ex))
        } catch (e: Error) {
            // Error is caught too, so an OutOfMemoryError while deserializing a large object is
            // logged and ends in a null result.
            Logger.e("Error retrieving cache: " + Log.getStackTraceString(e))
        } finally {
            try {
                if (null != input) {
                    input.close()
                }
            } catch (ignore: IOException) {
            }
        }

        return ret
    }

    /**
     * Save Object to Cache
     */
    @JvmStatic
    fun saveObjectToCache(
        context: Context,
        objectToCache: Any?,
        fileName: String
    ): Boolean {
        var output: ObjectOutput? = null

        try {
            val cacheDir = context.cacheDir
            val file = File(cacheDir, fileName)
            if (!file.exists()) {
                file.createNewFile()
            }

            output = ObjectOutputStream(BufferedOutputStream(FileOutputStream(file)))
            // The object graph must be Serializable; if it is not, writeObject throws, the
            // exception is logged and false is returned.
            output.writeObject(objectToCache)

            // Returning here still runs the finally block, whose close flushes the buffered bytes
            // to the file.
            return true
        } catch (ex: Exception) {
            Logger.e("Object could not be cached ex: " + Log.getStackTraceString(ex))
        } catch (e: Error) {
            Logger.e("Object could not be cached error : " + Log.getStackTraceString(e))
        } finally {
            try {
                if (null != output) {
                    output.close()
                }
            } catch (ignore: Exception) {
            }
        }

        return false
    }

    /**
     * Saves Bitmap to private app storage data folder.
     */
    @JvmStatic
    fun saveBitmapToData(
        context: Context,
        image: Bitmap,
        fileName: String
    ): Boolean {
        return try {
            // MODE_PRIVATE replaces any existing file of that name inside context.filesDir, which
            // is the folder getBitmapFromData reads from.
            val fos = context.openFileOutput(fileName, Context.MODE_PRIVATE)
            image.compress(
                Bitmap.CompressFormat.JPEG,
                100, fos
            )
            fos.flush()
            fos.close()
            true
        } catch (throwable: Throwable) {
            Logger.e(Log.getStackTraceString(throwable))
            false
        }
    }

    /**
     * Retrieves Bitmap cached in private app storage data folder.
     */
    @JvmStatic
    fun getBitmapFromData(
        context: Context,
        filename: String
    ): Bitmap? {
        val filesDir = context.filesDir
        val imageFile = File(filesDir, filename)
        return try {
            ImageUtil.getBitmap(imageFile)
        } catch (throwable: Throwable) {
            Logger.e(Log.getStackTraceString(throwable))
            null
        }
    }

    /**
     * Writes the Bitmap as PNG to the given file path.
     */
    @JvmStatic
    fun saveImageToCache(
        image: Bitmap,
        fileName: String
    ): Boolean {
        return try {
            // fileName is used as a full path and is not resolved against the cache directory, so
            // the caller chooses the folder.
            val file = File(fileName)
            FileOutputStream(file.absolutePath).use { stream ->
                image.compress(Bitmap.CompressFormat.PNG, 100, stream)
                stream.flush()
            }
            true
        } catch (ex: IOException) {
            Logger.e("Unable to cache image file: " + Log.getStackTraceString(ex))
            false
        }
    }

    /**
     * Reads a raw resource as UTF-8 text; returns what was read so far on failure.
     */
    @JvmStatic
    fun loadRawResource(
        context: Context,
        resource: Int
    ): String {
        val builder = StringBuilder()
        try {
            val rawResource = context.resources.openRawResource(resource)
            // readText returns only after the whole stream has been read, so on IOException
            // nothing is appended and the result is an empty string. use closes the reader and,
            // with it, the resource stream.
            rawResource.bufferedReader().use { reader -> builder.append(reader.readText()) }
        } catch (ex: IOException) {
            Logger.e("Unable to load raw resource: " + Log.getStackTraceString(ex))
        }
        return builder.toString()
    }
}
