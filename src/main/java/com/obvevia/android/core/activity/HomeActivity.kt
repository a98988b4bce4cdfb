/*
 * Drives the home screen: a favorites list, a card for the current station, and a player header
 * with play and stop controls. User input goes to HomeViewModel: clicks, long presses and
 * horizontal swipes on favorites. The whole screen is re-rendered from each HomeUiState the view
 * model emits. One-shot requests carried in that state (dialogs, navigation and playback commands)
 * are carried out here and then reported back to the view model. Player callbacks from
 * ShoutcastCallback are forwarded to the same view model. VIEW intents with data are parsed as
 * station deep links, replaced so they are not handled twice, and resolved to a stream URL off the
 * main thread before playback starts.
 */
package com.obvevia.android.core.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.obvevia.android.core.R
import com.obvevia.android.core.adapter.FavoritesAdapter
import com.obvevia.android.core.databinding.ActivityMainBinding
import com.obvevia.android.core.databinding.CurrentStationBinding
import com.obvevia.android.core.databinding.HeaderBinding
import com.obvevia.android.core.inf.RbConstants
import com.obvevia.android.core.inf.ShoutcastCallback
import com.obvevia.android.core.presentation.home.HomeDialogEvent
import com.obvevia.android.core.presentation.home.HomeDialogType
import com.obvevia.android.core.presentation.home.HomeNavigationEvent
import com.obvevia.android.core.presentation.home.HomePlaybackCommandEvent
import com.obvevia.android.core.presentation.home.HomePlaybackCommandType
import com.obvevia.android.core.presentation.home.HomePlayerStatus
import com.obvevia.android.core.presentation.home.HomeUiState
import com.obvevia.android.core.presentation.home.HomeViewModel
import com.obvevia.android.core.presentation.home.HomeViewModelFactory
import com.obvevia.android.core.to.StationTO
import com.obvevia.android.core.util.AnalyticsHelper
import com.obvevia.android.core.util.CrashReportingHelper
import com.obvevia.android.core.util.DeepLinkUtil
import com.obvevia.android.core.util.Logger
import com.obvevia.android.core.util.StationUtil
import com.obvevia.android.core.util.SystemUtil

import java.util.concurrent.CancellationException

import kotlin.math.abs

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.koin.java.KoinJavaComponent

/**
 * Implements ShoutcastCallback so the player can report metadata, errors and state changes to this
 * screen. All lateinit view fields are assigned in onCreate, before any listener or observer can
 * run.
 */
class HomeActivity : BaseActivity(), ShoutcastCallback {

    private lateinit var currentStationLayout: LinearLayout
    private lateinit var currentStationShoutcastImage: ImageView
    private lateinit var currentStationName: TextView
    private lateinit var currentStationBitrate: TextView
    private lateinit var curerentStationGenre: TextView
    private lateinit var currentStationEncoding: TextView

    private lateinit var addCurrentStationToFavorites: View
    private lateinit var buttonAddStation: View

    private lateinit var buttonPlay: ImageView
    private lateinit var buttonStop: ImageView
    private lateinit var currentStationDetails: ImageView
    private lateinit var currentMoreDetailsLayout: View
    private lateinit var songNameView: TextView
    private lateinit var playerStatusView: TextView


    private lateinit var noFavorites: View

    private lateinit var favoritesAdapter: FavoritesAdapter
    private lateinit var favoritesList: ListView
    /**
     * Start point of the favorites touch gesture in progress. It is cleared back to 0 and
     * INVALID_POSITION after every UP or CANCEL, so a finished gesture can never be read as the
     * start of the next one.
     */
    private var favoritesSwipeStartX: Float = 0f
    private var favoritesSwipeStartY: Float = 0f
    private var favoritesSwipeStartPosition: Int = AdapterView.INVALID_POSITION
    /**
     * Minimum horizontal travel for a swipe-to-delete, computed once in setupFavoritesSwipeDelete.
     */
    private var favoritesSwipeThresholdPx: Int = 0
    /**
     * At most one deep-link resolution is tracked at a time. A new link cancels the previous job,
     * onDestroy cancels it too, and the job clears this field when it ends if it is still the
     * current one.
     */
    private var deepLinkResolveJob: Job? = null
    /**
     * Last player state sent to analytics, so repeated callbacks with the same state are logged
     * once; null until the first callback.
     */
    private var lastLoggedPlayerState: Int? = null
    /**
     * Nullable and set in initHomeViewModel, so every call site uses a safe call.
     */
    private var homeViewModel: HomeViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val activityAppBar = binding.activityAppBar
        val activityMainContent = binding.activityMainContent

