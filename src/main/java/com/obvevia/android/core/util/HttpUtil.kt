/*
 * Blocking HttpURLConnection helpers: POST of form or raw bodies, opening connections with
 * timeouts, a SOAP POST that reports errors as strings, and reading a response body.
 * getResponseFromUrl chains makeConnection and readResponse, and readResponse disconnects on both
 * success and failure. The STATUS_* strings prefix the error results of makeSoapRequest. Every
 * method does network I/O on the calling thread.
 */
package com.obvevia.android.core.util

import android.util.Log
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.ProtocolException
import java.net.URL
import java.net.URLEncoder

object HttpUtil {
    /**
     * Prefix used when makeSoapRequest gets a status other than 200 or 204.
     */
    @JvmField
    val STATUS_NONAUT = "Bad response code "
    @JvmField
    val STATUS_URL_ERR = "wrong URL format. "
    /**
     * Declared var, so callers can change this prefix at runtime.
     */
    @JvmField
    var STATUS_IO = "Communication error"

    @JvmStatic
    @Throws(MalformedURLException::class, ProtocolException::class, IOException::class)
    fun postForm(
        urlString: String, requestHeaders: Map<*, *>?, formParameters: Map<*, *>?
    ): String {
        return post(urlString, requestHeaders, formParameters, null)
    }

    @JvmStatic
    @Throws(MalformedURLException::class, ProtocolException::class, IOException::class)
    fun postContents(urlString: String, requestHeaders: Map<*, *>?, contents: String?): String {
        return post(urlString, requestHeaders, null, contents)
    }

    @JvmStatic
    @Throws(MalformedURLException::class, ProtocolException::class, IOException::class)
    fun post(
        urlString: String, requestHeaders: Map<*, *>?, formParameters: Map<*, *>?,
        requestContents: String?
    ): String {
        val url = URL(urlString)
        val connection = url.openConnection() as HttpURLConnection
        // With doOutput set, the request carries a body, which is written through the output
        // stream below.
        connection.requestMethod = "POST"
        connection.doInput = true
        connection.doOutput = true

        // Do setup of request header
        if (requestHeaders != null) {
            for (key in requestHeaders.keys) {
                // Keys and values are cast to String, so a non-String entry throws
                // ClassCastException before any body is sent.
                connection.setRequestProperty(key as String, requestHeaders[key] as String?)
            }
        }
        // Getting the output stream opens the connection, so all headers must be set before this
        // line.
        val wr = DataOutputStream(connection.outputStream)
        try {
            if (formParameters != null) {
                val keys = formParameters.keys
                var parameterCounter = 0
                val combinedParameters = StringBuffer()
                for (name in keys) {
                    // Null values are skipped entirely and names are not encoded; for example
                    // {a="x y", b=null, c="1"} produces "a=x+y&c=1".
                    val value = formParameters[name as String] as String?
                    if (value != null) {
                        val encodedValue = URLEncoder.encode(value, "UTF-8")
                        if (parameterCounter > 0) {
                            combinedParameters.append("&")
                        }
                        combinedParameters.append(name)
                        combinedParameters.append("=")
                        combinedParameters.append(encodedValue)
                        parameterCounter++
                    }
                }
                Logger.i("adding post parameters: $combinedParameters")
                wr.writeBytes(combinedParameters.toString())
            }
            // When both form parameters and contents are given, they are written back to back with
            // no separator.
            if (requestContents != null) {
                wr.writeBytes(requestContents)
            }
        } finally {
            // Runs even when encoding throws, so the stream is always flushed and closed.
            wr.flush()
            wr.close()
        }
        val `is` = connection.content as InputStream
        // The body is decoded as UTF-8 whatever charset the server declares.
        val reader = BufferedReader(InputStreamReader(`is`, Charsets.UTF_8))
        val result = reader.use { it.readText() }
        connection.disconnect()
        return result
    }

    /**
     * Opens HTTP connection to the given URL
     *
     * @param urlString url string
     * @return opened connection
     */
    @JvmStatic
    @Throws(Exception::class)
    fun makeConnection(urlString: String): HttpURLConnection? {
        return makeConnection(urlString, null)
    }

