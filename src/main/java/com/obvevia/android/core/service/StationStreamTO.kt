package com.obvevia.android.core.service

/**
 * The station the player service streams: its title (shown in the notification) and stream URL.
 */
data class StationStreamTO(val title: String, val url: String)
