/*
 * Records a lookup's success flag, result text, duration and option count.
 */
package com.obvevia.android.core.presentation.addstation

data class AddStationLookupAnalyticsEvent(
    val success: Boolean,
    val result: String,
    val durationMs: Long,
    val optionsCount: Int,
)
