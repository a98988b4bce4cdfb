/*
 * Shows one page of Shoutcast station search results and drives paging, stream choice and playback
 * from it. onCreate reads the search type and string from the intent and wires clicks to the view
 * model. It then initializes the view model, whose published UiState is turned by renderUiState
 * into the list, the progress dialog and one-off events, each acknowledged back to the view model
 * once handled. A picked station's stream options lead to a chooser or straight to startStation,
 * and player callbacks then close the dialog and show a toast.
 */
package com.obvevia.android.core.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModelProvider
import com.obvevia.android.core.R
import com.obvevia.android.core.adapter.SCSearchStationsAdapter
import com.obvevia.android.core.databinding.HeaderBinding
import com.obvevia.android.core.databinding.SearchResultsShoutcastBinding
import com.obvevia.android.core.inf.Constants
import com.obvevia.android.core.inf.RbConstants
import com.obvevia.android.core.inf.ShoutcastCallback
import com.obvevia.android.core.presentation.search.shoutcast.SearchResultsShoutcastLoadingDialogState
import com.obvevia.android.core.presentation.search.shoutcast.SearchResultsShoutcastStreamOptionsEvent
import com.obvevia.android.core.presentation.search.shoutcast.SearchResultsShoutcastUiState
import com.obvevia.android.core.presentation.search.shoutcast.SearchResultsShoutcastViewModel
import com.obvevia.android.core.presentation.search.shoutcast.SearchResultsShoutcastViewModelFactory
import com.obvevia.android.core.to.StationTO
import com.obvevia.android.core.util.AnalyticsHelper
import com.obvevia.android.core.util.Logger
import org.koin.java.KoinJavaComponent

class SearchResultsShoutcastActivity : BaseActivity(), ShoutcastCallback {

    private lateinit var stationsList: ListView
    private lateinit var noResults: TextView
    private var searchType = 0
    private var searchString: String? = null
    /**
     * Set to false by startStation; the first PLAYER_STOPPED afterwards only flips it to true, and
     * later stopped states end playback progress.
     */
    private var dismiss = false
    /**
     * Page size handed to the view model in initialize; nothing here changes it.
     */
    private var limit = 20
    /**
     * Copied from every rendered UiState; page 0 hides the back button and makes back clicks do
     * nothing.
     */
    private var currentPage = 0
    private var stationsAdapter: SCSearchStationsAdapter? = null
    /**
     * Replaced with a copy of uiState.stations on each render, and the adapter is built from this
     * same list, so a clicked row position indexes the matching station.
     */
    private var stations = ArrayList<StationTO>()
    private lateinit var searchRefresh: ImageView
    private lateinit var searchBack: ImageView
    private lateinit var searchForward: ImageView
    private lateinit var searchResultsViewModel: SearchResultsShoutcastViewModel

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        val binding = SearchResultsShoutcastBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val headerBinding = HeaderBinding.bind(ActivityCompat.requireViewById<View>(this, R.id.header_layout))

