package com.obvevia.android.core.util

/**
 * Tells the Shoutcast data sources which route a migrated call takes: true for the ObveVia proxy,
 * false for the direct Shoutcast API.
 */
fun interface ShoutcastMigratedCallSwitch {
    fun useObveViaProxyForMigratedCalls(): Boolean
}
