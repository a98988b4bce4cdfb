/*
 * Holds a loading dialog's message resource id and whether it can be cancelled.
 */
package com.obvevia.android.core.presentation.search.shoutcast

data class SearchResultsShoutcastLoadingDialogState(
    val messageResId: Int,
    val cancelable: Boolean
)
