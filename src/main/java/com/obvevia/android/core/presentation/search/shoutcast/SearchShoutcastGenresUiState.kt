/*
 * Immutable screen state: whether a load runs, the genres to show, and a pending error-dialog
 * flag.
 */
package com.obvevia.android.core.presentation.search.shoutcast

import com.obvevia.android.core.to.SCGenreTO

data class SearchShoutcastGenresUiState(
    val loading: Boolean = false,
    val genres: List<SCGenreTO> = emptyList(),
    val showLoadErrorDialog: Boolean = false
)