        // Header and current-station views are found by id on the whole activity and then bound.
        // requireViewById throws if either id is missing from the inflated layout.
        val headerBinding: HeaderBinding =
            HeaderBinding.bind(ActivityCompat.requireViewById<View>(this, R.id.header_layout))
        val playerHeaderInclude = activityMainContent.playerHeaderInclude
        val currentStationLayoutBinding: CurrentStationBinding =
            CurrentStationBinding.bind(ActivityCompat.requireViewById<View>(this, R.id.current_station_layout))
        setSupportActionBar(activityAppBar.toolbar)

        val headerVersionView = headerBinding.headerVersionType
        headerVersionView.text = app.versionController.currentVersion.versionName

        currentStationLayout = currentStationLayoutBinding.currentStationLayout
        noFavorites = activityMainContent.noFavoritesLayout
        currentStationShoutcastImage = currentStationLayoutBinding.stationShoutcastIcon
        currentStationName = currentStationLayoutBinding.stationName
        currentStationBitrate = currentStationLayoutBinding.stationBitrate
        curerentStationGenre = currentStationLayoutBinding.stationGenre
        currentStationEncoding = currentStationLayoutBinding.stationEncoding

        addCurrentStationToFavorites = currentStationLayoutBinding.addAsFavorite
        buttonAddStation =
            currentStationLayoutBinding.favoriteShoutcastIcon
        buttonPlay = playerHeaderInclude.playIcon
        buttonStop = playerHeaderInclude.stopIcon
        currentStationDetails = currentStationLayoutBinding.currentStationDetails
        currentMoreDetailsLayout = currentStationLayoutBinding.moreDetailsLayout
        playerStatusView = playerHeaderInclude.playerStatus
        songNameView = playerHeaderInclude.song
        // If the song view uses marquee ellipsizing, long titles only scroll while the view is
        // selected.
        songNameView.isSelected = true
        // renderUiState touches favoritesList, which is assigned further down in onCreate. The
        // order still works because an observer bound to this lifecycle owner delivers values only
        // once the activity is started, after onCreate returns.
        initHomeViewModel()

        // Each click handler logs an analytics action and then delegates to the view model. The
        // visible result comes back through the next uiState emission, not from here.
        currentStationDetails.setOnClickListener {
            AnalyticsHelper.logUiAction(this, app, javaClass.simpleName, "toggle_current_station_details")
            homeViewModel?.onCurrentStationDetailsToggled()
        }

        buttonPlay.setOnClickListener {
            AnalyticsHelper.logUiAction(this, app, javaClass.simpleName, "home_play_click")
            homeViewModel?.onPlayClicked()
        }

        buttonStop.setOnClickListener {
            AnalyticsHelper.logUiAction(this, app, javaClass.simpleName, "home_stop_click")
            homeViewModel?.onStopClicked()
        }

        // One listener is shared by the two add-to-favorites views, so both log the same action
        // and make the same view model call.
        val addToFavListener = View.OnClickListener {
            AnalyticsHelper.logUiAction(this, app, javaClass.simpleName, "home_add_favorite_click")
            homeViewModel?.onAddCurrentStationToFavoritesClicked()
        }

        buttonAddStation.setOnClickListener(addToFavListener)
        addCurrentStationToFavorites.setOnClickListener(addToFavListener)

        noFavorites.setOnClickListener {
            AnalyticsHelper.logUiAction(this, app, javaClass.simpleName, "home_no_favorites_search_click")
            homeViewModel?.onNoFavoritesClicked()
        }

        binding.searchStationsFab.setOnClickListener {
            AnalyticsHelper.logMenuClick(this, app, R.id.search_stations_fab, javaClass.simpleName)
            AnalyticsHelper.logUiAction(this, app, javaClass.simpleName, "home_search_fab_click")
            startSearch()
        }

