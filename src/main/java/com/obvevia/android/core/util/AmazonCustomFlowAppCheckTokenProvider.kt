/*
 * Supplies an App Check token for the proxy by running a two-step challenge and exchange over HTTP
 * and caching the result in memory. getToken returns the cached token while it is more than the
 * refresh skew away from expiry. Otherwise one thread at a time calls exchangeToken, which posts a
 * challenge request and sends the returned challengeId and nonce back with the app identity and a
 * store proof. It turns the response into a token with an absolute expiry. postJson performs each
 * request and throws on a non-2xx status or an empty body; exchangeToken throws on missing fields,
 * and these failures reach getToken's caller with the cache unchanged.
 */
package com.obvevia.android.core.util

import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicReference

import org.json.JSONObject

internal class AmazonCustomFlowAppCheckTokenProvider(
    private val baseUrl: String,
    private val identity: AppIdentity,
) : ShoutcastProxyAppCheckTokenProvider {
    /**
     * Holds the current token and its absolute expiry; it stays null until the first exchange
     * succeeds and is replaced only after a successful exchange.
     */
    private val cachedTokenRef = AtomicReference<CachedAppCheckToken?>(null)
    private val lock = Any()

    override fun getToken(): String {
        val nowMs = System.currentTimeMillis()
        // Lock-free fast path: with the 30 s skew, a token expiring at 12:00:00 is returned until
        // 11:59:30.
        cachedTokenRef.get()?.let { cached ->
            if ((cached.expiresAtMs - TOKEN_REFRESH_SKEW_MS) > nowMs) {
                safeLogDebug("App Check (kindle): using cached token.")
                return cached.token
            }
        }

        // Re-checks under the lock so threads that waited while another thread refreshed reuse
        // that token instead of running a second exchange.
        synchronized(lock) {
            val cached = cachedTokenRef.get()
            val lockedNowMs = System.currentTimeMillis()
            if (cached == null || (cached.expiresAtMs - TOKEN_REFRESH_SKEW_MS) <= lockedNowMs) {
                val refreshed = exchangeToken(lockedNowMs)
                cachedTokenRef.set(refreshed)
                safeLogDebug("App Check (kindle): token refreshed from challenge/exchange flow.")
                return refreshed.token
            }
            return cached.token
        }
    }

    private fun exchangeToken(nowMs: Long): CachedAppCheckToken {
        safeLogDebug("App Check (kindle): requesting challenge.")
        val challengeRequest = JSONObject()
            .put("provider", "amazon_custom_v1")
            .put("appVariant", identity.appVariant)
            .put("packageName", identity.packageName)
            .put("appId", identity.appId)
        // Trailing slashes are trimmed so a base URL ending in '/' does not produce a double
        // slash.
        val challengeUrl = baseUrl.trimEnd('/') + "/v1/auth/app-check/challenge"
        val challengeResponse = postJson(challengeUrl, challengeRequest)
        val challengeData = challengeResponse.optJSONObject("data")
            ?: throw IllegalStateException("App Check challenge response missing data.")
        val challengeId = challengeData.optString("challengeId").trim()
        val nonce = challengeData.optString("nonce").trim()
        if (challengeId.isEmpty() || nonce.isEmpty()) {
            throw IllegalStateException("App Check challenge response is missing challengeId or nonce.")
        }

        safeLogDebug("App Check (kindle): exchanging challenge for token.")
        // The same nowMs is sent as deviceTimestampMs and used as the base of the expiry.
        val exchangeRequest = JSONObject()
            .put("provider", "amazon_custom_v1")
            .put("challengeId", challengeId)
            .put("nonce", nonce)
            .put(
                "app",
                JSONObject()
                    .put("appVariant", identity.appVariant)
                    .put("packageName", identity.packageName)
                    .put("appId", identity.appId)
                    .put("certSha256", identity.certSha256),
            )
            .put(
                "proof",
                JSONObject()
                    .put("licenseStatus", "LICENSED")
                    .put("store", "amazon_appstore")
                    .put("appstorePackageName", identity.packageName)
                    .put("deviceTimestampMs", nowMs),
            )
        val exchangeUrl = baseUrl.trimEnd('/') + "/v1/auth/app-check/exchange"
        val exchangeResponse = postJson(exchangeUrl, exchangeRequest)
        val exchangeData = exchangeResponse.optJSONObject("data")
            ?: throw IllegalStateException("App Check exchange response missing data.")
        val token = exchangeData.optString("appCheckToken").trim()
        if (token.isEmpty()) {
            throw IllegalStateException("App Check exchange response returned empty token.")
        }
        // A missing ttlMillis falls back to one hour, and any smaller value is raised to 60 s
        // (5000 becomes 60000), so a fresh token can be reused for at least 30 s before the skew
        // triggers a refresh.
        val ttlMillis = exchangeData.optLong("ttlMillis", DEFAULT_TOKEN_TTL_MS).coerceAtLeast(MIN_TOKEN_TTL_MS)
        safeLogDebug("App Check (kindle): exchange completed with ttlMillis=$ttlMillis")
        return CachedAppCheckToken(
            token = token,
            expiresAtMs = nowMs + ttlMillis,
        )
    }

    private fun postJson(url: String, payload: JSONObject): JSONObject {
        val connection = (URL(url).openConnection() as HttpURLConnection)
        connection.requestMethod = "POST"
        connection.connectTimeout = 10_000
        connection.readTimeout = 10_000
        connection.doInput = true
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("Accept", "application/json")
        return try {
            connection.outputStream.use { output ->
                output.write(payload.toString().toByteArray(Charsets.UTF_8))
            }
            val statusCode = connection.responseCode
            // Error responses are read from errorStream; a null stream yields an empty body.
            val responseBody = (if (statusCode in 200..299) {
                connection.inputStream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }
            } else {
                connection.errorStream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }
            }).orEmpty()

            if (statusCode !in 200..299) {
                // The code and message are added to the exception only when the body parses as
                // JSON and they are non-blank; otherwise the message carries only the status.
                val code = runCatching { JSONObject(responseBody).optString("code").trim() }.getOrDefault("")
                val message = runCatching { JSONObject(responseBody).optString("message").trim() }.getOrDefault("")
                val compactCode = if (code.isNotEmpty()) " code=$code" else ""
                val compactMessage = if (message.isNotEmpty()) " message=$message" else ""
                throw IllegalStateException(
                    "App Check request failed with HTTP $statusCode$compactCode$compactMessage.",
                )
            }
            if (responseBody.isEmpty()) {
                throw IllegalStateException("App Check response body is empty.")
            }
            JSONObject(responseBody)
        } finally {
            // Runs on success and whenever an exception is thrown.
            connection.disconnect()
        }
    }
}

/**
 * Tokens are refreshed this long before their stated expiry.
 */
private const val TOKEN_REFRESH_SKEW_MS = 30_000L
private const val DEFAULT_TOKEN_TTL_MS = 60L * 60L * 1000L
private const val MIN_TOKEN_TTL_MS = 60_000L
