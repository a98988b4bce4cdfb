package com.obvevia.android.core.presentation.addstation

/** User-facing message, given as a string resource id, with a long/short duration flag. */
data class AddStationUserMessageEvent(
    val messageResId: Int,
    val longDuration: Boolean
)