        favoritesList = activityMainContent.favoritesList
        // The list position is passed through unchanged, so it must line up with the order of
        // favoriteNames in the rendered state.
        favoritesList.setOnItemClickListener { _, _, position: Int, _ ->
            AnalyticsHelper.logUiAction(
                this,
                app,
                javaClass.simpleName,
                "home_favorite_item_click",
                position.toString()
            )
            homeViewModel?.onFavoriteClicked(position)
        }
        // Returning true consumes the long press, so the list does not also deliver an item click
        // when the finger lifts.
        favoritesList.setOnItemLongClickListener { _, _, position, _ ->
            AnalyticsHelper.logUiAction(this, app, javaClass.simpleName, "home_favorite_delete_click")
            requestDeleteFavoriteAtPosition(position)
            true
        }
        setupFavoritesSwipeDelete()
        // Covers a cold start; onNewIntent handles links that arrive while the activity already
        // exists.
        handleIncomingDeepLinkIntent(incomingIntent = intent, isFromNewIntent = false)
    }

    /**
     * The touch listener only watches the gesture. It passes every event on to the list's own
     * onTouchEvent, so scrolling, pressed states and clicks keep working. The one exception is a
     * completed swipe, where the UP is replaced by a CANCEL.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupFavoritesSwipeDelete() {
        // Four times the system touch slop; for example, a slop of 24 px means the finger must
        // travel at least 96 px sideways.
        favoritesSwipeThresholdPx = ViewConfiguration.get(this).scaledTouchSlop * 4
        favoritesList.setOnTouchListener { view, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    favoritesSwipeStartX = event.x
                    favoritesSwipeStartY = event.y
                    // pointToPosition returns INVALID_POSITION when the press is not on a row, for
                    // example below the last item; such a gesture can never become a swipe-delete.
                    favoritesSwipeStartPosition =
                        favoritesList.pointToPosition(event.x.toInt(), event.y.toInt())
                    view.onTouchEvent(event)
                }

                MotionEvent.ACTION_UP -> {
                    // Evaluated before the reset, because handleFavoriteSwipeDelete reads the
                    // start coordinates and position that the reset clears.
                    val swipeHandled = handleFavoriteSwipeDelete(event)
                    resetFavoritesSwipeState()
                    if (swipeHandled) {
                        // Prevent click action when intent is a swipe, not a tap.
                        sendCancelEventToList(view, event)
                        true
                    } else {
                        view.onTouchEvent(event)
                    }
                }

                // A CANCEL means the gesture was taken away from the list (for example by a
                // parent); the start state is dropped so nothing is deleted.
                MotionEvent.ACTION_CANCEL -> {
                    resetFavoritesSwipeState()
                    view.onTouchEvent(event)
                }

                else -> view.onTouchEvent(event)
            }
        }
    }

    /**
     * A swipe counts only if three conditions hold: it began on a row, it ended on the same row,
     * and it moved far enough and more sideways than vertically. Example with a threshold of 32
     * px: down at (100, 50) and up at (180, 60) on the same row gives deltaX 80 ≥ 32 and 80 > 10,
     * so a delete is requested. Up at (120, 50) gives deltaX 20 and returns false.
     */
    private fun handleFavoriteSwipeDelete(event: MotionEvent): Boolean {
        val startPosition = favoritesSwipeStartPosition
        if (startPosition == AdapterView.INVALID_POSITION) return false

        val endPosition = favoritesList.pointToPosition(event.x.toInt(), event.y.toInt())
        // If the finger drifted onto another row (or off the list) the gesture is not treated as a
        // swipe of either row.
        if (endPosition != startPosition) return false

        val deltaX = event.x - favoritesSwipeStartX
        val deltaY = event.y - favoritesSwipeStartY
        val isSwipeDistanceValid = abs(deltaX) >= favoritesSwipeThresholdPx
        val isMostlyHorizontal = abs(deltaX) > abs(deltaY)
        if (!isSwipeDistanceValid || !isMostlyHorizontal) return false

        AnalyticsHelper.logUiAction(this, app, javaClass.simpleName, "home_favorite_delete_swipe")
        // The row where the gesture started is deleted, even though the same row was also
        // confirmed at the end.
        requestDeleteFavoriteAtPosition(startPosition)
        return true
    }

    /**
     * Maps a list position to app.favorites by index, so it relies on the list rows being in the
     * same order as that list. A position outside the list yields null, and that null is still
     * passed on; the view model decides what to do with it.
     */
    private fun requestDeleteFavoriteAtPosition(position: Int) {
        val tappedStation = if (position in 0 until app.favorites.size) {
            app.favorites[position]
        } else {
            null
        }
        homeViewModel?.onDeleteFavoriteRequested(tappedStation)
    }

    private fun sendCancelEventToList(view: View, sourceEvent: MotionEvent) {
        // obtain makes a separate copy, so the original UP event owned by the framework is left
        // unchanged. The copy is recycled once the list has consumed it.
        val cancelEvent = MotionEvent.obtain(sourceEvent)
        cancelEvent.action = MotionEvent.ACTION_CANCEL
        view.onTouchEvent(cancelEvent)
        cancelEvent.recycle()
    }

    private fun resetFavoritesSwipeState() {
        favoritesSwipeStartPosition = AdapterView.INVALID_POSITION
        favoritesSwipeStartX = 0f
        favoritesSwipeStartY = 0f
    }

    /**
     * The factory comes from Koin. ViewModelProvider scopes the view model to this activity, so
     * the same instance survives configuration changes.
     */
    private fun initHomeViewModel() {
        homeViewModel = ViewModelProvider(
            this,
            KoinJavaComponent.get(HomeViewModelFactory::class.java)
        )[HomeViewModel::class.java]

        homeViewModel?.uiState?.observe(this) { uiState ->
            if (uiState == null) return@observe
            renderUiState(uiState)
        }
    }

    /**
     * Persistent parts of the screen are drawn first, then the one-shot events. Each event handler
     * reports back to the view model after acting on the event.
     */
    private fun renderUiState(uiState: HomeUiState) {
        renderFavorites(uiState)
        renderCurrentStation(uiState)
        renderDetailsExpanded(uiState.detailsExpanded)
        renderPlayer(uiState)
        handlePendingDialog(uiState.pendingDialog)
        handlePendingNavigation(uiState.pendingNavigation)
        handlePendingPlaybackCommand(uiState.pendingPlaybackCommand)
    }

    /**
     * A new adapter is built from a copied list on every emission instead of updating the existing
     * one. A selectedFavoriteIndex below 0, such as -1, leaves every row uncolored.
     */
    private fun renderFavorites(uiState: HomeUiState) {
        val favoritesNameList = ArrayList(uiState.favoriteNames)
        favoritesAdapter = FavoritesAdapter(this, favoritesNameList)

        if (uiState.selectedFavoriteIndex >= 0) {
            favoritesAdapter.setColoredPosition(uiState.selectedFavoriteIndex)
        }

        favoritesList.adapter = favoritesAdapter
        favoritesAdapter.notifyDataSetChanged()

        // Exactly one of the empty-state view and the list is visible at a time.
        if (uiState.showNoFavorites) {
            noFavorites.visibility = View.VISIBLE
            favoritesList.visibility = View.GONE
        } else {
            noFavorites.visibility = View.GONE
            favoritesList.visibility = View.VISIBLE
        }
    }

    /**
     * When the card is hidden the method returns early, so the text fields keep whatever they last
     * showed until the card becomes visible again.
     */
    private fun renderCurrentStation(uiState: HomeUiState) {
        val currentStationVisible = uiState.currentStation.visible
        if (!currentStationVisible) {
            currentStationLayout.visibility = View.GONE
            return
        }

        currentStationLayout.visibility = View.VISIBLE

        // INVISIBLE keeps the icon's space so the texts beside it do not shift. The
        // add-to-favorites view uses GONE and collapses instead.
        currentStationShoutcastImage.visibility = if (uiState.currentStation.showShoutcastIcon) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
        currentStationName.text = uiState.currentStation.name
        currentStationBitrate.text = uiState.currentStation.bitrate
        curerentStationGenre.text = uiState.currentStation.genre
        currentStationEncoding.text = uiState.currentStation.encoding
        addCurrentStationToFavorites.visibility = if (uiState.currentStation.showAddToFavorites) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * The expand arrow is swapped by replacing the background drawable: the up image when details
     * are open, the down image when they are closed.
     */
    private fun renderDetailsExpanded(detailsExpanded: Boolean) {
        if (detailsExpanded) {
            currentMoreDetailsLayout.visibility = View.VISIBLE
            val drawable = ContextCompat.getDrawable(this, R.drawable.current_station_up)
            currentStationDetails.background = drawable
        } else {
            currentMoreDetailsLayout.visibility = View.GONE
            val drawable = ContextCompat.getDrawable(this, R.drawable.current_station_down)
            currentStationDetails.background = drawable
        }
    }

    /**
     * Play and stop visibility come from separate flags, so the state alone decides whether one,
     * both or neither is shown.
     */
    private fun renderPlayer(uiState: HomeUiState) {
        buttonPlay.visibility = if (uiState.player.showPlayButton) {
            View.VISIBLE
        } else {
            View.GONE
        }
        buttonStop.visibility = if (uiState.player.showStopButton) {
            View.VISIBLE
        } else {
            View.GONE
        }
        songNameView.text = uiState.player.songTitle

        // The when covers every HomePlayerStatus value. NONE blanks the status line, and each
        // other value shows its own string resource.
        when (uiState.player.status) {
            HomePlayerStatus.NONE -> playerStatusView.text = ""
            HomePlayerStatus.PLAYING -> playerStatusView.text = getString(R.string.playing)
            HomePlayerStatus.PAUSED -> playerStatusView.text = getString(R.string.paused)
            HomePlayerStatus.STOPPED -> playerStatusView.text = getString(R.string.stopped)
            HomePlayerStatus.ONE_MOMENT -> playerStatusView.text = getString(R.string.one_moment)
            HomePlayerStatus.PREPARING -> playerStatusView.text = getString(R.string.preparing)
        }
    }

    /**
     * For PLAY, a command without a station falls back to app.lastStation. If both are null
     * nothing plays, but the command is still acknowledged below. STOP kills the player outright.
     */
    private fun handlePendingPlaybackCommand(command: HomePlaybackCommandEvent?) {
        if (command == null || homeViewModel == null) return

        if (command.type == HomePlaybackCommandType.PLAY) {
            val stationToPlay = command.station ?: app.lastStation
            if (stationToPlay != null) {
                AnalyticsHelper.logPlaybackRequested(
                    this,
                    app,
                    command.analyticsSource,
                    stationName = stationToPlay.name.orEmpty(),
                    stationUrl = stationToPlay.streamingUrl,
                )
                playStation(stationToPlay, command.analyticsSource)
            }
        } else if (command.type == HomePlaybackCommandType.STOP) {
            AnalyticsHelper.logPlaybackStateChanged(this, app, "home_stop_button", "stop_requested")
            stopPlayer()
        }
        // Acknowledged for both PLAY and STOP, whether or not a station was found, so the same
        // command is not carried out again.
        homeViewModel?.onPlaybackCommandHandled()
    }

    /**
     * Only SEARCH leads anywhere; any navigation event is acknowledged after the check.
     */
    private fun handlePendingNavigation(navigationEvent: HomeNavigationEvent?) {
        if (navigationEvent == null || homeViewModel == null) return
        if (navigationEvent == HomeNavigationEvent.SEARCH) {
            startSearch()
        }
        homeViewModel?.onNavigationHandled()
    }

    /**
     * For every handled type, onDialogShown is reported before the dialog opens, and each dialog
     * callback reports how it ended. The search prompt's positive button calls
     * onSearchPromptAccepted; every other path calls onDialogHandled, except the delete
     * confirmation's positive button, which calls onDeleteFavoriteConfirmed. A type that matches
     * none of the branches is neither shown nor reported.
     */
    private fun handlePendingDialog(dialogEvent: HomeDialogEvent?) {
        if (dialogEvent == null || homeViewModel == null) return

        if (dialogEvent.type == HomeDialogType.SEARCH_FOR_STATION_PROMPT) {
            homeViewModel?.onDialogShown()
            val title: String = getString(R.string.please_select_a_station_first)
            val message: String = getString(R.string.would_you_like_to_search_for_stations)
            showDialog(title,
                message,
                { _, _ -> homeViewModel?.onSearchPromptAccepted() },
                { _, _ -> homeViewModel?.onDialogHandled() },
                { _ -> homeViewModel?.onDialogHandled() })
        } else if (dialogEvent.type == HomeDialogType.STATION_ALREADY_ADDED) {
            homeViewModel?.onDialogShown()
            val message = getString(R.string.this_station_is_already_added)
            showDialog("",
                message,
                { _, _ -> homeViewModel?.onDialogHandled() },
                null,
                { _ -> homeViewModel?.onDialogHandled() })
        } else if (dialogEvent.type == HomeDialogType.FAVORITES_LIMIT_REACHED) {
            homeViewModel?.onDialogShown()
            AnalyticsHelper.logUiAction(this, app, javaClass.simpleName, "favorites_limit_dialog_shown")
            showDialog(getString(R.string.can_not_add_more_favorites),
                getString(R.string.please_delete_some_old_favorites_first),
                { _, _ -> homeViewModel?.onDialogHandled() },
                null,
                { _ -> homeViewModel?.onDialogHandled() })
        } else if (dialogEvent.type == HomeDialogType.FAVORITES_LICENSE_LIMIT_REACHED) {
            homeViewModel?.onDialogShown()
            AnalyticsHelper.logUiAction(this, app, javaClass.simpleName, "favorites_license_limit_dialog_shown")
            showDialog(getString(R.string.registration_limitation),
                getString(R.string.can_not_add_more_favorites_license) + getString(R.string.do_you_want_to_upgrade),
                { _, _ ->
                    AnalyticsHelper.logUiAction(
                        this,
                        app,
                        javaClass.simpleName,
                        "favorites_license_limit_upgrade_click"
                    )
                    // The dialog is reported as handled before the purchase flow starts.
                    homeViewModel?.onDialogHandled()
                    SystemUtil.startPurchase(this, "favorites_license_limit")
                },
                { _, _ ->
                    AnalyticsHelper.logUiAction(this, app, javaClass.simpleName, "favorites_license_limit_cancel")
                    homeViewModel?.onDialogHandled()
                },
                { _ ->
                    AnalyticsHelper.logUiAction(this, app, javaClass.simpleName, "favorites_license_limit_cancel")
                    homeViewModel?.onDialogHandled()
                })
        } else if (dialogEvent.type == HomeDialogType.DELETE_FAVORITE_CONFIRMATION) {
            // The station is captured when the dialog is built, so confirming deletes the station
            // named in this event even if the list changes meanwhile.
            val station = dialogEvent.station
            homeViewModel?.onDialogShown()
            showDialog(getString(R.string.delete_a_favorite),
                getString(R.string.do_you_want_to_delete_this_station_from_favorites),
                { _, _ -> homeViewModel?.onDeleteFavoriteConfirmed(station) },
                { _, _ -> homeViewModel?.onDialogHandled() },
                { _ -> homeViewModel?.onDialogHandled() })
        }
    }

    private fun playStation(station: StationTO, analyticsSource: String?) {
        app.startPlayer(station, analyticsSource)
    }

    private fun stopPlayer() {
        app.killPlayer()
    }

    /**
     * The home state is refreshed each time the activity returns to the foreground, which picks up
     * changes made while it was hidden. The notification check also runs on every resume.
     */
    override fun onResume() {
        super.onResume()
        homeViewModel?.refreshHomeState()
        checkForNotifications()
    }

    private fun checkForNotifications() {
        if (app.shouldShowNotificationAlert()) {
            val title: String = getString(R.string.notification_warning_title)
            val message: String = getString(R.string.notification_warning_message)
            showDialog(title,
                message,
                { _, _ -> app.goToNotificationSettings() },
                { _, _ -> },
                { _ -> }
            )
        }
    }


    override fun onPause() {
        super.onPause()
    }

    /**
     * setIntent makes later getIntent calls see this intent until consumeDeepLinkIntent replaces
     * it.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleIncomingDeepLinkIntent(incomingIntent = intent, isFromNewIntent = true)
    }

    override fun onDestroy() {
        // Cancelling explicitly before super also runs the job's cancellation logging and clears
        // the field.
        deepLinkResolveJob?.cancel()
        deepLinkResolveJob = null
        super.onDestroy()
    }

    /**
     * Player listener callback, called when the stream metadata changes.
     *
     * @param metadata metadata of the playing song .
     */
    override fun onMetadata(metadata: String) {
        // The callback may arrive on a player thread, so the view model update is posted to the
        // main thread. The log line below runs at once on the calling thread, possibly before that
        // update.
        runOnUiThread {
            homeViewModel?.onMetadataChanged(metadata)
        }
        Logger.d(" ============ player meta updated ")
    }


    /**
     * Player listener callback, called when an error occurs on the player.
     *
     * @param err error code of the player .
     */
    override fun onPlayerError(err: Int) {
        Logger.d("player err = $err")
        // Unlike onMetadata, this forwards on whatever thread the player calls from.
        homeViewModel?.onPlayerError()
    }

    /**
     * Player listener callback, called when the state of the player changed.
     *
     * @param state current state of the player .
     */
    override fun onPlayerStateChanged(state: Int) {
        Logger.d("player state changed to $state")
        // Example: callbacks PLAYING, PLAYING, STOPPED produce two analytics events, one for
        // PLAYING and one for STOPPED. Every callback is still logged, and the when below still
        // runs.
        if (lastLoggedPlayerState == null || lastLoggedPlayerState != state) {
            AnalyticsHelper.logPlaybackStateChanged(
                this,
                app,
                "home_player_state",
                AnalyticsHelper.playerStateName(state)
            )
            lastLoggedPlayerState = state
        }
        // Only these player states are forwarded to the view model.
        when (state) {
            RbConstants.PLAYER_STOPPED -> {
                handlePlayerStatus(state)
            }

            RbConstants.PLAYER_PREPARING -> {
                handlePlayerStatus(state)
            }

            RbConstants.PLAYER_PLAYING -> {
                handlePlayerStatus(state)
            }

            RbConstants.PLAYER_PAUSED -> {
                handlePlayerStatus(state)
            }
        }
    }

    /**
     * Sole path by which player states reach the view model.
     */
    private fun handlePlayerStatus(state: Int) {
        Logger.d("player handler : message is coming = " + state)
        homeViewModel?.onPlayerStateChanged(state)
    }

    /**
     * Only logs; this screen takes no action on the timeout.
     */
    override fun onTestPlayTimeout(media: String) {
        Logger.d(" on test : player meta = $media")
    }


    private fun startSearch() {
        val intent = Intent(this, SearchShoutcastActivity::class.java)
        startActivity(intent)
    }

    /**
     * Only an intent with data and an action of VIEW or none is treated as a deep link. An intent
     * launched from history (for example, reopened from recents) replays an old link, so it is
     * consumed without playing. Parse failures and URLs rejected by seemsLegitStationUrl are
     * logged, sent to crash reporting, shown as a toast and consumed.
     */
    private fun handleIncomingDeepLinkIntent(incomingIntent: Intent?, isFromNewIntent: Boolean) {
        if (incomingIntent == null) return
        val data = incomingIntent.data ?: return
        val hasViewAction = incomingIntent.action == null || incomingIntent.action == Intent.ACTION_VIEW
        if (!hasViewAction) return
        val shouldIgnoreLaunchRelatedIntent =
            (incomingIntent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0
        if (shouldIgnoreLaunchRelatedIntent) {
            AnalyticsHelper.logUiAction(this, app, javaClass.simpleName, "deep_link_ignored_history_relaunch")
            consumeDeepLinkIntent()
            return
        }

        AnalyticsHelper.logUiAction(
            this,
            app,
            javaClass.simpleName,
            "deep_link_received",
            if (isFromNewIntent) "warm_start" else "cold_start"
        )
        val parsedUrlResult = DeepLinkUtil.parseIncomingStationUrl(data)
        val parseError = parsedUrlResult.error
        if (parseError != null) {
            val analyticsValue = parseError.analyticsValue
            AnalyticsHelper.logUiAction(this, app, javaClass.simpleName, "deep_link_parse_failed", analyticsValue)
            val diagnosticMessage = "Deep link parse failed ($analyticsValue): $data"
            Logger.e(diagnosticMessage)
            CrashReportingHelper.reportWarningMessage(diagnosticMessage)
            makeShortToast(getString(R.string.deep_link_invalid_url))
            consumeDeepLinkIntent()
            return
        }

        // A missing URL becomes an empty string so the legitimacy check always receives a string.
        val parsedStationUrl = parsedUrlResult.stationUrl ?: ""
        if (!DeepLinkUtil.seemsLegitStationUrl(parsedStationUrl)) {
            AnalyticsHelper.logUiAction(
                this,
                app,
                javaClass.simpleName,
                "deep_link_parse_failed",
                "station_url_not_legit"
            )
            val diagnosticMessage = "Deep link station url rejected as not legit: $parsedStationUrl"
            Logger.e(diagnosticMessage)
            CrashReportingHelper.reportWarningMessage(diagnosticMessage)
            makeShortToast(getString(R.string.deep_link_invalid_url))
            consumeDeepLinkIntent()
            return
        }
        AnalyticsHelper.logUiAction(this, app, javaClass.simpleName, "deep_link_parse_success")
        val stationNameFromLink = parsedUrlResult.stationName
        Logger.d(
            "Deep link parsed: url=${parsedStationUrl}, " +
                    "nameFromLink=${stationNameFromLink ?: "<null>"}, " +
                    "rawIntentData=${data}"
        )
        // The intent is consumed before the asynchronous resolve starts, so the link is not
        // handled again while the job runs.
        consumeDeepLinkIntent()
        resolveAndPlayDeepLinkedStation(parsedStationUrl, stationNameFromLink)
    }

    /**
     * The replacement intent has no data and a non-VIEW action, so handleIncomingDeepLinkIntent
     * returns early if it ever sees it.
     */
    private fun consumeDeepLinkIntent() {
        // Replace the intent so the deep link is not handled again.
        val consumedIntent = Intent(this, HomeActivity::class.java).apply {
            action = "com.obvevia.android.action.HOME"
        }
        setIntent(consumedIntent)
    }

    /**
     * A station holding only the link URL is expanded through getPlsStations on the IO dispatcher.
     * The first resulting stream URL, trimmed, becomes the one to play. No options, or a blank
     * first URL, ends with a toast and no playback. On success, the station is stored as
     * app.lastStation, the home state is refreshed and playback starts with source "deep_link".
     */
    private fun resolveAndPlayDeepLinkedStation(
        stationUrl: String,
        stationNameFromLink: String?,
    ) {
        // A later link replaces an earlier one still resolving.
        deepLinkResolveJob?.cancel()
        deepLinkResolveJob = lifecycleScope.launch {
            try {
                Logger.d(
                    "Deep link resolve start: " +
                            "stationUrl=$stationUrl, " +
                            "stationNameFromLink=${stationNameFromLink ?: "<null>"}"
                )
                val station = StationTO()
                station.streamingUrl = stationUrl
                val streamOptions = withContext(Dispatchers.IO) {
                    StationUtil.getPlsStations(station).toList()
                }
                val firstStreamUrl = streamOptions.firstOrNull()?.url?.trim().orEmpty()
                if (firstStreamUrl.isEmpty()) {
                    AnalyticsHelper.logUiAction(
                        this@HomeActivity,
                        app,
                        this@HomeActivity.javaClass.simpleName,
                        "deep_link_station_resolve_failed",
                        "no_stream_options"
                    )
                    makeShortToast(getString(R.string.check_station_url))
                    return@launch
                }
                station.streamingUrl = firstStreamUrl
                // A link name that is only spaces counts as blank, so the station is named after
                // its resolved stream URL instead.
                val finalStationName = stationNameFromLink?.trim()
                    ?.takeIf { it.isNotBlank() }
                    ?: firstStreamUrl
                station.name = finalStationName
                Logger.d(
                    "Deep link resolved: " +
                            "resolvedUrl=$firstStreamUrl, " +
                            "finalStationName=$finalStationName"
                )
                app.lastStation = station
                Logger.d(
                    "Deep link saved last station: " +
                            "name=${app.lastStation.name}, " +
                            "url=${app.lastStation.streamingUrl}"
                )
                homeViewModel?.refreshHomeState()
                AnalyticsHelper.logUiAction(
                    this@HomeActivity,
                    app,
                    this@HomeActivity.javaClass.simpleName,
                    "deep_link_station_resolve_success"
                )
                AnalyticsHelper.logPlaybackRequested(
                    this@HomeActivity,
                    app,
                    source = "deep_link",
                    stationName = station.name,
                    stationUrl = station.streamingUrl,
                )
                app.startPlayer(station, "deep_link")
            } catch (c: CancellationException) {
                AnalyticsHelper.logUiAction(
                    this@HomeActivity,
                    app,
                    this@HomeActivity.javaClass.simpleName,
                    "deep_link_station_resolve_cancelled"
                )
                throw c
            } catch (e: Throwable) {
                AnalyticsHelper.logUiAction(
                    this@HomeActivity,
                    app,
                    this@HomeActivity.javaClass.simpleName,
                    "deep_link_station_resolve_failed",
                    "technical_error"
                )
                Logger.e(Log.getStackTraceString(e))
                CrashReportingHelper.reportWarningMessage("Deep link resolve error: ${e.message}")
                makeShortToast(getString(R.string.check_station_url))
            } finally {
                // A newer job may already have replaced the field. The field is cleared only if it
                // still refers to this coroutine's own Job, so an older job that finishes late
                // cannot drop the newer one's reference.
                if (deepLinkResolveJob == coroutineContext[Job]) {
                    deepLinkResolveJob = null
                }
            }
        }
    }
}
