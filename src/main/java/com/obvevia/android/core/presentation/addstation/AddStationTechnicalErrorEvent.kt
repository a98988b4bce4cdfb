/*
 * Carries one Throwable; as a data class, equality follows the Throwable's equals.
 */
package com.obvevia.android.core.presentation.addstation

data class AddStationTechnicalErrorEvent(
    val throwable: Throwable,
)
