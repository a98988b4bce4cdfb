package com.obvevia.android.core.presentation.addstation

/**
 * Presentation state for the add-station screen.
 *
 * Nullable pending fields are one-shot UI events; null means nothing is queued.
 */
data class AddStationUiState(
    val loadingDialog: AddStationLoadingDialogState? = null,
    val pendingInputErrors: AddStationInputErrorsEvent? = null,
    val pendingUserMessage: AddStationUserMessageEvent? = null,
    val pendingTechnicalError: AddStationTechnicalErrorEvent? = null,
    val pendingLookupAnalytics: AddStationLookupAnalyticsEvent? = null,
    val pendingStartTuning: AddStationStartTuningEvent? = null,
    val pendingPlaybackStart: AddStationPlaybackStartEvent? = null
)
