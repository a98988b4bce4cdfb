/*
 * Connects to a radio stream, follows 3xx redirects, and reads the response headers to learn
 * metaint, the content type and the station name, all within the constructor. It then binds a
 * server socket and starts a daemon thread that answers local HTTP requests one at a time. Each
 * GET client receives the same source stream through an IcyPipe. toString() gives the local URL to
 * open, and release() closes the sockets. Each new pipe copies metadataListener, so a listener set
 * later reaches only pipes created after that.
 */
package com.obvevia.android.core.media

import android.util.Log
import com.obvevia.android.core.util.Logger
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.net.ServerSocket
import java.net.Socket
import java.net.URL
import javax.net.ssl.SSLSocketFactory

/**
 * Opens the media stream (following redirects), reads its ICY headers and serves it
 * to local clients through a server socket.
 */
class LocalServer @Throws(IOException::class) constructor(media: String, mustRequestIcyTags: Boolean) {
    /**
     * Stays -1 when the source sends no icy-metaint header, which makes IcyPipe skip metadata
     * parsing.
     */
    private var metaint = -1
    private var acceptClients: AcceptClients? = null
    /**
     * Leaving out the L matches both "Location: " and "location: " in the raw headers.
     */
    private val LOCATION = "ocation: "
    private lateinit var serverSocket: ServerSocket
    private lateinit var source: InputStream

    var metadataListener: MetadataListener? = null

    private var contentType: String? = null

    var icyName = ""
        private set

    /**
     * Takes the text between the first and second spaces of the status line. For example,
     * "HTTP/1.0 302 Found" gives "302", which counts as a redirect.
     */
    private fun isRedirect(response: String): Boolean {
        val s = response.lowercase().trim()
        if (s.startsWith("http/")) {
            val start = s.indexOf(" ") + 1
            val code = s.substring(start, s.indexOf(" ", start))
            Logger.d("received code = $code")
            if (code.startsWith("3")) {
                return true
            }
        }
        return false
    }

    init {
        var strMediaUrl = media
        if (!media.lowercase().trim().startsWith("http")) {
            strMediaUrl = "http://$media"
        }
        var response = ""
        do {
            val mediaUrl = URL(strMediaUrl)
            // A URL with an empty path gets "/" appended, and continue runs the loop again with
            // the new text.
            if (mediaUrl.path.isEmpty()) {
                strMediaUrl += "/"
                continue
            }
            Logger.d("playtesting : $strMediaUrl")
            // A redirect to https is followed over TLS on its own port (443 by default).
            val port = if (mediaUrl.port > 0) mediaUrl.port else mediaUrl.defaultPort
            val socket = if (mediaUrl.protocol == "https") SSLSocketFactory.getDefault().createSocket(mediaUrl.host, port) else Socket(mediaUrl.host, port)
            source = socket.getInputStream()

            // Icy-Metadata: 1 asks the server to interleave metadata and send icy-metaint; 0 asks
            // for plain audio.
            val metadataFlag = if (mustRequestIcyTags) "1" else "0"
            val host = "${mediaUrl.host}:$port"
            val request = "GET ${mediaUrl.path} HTTP/1.0\r\nConnection: Keep-Alive\r\nHost: $host\r\nIcy-Metadata: $metadataFlag\r\n\r\n"
            Logger.d("sending request: $request")
            socket.getOutputStream().write(request.toByteArray())
            response = ""

            // Reading one byte at a time stops exactly after the blank line, so source is left at
            // the first audio byte, where the metaint count begins.
            while (!response.endsWith("\r\n\r\n")) {
                val next = source.read()
                if (next < 0) {
                    source.close()
                    socket.close()
                    throw IOException("Stream ended before the response headers were complete")
                }
                response += next.toChar()
            }

            Logger.d("initial response received : $response")

            // The new URL runs to the end of its Location line. The old connection is closed
            // before the loop connects again, and there is no limit on how many redirects are
            // followed.
            if (isRedirect(response)) {
                val start = response.indexOf(LOCATION) + LOCATION.length
                strMediaUrl = response.substring(start, response.indexOf("\r", start))
                Logger.d("New media url = $strMediaUrl")
                source.close()
                socket.close()
            } else {
                break
            }
        } while (true)

        var metadata = response.lowercase().indexOf("icy-metaint")

        // Drops every non-digit from the header line; for example, "icy-metaint:16000" gives
        // 16000.
        metaint = if (metadata > -1) {
            response.substring(metadata, response.indexOf("\r\n", metadata)).replace("\\D".toRegex(), "").toInt()
        } else {
            -1
        }

        val mime = response.lowercase().indexOf("content-type")

        // Keeps the trimmed text after the colon, such as "audio/mpeg", which is echoed to local
        // clients.
        if (mime > -1) {
            contentType = response.substring(response.indexOf(":", mime) + 1, response.indexOf("\r\n", mime)).trim()
        }

        metadata = response.lowercase().indexOf("icy-name")

        if (metadata > -1) {
            icyName = response.substring(response.indexOf(":", metadata) + 1, response.indexOf("\r\n", metadata)).trim()
        }

        // bind(null) lets the system pick a free port and a local address, which toString()
        // reports.
        serverSocket = ServerSocket()
        serverSocket.bind(null)
        acceptClients = AcceptClients()
        acceptClients?.priority = Thread.MIN_PRIORITY
        acceptClients?.isDaemon = true
        acceptClients?.start()
    }

