/*
 * Relays one audio stream from a source to one client until the source ends or an IOException
 * occurs. When metaint is positive, run() copies metaint audio bytes, then reads one length byte
 * and that many 16-byte units of metadata. It hands that text to metadataListener and leaves it
 * out of the output. Otherwise run() reports the station name from LocalServer once and copies
 * bytes unchanged. bytesUntilMetadata is public so that a later pipe on the same source can resume
 * the countdown.
 */
package com.obvevia.android.core.media

import android.util.Log
import com.obvevia.android.core.util.Logger
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * Copies a stream to a client, stripping ICY metadata blocks every [metaint] bytes
 * and reporting them to the listener.
 */
class IcyPipe(
    private val input: InputStream,
    private val output: OutputStream,
    private val metaint: Int,
    private val localServer: LocalServer) {
    /**
     * Sized above the largest metadata block, 255 × 16 = 4080 bytes, so a whole block always fits.
     */
    private val buffer = ByteArray(5000)

    var metadataListener: MetadataListener? = null

    /** Audio bytes left before the next metadata block of the source. */
    var bytesUntilMetadata = metaint

    /**
     * Closes both streams; a failure on one is logged and does not stop the other from closing.
     */
    fun cleanup() {
        try {
            input.close()
        } catch (exception: Exception) {
            Logger.e(Log.getStackTraceString(exception))
        }
        try {
            output.close()
        } catch (exception: IOException) {
            Logger.e(Log.getStackTraceString(exception))
        }
    }

    @Suppress("LoopWithTooManyJumpStatements")
    fun run() {
        var data: Int
        var length: Int
        var count = 0

        try {
            if (metaint > 0) {
                while (true) {
                    if (bytesUntilMetadata == 0) {
                        bytesUntilMetadata = metaint
                        data = input.read()

                        if (data < 0) {
                            return
                        }

                        // metadata length byte is in 16-byte units
                        data *= 16

                        // A length byte of 0 means there is no new metadata; the countdown still
                        // restarts.
                        if (data > 0) {
                            count = 0

                            while (count < data) {
                                length = input.read(buffer, count, data - count)

                                if (length < 0) {
                                    return
                                }

                                count += length
                            }

                            // The bytes are decoded with the platform default charset.
                            metadataListener?.onMetadata(String(buffer, 0, count))
                        }
                    }

                    length = buffer.size

                    // Reading no more than the countdown keeps the next length byte out of the
                    // audio. For example, with metaint 8192 the reads go 5000, then 3192.
                    if (bytesUntilMetadata < length) {
                        length = bytesUntilMetadata
                    }

                    data = input.read(buffer, 0, length)

                    if (data < 0) {
                        return
                    }

                    // Counted before the write, so bytes lost to a client that left still count.
                    bytesUntilMetadata -= data
                    output.write(buffer, 0, data)
                }
            } else {
                metadataListener?.onMetadata(localServer.icyName)

                do {
                    data = input.read(buffer)

                    if (data < 0) {
                        return
                    }

                    output.write(buffer, 0, data)
                } while (true)
            }
        } catch (exception: IOException) {
            // An IOException, including one from a client that left, ends the copy quietly; run()
            // never closes the streams itself, which is left to cleanup().
            Logger.e(Log.getStackTraceString(exception))
        }
    }
}
