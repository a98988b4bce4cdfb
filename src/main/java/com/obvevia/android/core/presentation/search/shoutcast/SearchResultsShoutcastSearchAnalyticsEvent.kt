/*
 * Bundles one search's page, result count, action, duration, outcome and error type; errorType
 * cannot be null, even when success is true.
 */
package com.obvevia.android.core.presentation.search.shoutcast

data class SearchResultsShoutcastSearchAnalyticsEvent(
    val page: Int,
    val resultCount: Int,
    val action: String,
    val durationMs: Long,
    val success: Boolean,
    val errorType: String
)
