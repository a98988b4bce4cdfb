/*
 * Holds a token string together with its expiry time in milliseconds.
 */
package com.obvevia.android.core.util

internal data class CachedAppCheckToken(val token: String, val expiresAtMs: Long)