    /**
     * Opens HTTP connection to the given URL with the additional request headers
     *
     * @param urlString      url string
     * @param requestHeaders request headers
     * @return opened connection
     */
    @JvmStatic
    @Throws(Exception::class)
    fun makeConnection(
        urlString: String,
        requestHeaders: Map<String, String>?
    ): HttpURLConnection? {
        // Declared outside the try so the catch can disconnect a partly set up connection.
        var conn: HttpURLConnection? = null
        try {
            Logger.d("making a connection to $urlString")
            conn = URL(urlString).openConnection() as HttpURLConnection
            // Reads may stall for up to 10 seconds and connecting may take up to 15 seconds before
            // a timeout exception.
            conn.setReadTimeout(10000 /* milliseconds */)
            conn.setConnectTimeout(15000 /* milliseconds */)

            if (requestHeaders != null) {
                for (entry in requestHeaders.entries) {
                    conn.setRequestProperty(entry.key, entry.value)
                }
            }

            conn.connect()

            Logger.d("connection made.")
        } catch (e: Exception) {
            Logger.e(" can not open the connection to $urlString, $e")
            if (conn != null) {
                try {
                    conn.disconnect()
                } catch (ex: Exception) {
                }
            }
            // The original exception is rethrown after cleanup, so callers see the real cause.
            throw e
        }

        // Never null when the method returns normally, because every failure path rethrows.
        return conn
    }

    /**
     * Sends a SOAP request.
     *
     * @param _url url to post to
     * @param post request body
     * @param SOAP SOAPAction header value
     *
     * @return String :response
     */
    @JvmStatic
    fun makeSoapRequest(_url: String, post: String, SOAP: String): String {
        // Errors come back as strings starting with one of the STATUS_* prefixes, not as
        // exceptions.
        var conn: HttpURLConnection? = null
        var postresponse: String?
        Logger.i("POST REQUEST TO " + _url + ", where soap = " + SOAP + ", "
                + "and request=" + post)
        try {
            var response: String?

            conn = URL(_url).openConnection() as HttpURLConnection
            conn.setReadTimeout(10000 /* milliseconds */)
            conn.setConnectTimeout(15000 /* milliseconds */)
            conn.setRequestMethod("POST")
            Logger.e("Soap - STEP1")
            conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8")

            conn.setRequestProperty("SOAPAction", SOAP)
            conn.setDoOutput(true)
            Logger.i("STEP2")

            val os = conn.outputStream
            Logger.i("Output stream open")
            // Kotlin's toByteArray encodes as UTF-8, which matches the charset in the Content-Type
            // header.
            os.write(post.toByteArray())
            Logger.i("request sent = $post")
            os.flush()
            val result = StringBuffer()

            // For statuses of 400 and above, getInputStream throws IOException; for example, a 500
            // returns "Communication error, code=java.io.IOException..." and never reaches the
            // status check below.
            val `is` = conn.getInputStream()
            var tmp: Int
            // The bytes are collected first and decoded as UTF-8, as the request's charset says.
            val bytes = ByteArrayOutputStream()
            while ((`is`.read().also { tmp = it }) != -1) {
                bytes.write(tmp)
            }
            result.append(bytes.toString("UTF-8"))
            `is`.close()
            os.close()

            postresponse = result.toString()
            Logger.i("===================================================")
            Logger.i("received postresponse = $postresponse")
            Logger.i("===================================================")
            Logger.i("STEP3")
            // The status is read only after the whole body has been consumed.
            val response_code = conn.responseCode

            Logger.i("STEP4")

            // For example, a 201 gives "Bad response code , code=201".
            if (response_code == 200 || response_code == 204) {
                response = postresponse
            } else {
                response = STATUS_NONAUT + ", code=" + response_code
                Logger.e("not authorized -> $response_code")
                conn.disconnect()
            }
            return response
        } catch (e: IOException) {
            postresponse = STATUS_IO + ", code=" + e
            Logger.e("io error: $e")
            if (conn != null) {
                try {
                    conn.disconnect()
                } catch (ex: Exception) {
                }
            }
            return postresponse
        } catch (e: Exception) {
            postresponse = STATUS_URL_ERR + ", code=" + e
            Logger.e(postresponse)
            if (conn != null) {
                try {
                    conn.disconnect()
                } catch (ex: Exception) {
                }
            }
            return postresponse
        }
    }

