/*
 * Lets the user enter a station name and stream URL and hands them to a view model. The activity
 * then turns the view model's UI state into a progress dialog, toasts, field errors and playback.
 * Control runs from the Go button to onAddStationRequested and comes back as a pending tuning
 * request, which startStation handles. startStation asks for a delayed playback start, and when
 * that arrives as pending state the player is launched. Player state callbacks then close the
 * dialog and report the outcome. The dismiss and currentStation fields carry state from
 * startStation to those callbacks.
 */
package com.obvevia.android.core.activity

import android.os.Bundle
import android.os.RemoteException
import android.widget.Button
import android.widget.EditText

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.obvevia.android.core.R
import com.obvevia.android.core.databinding.ActivityAddStationBinding
import com.obvevia.android.core.inf.RbConstants
import com.obvevia.android.core.inf.ShoutcastCallback
import com.obvevia.android.core.presentation.addstation.AddStationLoadingDialogState
import com.obvevia.android.core.presentation.addstation.AddStationUiState
import com.obvevia.android.core.presentation.addstation.AddStationViewModel
import com.obvevia.android.core.presentation.addstation.AddStationViewModelFactory
import com.obvevia.android.core.to.StationTO
import com.obvevia.android.core.util.AnalyticsHelper
import com.obvevia.android.core.util.Logger

import org.koin.java.KoinJavaComponent

class AddStationActivity : BaseActivity(), ShoutcastCallback {

    private lateinit var enterName: EditText
    private lateinit var enterUrl: EditText
    private lateinit var buttonGo: Button
    private lateinit var addStationViewModel: AddStationViewModel

    /**
     * Set to false by startStation; the first PLAYER_STOPPED after that only flips it to true, and
     * only a later stop closes the dialog.
     */
    private var dismiss: Boolean = false
    /**
     * The station being tuned; its name may be replaced by the URL or by the stream's ICY name
     * before it is saved as the last station.
     */
    private var currentStation: StationTO? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityAddStationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val appBarBinding = binding.activityAppBar
        val contentBinding = binding.activityAddStationContent
        val headerBinding = contentBinding.headerLayout

        setSupportActionBar(appBarBinding.toolbar)
        headerBinding.headerVersionType.text = app.versionController.currentVersion.versionName

        enterName = contentBinding.enterStationName
        enterUrl = contentBinding.enterStationUrl
        buttonGo = contentBinding.buttonGo

        initViewModel()

        // Old field errors are cleared before the request, so only errors from the new state are
        // shown.
        buttonGo.setOnClickListener {

            val stationName = enterName.text.toString()
            val stationUrl = enterUrl.text.toString()
            AnalyticsHelper.logUiAction(
                this,
                app,
                javaClass.simpleName,
                "manual_station_submit_click"
            )
            AnalyticsHelper.logManualStationSubmit(this, app, stationName, stationUrl)
            clearInputErrors()
            addStationViewModel.onAddStationRequested(stationName, stationUrl)
        }

