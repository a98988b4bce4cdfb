/*
 * Carries one StationTO; as a data class, equality follows that station's equals.
 */
package com.obvevia.android.core.presentation.addstation

import com.obvevia.android.core.to.StationTO

data class AddStationPlaybackStartEvent(
    val station: StationTO,
)