    /**
     * @param value string to encode
     * @return encoded string
     */
    @JvmStatic
    fun getEncoded(value: String?): String? {
        // A null value returns null; if encoding fails, the raw value is logged and returned
        // unencoded.
        try {
            return if (value != null) {
                URLEncoder.encode(value, "UTF-8")
            } else {
                value
            }
        } catch (e: Exception) {
            Logger.e("encoding exsception : " + Log.getStackTraceString(e))
        }
        return value
    }

    /**
     * read response
     *
     * @return the response to the caller
     */
    @JvmStatic
    @Throws(Exception::class)
        fun readResponse(conn: HttpURLConnection?): String {
            // Both streams are declared outside the try so the catch can close whichever of them
            // was opened.
            var `in`: InputStream? = null
            var bo: ByteArrayOutputStream? = null
            try {
                // Thrown inside the try, so a null connection takes the same logging and cleanup
                // path as other failures.
                if (conn == null) throw IOException("Connection is null")
                `in` = conn.inputStream
                bo = ByteArrayOutputStream()

                var ch: Int
                while ((`in`.read().also { ch = it }) != -1) {
                    bo.write(ch)
                }
                // This toString decodes with the platform's default charset.
                val response = bo.toString()
                if (`in` != null) {
                    try {
                        `in`.close()
                    } catch (ignore: Exception) {
                    }
                }
                try {
                    bo.close()
                } catch (ignore: Exception) {
                }
                try {
                    conn.disconnect()
                } catch (ignore: Exception) {
                }
                Logger.d(" RESPONSE = $response")
                return response
            } catch (e: Exception) {
                // After a failure, responseCode and responseMessage can throw in turn, so each
                // falls back to -1 or "".
                val httpCodeWhenFailed = runCatching { conn?.responseCode ?: -1 }.getOrDefault(-1)
                val httpMessageWhenFailed = runCatching { conn?.responseMessage ?: "" }.getOrDefault("")
                val httpErrorBody = readErrorBody(conn)
                Logger.i(
                    "read response : exception $e, httpCode=$httpCodeWhenFailed, " +
                        "httpMessage=$httpMessageWhenFailed"
                )
                if (httpErrorBody.isNotEmpty()) {
                    // Only the first 500 characters of the error body are logged.
                    Logger.i("read response : error body (truncated) = ${httpErrorBody.take(500)}")
                }
                // Any exception with a message is replaced by a new exception with a fixed message
                // and no cause; only exceptions without a message are rethrown as they are.
                val failure = if (e.message != null) {
                    Exception("Shoutcast server is overloaded.")
                } else {
                    e
                }
                Logger.e(Log.getStackTraceString(failure))
                if (`in` != null) {
                    try {
                        `in`.close()
                    } catch (ignore: Exception) {
                    }
                }
                if (bo != null) {
                    try {
                        bo.close()
                    } catch (ignore: Exception) {
                    }
                }
                if (conn != null) {
                    try {
                        conn.disconnect()
                    } catch (ignore: Exception) {
                    }
                }
                throw failure
            }
        }

    @JvmStatic
    fun stripHtmlTags(s: String): String {
        // Only removes leading and trailing whitespace; everything else is returned unchanged.
        return s.trim()
    }

    private fun readErrorBody(conn: HttpURLConnection?): String {
        if (conn == null) return ""
        // errorStream is null when the server sent no error body; that case, and any failure while
        // reading, gives "".
        val errorStream = runCatching { conn.errorStream }.getOrNull() ?: return ""
        return runCatching {
            errorStream.bufferedReader().use { it.readText() }
        }.getOrDefault("")
    }

    /**
     * Loads HTTP response from url
     *
     * @param url url
     * @return http response as string
     * @throws Exception on any fails
     */
    @JvmStatic
    @Throws(Exception::class)
    @JvmOverloads
    fun getResponseFromUrl(url: String?, requestHeaders: Map<String, String>? = null): String {
        // A null URL fails before any connection is attempted.
        if (url == null) throw Exception("No Connection to the server")
        val conn = makeConnection(url, requestHeaders) ?: throw Exception("No Connection to the server")
        // readResponse closes the streams and disconnects, so the caller has nothing left to clean
        // up.
        return readResponse(conn)
    }
}