        hideMenuItem(R.id.menu_add_station)
    }

    /**
     * The factory comes from Koin, and ViewModelProvider keeps one view model per activity scope.
     * Null states are ignored, and every non-null state is rendered in full.
     */
    private fun initViewModel() {
        val factory = KoinJavaComponent.get<AddStationViewModelFactory>(AddStationViewModelFactory::class.java)
        addStationViewModel = ViewModelProvider(this, factory).get(AddStationViewModel::class.java)
        addStationViewModel.uiState.observe(this, Observer { state ->
            if (state != null) {
                renderUiState(state)
            }
        })
    }

    /**
     * Each pending item is acted on here and then acknowledged through the view model's matching
     * handled call. When one state carries several items, they run in this order: dialog, lookup
     * analytics, message, input errors, technical error, tuning, then playback start.
     */
    private fun renderUiState(state: AddStationUiState) {
        renderProgressDialog(state.loadingDialog)

        // The lookup result is logged with the URL field's current text, not the URL that was
        // submitted.
        state.pendingLookupAnalytics?.let { lookupAnalytics ->
            AnalyticsHelper.logManualStationLookupResult(
                this,
                app,
                lookupAnalytics.success,
                lookupAnalytics.result,
                lookupAnalytics.durationMs,
                lookupAnalytics.optionsCount,
                enterUrl.text?.toString()
            )
            addStationViewModel.onLookupAnalyticsHandled()
        }

        state.pendingUserMessage?.let { message ->
            if (message.longDuration) {
                makeLongToast(getString(message.messageResId))
            } else {
                makeShortToast(getString(message.messageResId))
            }
            addStationViewModel.onUserMessageHandled()
        }

        // Both fields are set, and a field with no error gets null, which clears it. Focus goes to
        // the name field when it has an error, otherwise to the URL field.
        state.pendingInputErrors?.let { inputErrors ->
            enterName.error = inputErrors.stationNameMessageResId?.let { getString(it) }
            enterUrl.error = inputErrors.stationUrlMessageResId?.let { getString(it) }
            if (inputErrors.stationNameMessageResId != null) {
                enterName.requestFocus()
            } else if (inputErrors.stationUrlMessageResId != null) {
                enterUrl.requestFocus()
            }
            addStationViewModel.onInputErrorsHandled()
        }

        state.pendingTechnicalError?.let { error ->
            handleTechnicalException(
                getString(R.string.communication_err_cant_load_data) + getString(R.string.please_try_again),
                error.throwable
            )
            addStationViewModel.onTechnicalErrorHandled()
        }

        state.pendingStartTuning?.let { startTuning ->
            startStation(startTuning.station)
            addStationViewModel.onStartTuningHandled()
        }

        state.pendingPlaybackStart?.let { playbackStart ->
            app.startPlayer(playbackStart.station, "add_station_manual")
            addStationViewModel.onPlaybackStartHandled()
        }
    }

    /**
     * A null state passes a null message, no cancel option and no callback to the base activity's
     * managed dialog. A cancel callback is built only when the state is cancelable, and it routes
     * back to the view model.
     */
    private fun renderProgressDialog(loadingDialogState: AddStationLoadingDialogState?) {
        var messageResId: Int? = null
        var cancelable = false
        var onCancel: Runnable? = null
        if (loadingDialogState != null) {
            messageResId = loadingDialogState.messageResId
            cancelable = loadingDialogState.cancelable
            if (cancelable) {
                onCancel = Runnable {
                    addStationViewModel.onProgressDialogCancelled()
                }
            }
        }

        renderManagedProgressDialog(messageResId, cancelable, onCancel)
    }

    private fun startStation(station: StationTO) {
        currentStation = station
        // A null streaming URL becomes an empty string here, so a blank name can end up empty too.
        var url = currentStation?.streamingUrl ?: ""

        if (currentStation?.name == null || currentStation!!.name!!.trim().isEmpty()) {
            currentStation?.name = url
        }

        app.setLastStation(currentStation!!)
        AnalyticsHelper.logManualStationCompleted(
            this,
            app,
            currentStation?.name,
            currentStation?.streamingUrl
        )
        AnalyticsHelper.logPlaybackRequested(
            this,
            app,
            "add_station_manual",
            currentStation?.name,
            currentStation?.streamingUrl
        )
        // The current player is stopped and the dismiss flag is reset before the view model is
        // asked to schedule playback. That scheduled start later comes back as
        // pendingPlaybackStart and calls startPlayer.
        app.killPlayer()
        dismiss = false
        addStationViewModel.onPlaybackStartDelayRequested(currentStation!!)
    }

    private fun clearInputErrors() {
        enterName.error = null
        enterUrl.error = null
    }

    /**
     * The view model is told about the stop before the base class handles it.
     */
    override fun onStop() {
        addStationViewModel.onScreenStopped()
        super.onStop()
    }

    /**
     * Metadata, test-play timeouts and player errors are ignored here; only state changes drive
     * the dialog and the toasts.
     */
    override fun onMetadata(metadata: String) {

    }

    @Throws(RemoteException::class)
    override fun onTestPlayTimeout(media: String) {

    }

    override fun onPlayerError(err: Int) {

    }

    /**
     * Only PLAYER_STOPPED and PLAYER_PLAYING are handled; all other states are only logged.
     */
    override fun onPlayerStateChanged(state: Int) {
        Logger.d("player state : $state"
        )
        when (state) {
            // playback error
            RbConstants.PLAYER_STOPPED -> {
                // Trace after startStation: the first stop sets dismiss to true and nothing else
                // happens. A second stop logs the event, closes the dialog, ends the progress and
                // shows the check-URL toast.
                if (dismiss) {
                    AnalyticsHelper.logPlaybackStateChanged(
                        this,
                        app,
                        "add_station_manual",
                        AnalyticsHelper.playerStateName(state)
                    )
                    dismissDialog()
                    addStationViewModel.onPlaybackProgressFinished()
                    handlePlaybackStatusToast(state)
                } else {
                    dismiss = true
                }
            }

            // playing
            RbConstants.PLAYER_PLAYING -> {
                // A non-blank ICY name from the running stream replaces the station name before
                // the status toast saves the station again.
                if (currentStation != null) {
                    var currentIcyName: String = app.getCurrentIcyName()
                    if (currentIcyName.trim().isNotEmpty()) {
                        currentStation?.name = currentIcyName
                    }
                }
                AnalyticsHelper.logPlaybackStateChanged(
                    this,
                    app,
                    "add_station_manual",
                    AnalyticsHelper.playerStateName(state)
                )
                dismissDialog()
                addStationViewModel.onPlaybackProgressFinished()
                handlePlaybackStatusToast(state)
            }
        }
    }

    /**
     * PLAYER_PLAYING shows a playing toast and stores the current station, possibly renamed, as
     * the last station. PLAYER_STOPPED shows a hint to check the URL, and other states show
     * nothing.
     */
    private fun handlePlaybackStatusToast(state: Int) {
        Logger.d(
                "player handler : message is coming = $state"
        )

        when (state) {
            // playing
            RbConstants.PLAYER_PLAYING -> {
                makeShortToast(getString(R.string.playing))
                currentStation?.let {
                    app.setLastStation(it)
                }
            }

            // playback error
            RbConstants.PLAYER_STOPPED -> {
                makeShortToast(getString(R.string.check_station_url))
            }
        }
    }
}
