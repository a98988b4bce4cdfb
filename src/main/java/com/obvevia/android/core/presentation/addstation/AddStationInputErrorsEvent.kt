/*
 * Holds optional resource ids for name and URL input messages, null by default.
 */
package com.obvevia.android.core.presentation.addstation

data class AddStationInputErrorsEvent(
    val stationNameMessageResId: Int? = null,
    val stationUrlMessageResId: Int? = null,
)
