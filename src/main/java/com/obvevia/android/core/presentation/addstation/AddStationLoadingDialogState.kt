/*
 * Describes a loading dialog by message resource id and whether it is cancelable.
 */
package com.obvevia.android.core.presentation.addstation

data class AddStationLoadingDialogState(
    val messageResId: Int,
    val cancelable: Boolean,
)