        headerBinding.headerVersionType.text = app.versionController.currentVersion.versionName
        // Falls back to SCSEARCH_RANDOM when the intent has no type extra.
        searchType = intent.getIntExtra(Constants.SCSEARCH_TYPE, Constants.SCSEARCH_RANDOM)
        // Type 0 searches with an empty string; any other type reads SCSEARCH_STRING, which is
        // null if that extra is absent.
        searchString = if (searchType == 0) {
            ""
        } else {
            intent.getStringExtra(Constants.SCSEARCH_STRING)
        }
        stations = ArrayList()
        stationsList = binding.stationsList
        searchRefresh = binding.searchRefresh
        searchBack = binding.searchBack
        searchForward = binding.searchForward
        noResults = binding.noResults
        searchRefresh.setOnClickListener {
            AnalyticsHelper.logUiAction(
                this,
                app,
                this::class.java.simpleName,
                "search_results_refresh_click"
            )
            executeTask("refresh")
        }
        searchBack.setOnClickListener {
            // Paging back is ignored on the first page, matching the hidden back button from
            // refreshStationView.
            if (currentPage > 0) {
                AnalyticsHelper.logUiAction(
                    this,
                    app,
                    this::class.java.simpleName,
                    "search_results_back_click"
                )
                executeTask("back")
            }
        }
        searchForward.setOnClickListener {
            // Forward is allowed only while the current page has results, so an empty page stops
            // further paging.
            if (stations.isNotEmpty()) {
                AnalyticsHelper.logUiAction(
                    this,
                    app,
                    this::class.java.simpleName,
                    "search_results_forward_click"
                )
                executeTask("forward")
            }
        }
        stationsList.setOnItemClickListener { _, _, position, _ ->
            Logger.d("station selected : $position")
            // Highlights the chosen row before its stream is resolved.
            stationsAdapter?.apply {
                setColoredPosition(position)
                notifyDataSetChanged()
            }
            val station = stations[position]
            AnalyticsHelper.logSearchResultSelect(
                this,
                app,
                "shoutcast",
                AnalyticsHelper.getSearchTypeName(searchType),
                currentPage,
                position,
                station.name
            )
            AnalyticsHelper.logUiAction(
                this,
                app,
                this::class.java.simpleName,
                "search_result_item_click",
                position.toString()
            )
            executeGetStreamingUrlTask(station)
        }
        // Must run before initialize, because it assigns the lateinit view model and registers the
        // UiState observer.
        initViewModel()
        searchResultsViewModel.initialize(
            searchType = searchType,
            searchString = searchString,
            limit = limit,
            settings = app.settings
        )
    }

    /**
     * Silently skips clicks that arrive before the view model exists; an unrecognised action
     * string falls through the when and does nothing.
     */
    private fun executeTask(action: String) {
        if (!::searchResultsViewModel.isInitialized) {
            return
        }
        when (action) {
            "refresh" -> searchResultsViewModel.onRefreshRequested()
            "back" -> searchResultsViewModel.onBackRequested()
            "forward" -> searchResultsViewModel.onForwardRequested()
        }
    }

    /**
     * The view model resolves the station's streams and answers through pendingStreamOptions or
     * pendingPlaybackStart in a later UiState.
     */
    private fun executeGetStreamingUrlTask(station: StationTO) {
        if (!::searchResultsViewModel.isInitialized) {
            return
        }

        searchResultsViewModel.onStationSelected(station)
    }

    /**
     * Builds a new adapter on each render instead of updating the old one. Adapter errors are
     * logged and swallowed so the buttons still update. For example, page 0 with zero stations
     * hides back and forward and shows the no-results text.
     */
    private fun refreshStationView() {

        try {
            stationsAdapter = SCSearchStationsAdapter(this, stations).also { adapter ->
                stationsList.adapter = adapter
                adapter.notifyDataSetChanged()
            }
        } catch (e: Throwable) {
            Logger.e(Log.getStackTraceString(e))
        }
        if (currentPage == 0) {
            searchBack.visibility = View.INVISIBLE
        } else {
            searchBack.visibility = View.VISIBLE
        }
        if (stations.size == 0) {
            searchForward.visibility = View.INVISIBLE
            noResults.visibility = View.VISIBLE
        } else {
            searchForward.visibility = View.VISIBLE
            noResults.visibility = View.GONE
        }
    }

    override fun onPause() {
        super.onPause()

        // Any open dialog is closed when the screen loses the foreground.
        dismissDialog()
    }

    override fun onStop() {
        // The view model is told about the stop before the superclass handles it.
        if (::searchResultsViewModel.isInitialized) {
            searchResultsViewModel.onScreenStopped()
        }
        super.onStop()
    }

    private fun initViewModel() {
        val viewModelFactory: SearchResultsShoutcastViewModelFactory =
            KoinJavaComponent.get(SearchResultsShoutcastViewModelFactory::class.java)
        searchResultsViewModel =
            ViewModelProvider(this, viewModelFactory)[SearchResultsShoutcastViewModel::class.java]

        // Null states are skipped, so only complete states reach renderUiState.
        searchResultsViewModel.uiState.observe(this) { uiState ->
            uiState ?: return@observe
            renderUiState(uiState)
        }
    }

    /**
     * Draws the dialog, page and list first, then handles each pending event and reports it
     * handled through the matching view model call.
     */
    private fun renderUiState(uiState: SearchResultsShoutcastUiState) {
        renderProgressDialog(uiState.loadingDialog)
        currentPage = uiState.currentPage
        stations = ArrayList(uiState.stations)
        refreshStationView()

        uiState.pendingSearchAnalytics?.let { event ->
            AnalyticsHelper.logSearchResultsLoaded(
                this,
                app,
                "shoutcast",
                AnalyticsHelper.getSearchTypeName(searchType),
                event.page,
                event.resultCount,
                event.action,
                event.durationMs,
                event.success,
                event.errorType
            )
            searchResultsViewModel.onSearchAnalyticsHandled()
        }

        uiState.pendingTechnicalError?.let { event ->
            handleTechnicalException(
                getString(R.string.communication_err_cant_load_data) + getString(R.string.please_try_again),
                event.throwable
            )
            searchResultsViewModel.onTechnicalErrorHandled()
        }

        uiState.pendingStreamOptions?.let { event ->
            handleStreamOptionsEvent(event)
            searchResultsViewModel.onStreamOptionsHandled()
        }

        uiState.pendingPlaybackStart?.let { event ->
            app.startPlayer(event.station, "search_shoutcast_results")
            searchResultsViewModel.onPlaybackStartHandled()
        }
    }

    private fun renderProgressDialog(state: SearchResultsShoutcastLoadingDialogState?) {
        // A cancel listener exists only for a cancelable state; a null state yields no message,
        // not cancelable and no listener.
        val cancelListener = if (state?.cancelable == true) {
            Runnable {
                if (::searchResultsViewModel.isInitialized) {
                    searchResultsViewModel.onProgressDialogCancelled()
                }
            }
        } else {
            null
        }
        renderManagedProgressDialog(
            messageResId = state?.messageResId,
            cancelable = state?.cancelable == true,
            cancelListener = cancelListener
        )
    }

    /**
     * Copies the options into a list whose size picks the path: more than one shows a chooser,
     * exactly one plays directly, and zero does nothing beyond logging the count.
     */
    private fun handleStreamOptionsEvent(event: SearchResultsShoutcastStreamOptionsEvent) {
        val selectedStation = event.station
        val playlistList = ArrayList(event.options)
        val streamOptionsCount = playlistList.size
        AnalyticsHelper.logStreamOptionsPresented(
            this,
            app,
            "shoutcast",
            AnalyticsHelper.getSearchTypeName(searchType),
            streamOptionsCount
        )

        when {
            streamOptionsCount > 1 -> {
                // Labels come from each option's toString, and the chooser index maps straight
                // back into playlistList to fetch the URL.
                val playlistArray =
                    Array(playlistList.size) { i -> playlistList[i].toString() }

                showDialogWithItems(
                    getString(R.string.select_a_stream),
                    playlistArray
                ) { dialog, which ->
                    selectedStation.streamingUrl = playlistList[which].url
                    AnalyticsHelper.logStreamOptionSelected(
                        this,
                        app,
                        "shoutcast",
                        AnalyticsHelper.getSearchTypeName(searchType),
                        which
                    )
                    startStation(selectedStation)
                    dialog.dismiss()
                }
            }

            streamOptionsCount == 1 -> {
                // With a single option its URL is used and logged as choice index 0.
                selectedStation.streamingUrl = playlistList[0].url
                AnalyticsHelper.logStreamOptionSelected(
                    this,
                    app,
                    "shoutcast",
                    AnalyticsHelper.getSearchTypeName(searchType),
                    0
                )
                startStation(selectedStation)
            }
        }
    }

    /**
     * Records the station as last played and stops the current player. It resets dismiss so the
     * next stopped state is skipped. When the view model exists it schedules the delayed start and
     * returns; a direct start happens only without it.
     */
    private fun startStation(selectedStation: StationTO) {
        app.lastStation = selectedStation
        AnalyticsHelper.logPlaybackRequested(
            this,
            app,
            "search_shoutcast_results",
            selectedStation.name,
            selectedStation.streamingUrl
        )
        app.killPlayer()
        dismiss = false
        if (::searchResultsViewModel.isInitialized) {
            searchResultsViewModel.onPlaybackStartDelayRequested(selectedStation)
            return
        }
        app.startPlayer(selectedStation, "search_shoutcast_results")
    }

    /**
     * Metadata is only logged.
     */
    override fun onMetadata(metadata: String) {
        Logger.d(" --------- player meta = $metadata")
    }

    override fun onPlayerStateChanged(state: Int) {

        Logger.d("player state : $state")

        // Only stopped and playing states act; every other state is just logged.
        when (state) {
            RbConstants.PLAYER_STOPPED -> {
                // The first state 7 after a start request is ignored
                if (dismiss) {
                    AnalyticsHelper.logPlaybackStateChanged(
                        this,
                        app,
                        "search_shoutcast_results",
                        AnalyticsHelper.playerStateName(state)
                    )
                    dismissDialog()
                    if (::searchResultsViewModel.isInitialized) {
                        searchResultsViewModel.onPlaybackProgressFinished()
                    }
                    handlePlaybackStatusToast(state)
                } else {
                    dismiss = true
                }
            }
            // Playing ends the progress display at once, with no first-state skip.
            RbConstants.PLAYER_PLAYING -> {
                AnalyticsHelper.logPlaybackStateChanged(
                    this,
                    app,
                    "search_shoutcast_results",
                    AnalyticsHelper.playerStateName(state)
                )
                dismissDialog()
                if (::searchResultsViewModel.isInitialized) {
                    searchResultsViewModel.onPlaybackProgressFinished()
                }
                handlePlaybackStatusToast(state)
            }
        }
    }

    /**
     * Stopped shows a retry hint, playing shows a playing notice; other states show nothing.
     */
    private fun handlePlaybackStatusToast(state: Int) {
        Logger.d("player handler : message is coming = $state")

        when (state) {
            RbConstants.PLAYER_STOPPED -> {
                makeShortToast(getString(R.string.please_try_again))
            }
            RbConstants.PLAYER_PLAYING -> {
                makeShortToast(getString(R.string.playing))
            }
        }
    }

    /**
     * Player errors and test-play timeouts are ignored on this screen.
     */
    override fun onPlayerError(err: Int) {}

    override fun onTestPlayTimeout(media: String) {}
}
