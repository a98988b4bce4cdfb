/*
 * Wraps a throwable so a technical failure can sit in the UI state as a pending field.
 */
package com.obvevia.android.core.presentation.search.shoutcast

data class SearchResultsShoutcastTechnicalErrorEvent(
    val throwable: Throwable
)
