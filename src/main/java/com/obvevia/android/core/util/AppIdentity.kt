/*
 * Holds four strings that together identify an installed app build.
 */
package com.obvevia.android.core.util

internal data class AppIdentity(
    val appVariant: String,
    val packageName: String,
    val appId: String,
    val certSha256: String,
)