    /**
     * Serves one local client at a time: the next accept() waits until the current GET pipe
     * returns.
     */
    @Suppress("TooGenericExceptionCaught")
    private inner class AcceptClients : Thread() {
        private var clientSocket: Socket? = null
        private var clientReader: BufferedReader? = null
        private var clientOutput: OutputStream? = null
        private var pipe: IcyPipe? = null

        override fun run() {
            try {
                while (true) {
                    do {
                        try {
                            clientSocket = serverSocket.accept()
                            clientReader = BufferedReader(InputStreamReader(clientSocket!!.getInputStream()))
                            clientOutput = clientSocket!!.getOutputStream()
                            // If a client closes before the blank line, readLine() returns null,
                            // the !! throws, and the thread stops serving clients.
                            var data = clientReader!!.readLine()!!.lowercase()
                            var method = ""
                            var header = "Close"

                            // read request headers up to the blank line
                            while (data.isNotEmpty()) {
                                if (data.startsWith("get /")) {
                                    method = "GET"
                                }

                                if (data.startsWith("head /")) {
                                    method = "HEAD"
                                }

                                // The client's Connection value is echoed back, or Close if the
                                // client sent none.
                                if (data.startsWith("connection:")) {
                                    header = data.split(":")[1].trim()
                                }

                                data = clientReader!!.readLine()!!.lowercase()
                            }

                            var response = "HTTP/1.1 404 Not found\r\n\r\n"

                            // A request whose lines include neither "get /" nor "head /" gets the
                            // 404. HEAD gets the headers and no body.
                            if (method.isNotEmpty()) {
                                response = "HTTP/1.1 200 OK\r\nContent-Type: $contentType\r\nConnection: $header\r\n\r\n"
                            }

                            clientOutput!!.write(response.toByteArray())
                            clientOutput!!.flush()

                            if (method == "GET") {
                                // A later client goes on where the last pipe stopped in the source, mid-way to its next metadata block.
                                val metadataCountdown = pipe?.bytesUntilMetadata ?: metaint
                                pipe = IcyPipe(source, clientOutput!!, metaint, this@LocalServer)
                                pipe!!.bytesUntilMetadata = metadataCountdown
                                pipe!!.metadataListener = metadataListener
                                // Blocks until the source ends or the client drops. IcyPipe
                                // catches the write error itself, so control returns here and the
                                // next client is accepted.
                                pipe!!.run()
                            }

                            clientOutput!!.close()
                            clientReader!!.close()
                            break
                        } catch (exception: IOException) {
                            // An IOException or a null from a client ends the thread after
                            // cleanup, so no further clients are accepted.
                            cleanup()
                            return
                        } catch (exception: NullPointerException) {
                            cleanup()
                            return
                        }
                    } while (false)
                    clientSocket!!.close()
                }
            } catch (exception: IOException) {
                cleanup()
            } catch (exception: Exception) {
                cleanup()
            }
        }

        /**
         * Closes the current client's socket and streams, then the pipe, which also closes the
         * shared source stream.
         */
        fun cleanup() {
            clientSocket?.let {
                try {
                    clientSocket!!.close()
                } catch (exception: IOException) {
                    Logger.e(Log.getStackTraceString(exception))
                }
            }

            clientReader?.let {
                try {
                    clientReader!!.close()
                } catch (exception: IOException) {
                    Logger.e(Log.getStackTraceString(exception))
                }
            }

            clientOutput?.let {
                try {
                    clientOutput!!.close()
                } catch (exception: IOException) {
                    Logger.e(Log.getStackTraceString(exception))
                }
            }
            pipe?.cleanup()
        }
    }

    fun release() {
        acceptClients?.interrupt()
        // Closing the sockets ends a blocked accept() or read, so the thread ends and cleans up.
        serverSocket.close()
        source.close()
    }

    override fun toString(): String {
        val builder = StringBuilder()
        builder.append("http://")
        builder.append(serverSocket.inetAddress.hostName)
        builder.append(':')
        builder.append(serverSocket.localPort)
        builder.append('/')
        return builder.toString()
    }
}
