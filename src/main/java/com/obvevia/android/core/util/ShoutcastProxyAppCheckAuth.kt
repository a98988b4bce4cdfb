package com.obvevia.android.core.util

import android.content.Context
import android.content.pm.PackageManager

import com.google.android.gms.tasks.Tasks
import com.google.firebase.appcheck.FirebaseAppCheck
import com.google.firebase.appcheck.debug.DebugAppCheckProviderFactory
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory
import com.obvevia.android.BuildConfig
import com.obvevia.android.core.version.VersionType

import java.security.MessageDigest
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Supplies the App Check header of the ObveVia proxy requests. Kindle versions get their token
 * from the gateway's custom challenge/exchange flow; Google Play versions from Firebase App Check.
 * Until initialize has run, no header is built and the proxy requests are refused before dispatch.
 */
object ShoutcastProxyAppCheckAuth {
    private const val APP_CHECK_HEADER_NAME = "X-Firebase-AppCheck"

    @Volatile
    private var tokenProvider: Lazy<ShoutcastProxyAppCheckTokenProvider>? = null

    /** Called once at app start; a failure is logged and leaves the proxy route without tokens. */
    @JvmStatic
    fun initialize(context: Context, versionType: VersionType, isDebugBuild: Boolean) {
        try {
            tokenProvider = when (versionType) {
                VersionType.KINDLE_LITE, VersionType.KINDLE_PRO -> {
                    val identity = AppIdentity(
                        appVariant = versionType.name.lowercase(Locale.US),
                        packageName = context.packageName,
                        appId = BuildConfig.APPLICATION_ID,
                        certSha256 = signingCertSha256(context),
                    )
                    // The gateway base URL is read at the first proxy request, as the proxy URLs
                    // are read at each request.
                    lazy {
                        AmazonCustomFlowAppCheckTokenProvider(
                            baseUrl = ShoutcastTransitionConfig.getObveViaApiBaseUrl(),
                            identity = identity,
                        )
                    }
                }
                else -> {
                    FirebaseAppCheck.getInstance().installAppCheckProviderFactory(
                        if (isDebugBuild) {
                            DebugAppCheckProviderFactory.getInstance()
                        } else {
                            PlayIntegrityAppCheckProviderFactory.getInstance()
                        }
                    )
                    lazyOf(FirebaseAppCheckTokenProvider())
                }
            }
            safeLogDebug("App Check: initialized for versionType=$versionType")
        } catch (error: Exception) {
            safeLogError("App Check: initialization failed: ${error.message}")
        }
    }

    /** Blocks while a token is fetched, so it is called off the main thread. */
    @JvmStatic
    fun buildHeadersForProxyRequest(url: String): Map<String, String> {
        val provider = tokenProvider?.value
        if (provider == null) {
            safeLogError("App Check: not initialized, no token for url=$url")
            return emptyMap()
        }
        return mapOf(APP_CHECK_HEADER_NAME to provider.getToken())
    }

    private fun signingCertSha256(context: Context): String =
        runCatching {
            @Suppress("DEPRECATION")
            val signatures = context.packageManager
                .getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
                .signatures
            val certificate = signatures?.firstOrNull() ?: return ""
            MessageDigest.getInstance("SHA-256").digest(certificate.toByteArray())
                .joinToString("") { "%02x".format(it) }
        }.getOrDefault("")
}

/**
 * Google Play versions: the token comes from Firebase App Check, which caches and refreshes it.
 */
private class FirebaseAppCheckTokenProvider : ShoutcastProxyAppCheckTokenProvider {
    override fun getToken(): String {
        val token = Tasks.await(
            FirebaseAppCheck.getInstance().getAppCheckToken(false),
            TOKEN_TIMEOUT_SECONDS,
            TimeUnit.SECONDS,
        )
        safeLogDebug("App Check (gp): token ready.")
        return token.token
    }
}

private const val TOKEN_TIMEOUT_SECONDS = 10L
