package com.obvevia.android.core.util

/**
 * A source of App Check tokens for the proxy requests. getToken may block on the network, so it is
 * called off the main thread.
 */
internal interface ShoutcastProxyAppCheckTokenProvider {
    fun getToken(): String
}
