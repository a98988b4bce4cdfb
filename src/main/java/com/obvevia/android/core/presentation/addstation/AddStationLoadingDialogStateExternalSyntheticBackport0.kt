/*
 * Declares an empty class with no fields, constructor parameters or methods.
 */
package com.obvevia.android.core.presentation.addstation

class `AddStationLoadingDialogState$$ExternalSyntheticBackport0`
