/*
 * Pairs a home dialog kind with an optional station, which defaults to null.
 */
package com.obvevia.android.core.presentation.home

import com.obvevia.android.core.to.StationTO

data class HomeDialogEvent(
    val type: HomeDialogType,
    val station: StationTO? = null
)
