/*
 * Screen that starts a Shoutcast search in one of four ways: tapping a genre, entering content
 * text, entering a station name, or a random search. Each path logs a UI action and a search
 * submit through AnalyticsHelper, then opens SearchResultsShoutcastActivity with a search type
 * and, for every type but random, a search string. A view model loads the genres, and its UI state
 * drives a progress dialog, a rebuild of the genre list from app.sCGenres and a retry dialog. A
 * listener registered with ShoutcastTransitionConfig shows or hides the random button and is
 * unregistered in onDestroy.
 */
package com.obvevia.android.core.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView.OnItemClickListener
import android.widget.Button
import android.widget.EditText
import android.widget.ListView

import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModelProvider

import com.obvevia.android.core.R
import com.obvevia.android.core.adapter.SearchAdapter
import com.obvevia.android.core.databinding.ActivitySearchShoutcastBinding
import com.obvevia.android.core.databinding.HeaderBinding
import com.obvevia.android.core.inf.Constants
import com.obvevia.android.core.presentation.search.shoutcast.SearchShoutcastGenresUiState
import com.obvevia.android.core.presentation.search.shoutcast.SearchShoutcastGenresViewModel
import com.obvevia.android.core.presentation.search.shoutcast.SearchShoutcastGenresViewModelFactory
import com.obvevia.android.core.to.SCGenreTO
import com.obvevia.android.core.util.AnalyticsHelper
import com.obvevia.android.core.util.ShoutcastTransitionConfig

import org.koin.java.KoinJavaComponent

class SearchShoutcastActivity : BaseActivity() {

    private lateinit var genresList: ListView
    private lateinit var genresAdapter: SearchAdapter
    private lateinit var genresViewModel: SearchShoutcastGenresViewModel
    private lateinit var goByContent: Button
    private lateinit var goRandom: Button
    private lateinit var goByStation: Button
    private lateinit var titleSearch: EditText
    private lateinit var stationSearch: EditText
    /**
     * Id returned when the listener is registered, and needed to unregister it; null before
     * registration and after onDestroy.
     */
    private var randomSearchVisibilityListenerId: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivitySearchShoutcastBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val appBarLayoutBinding = binding.activityAppBar
        val contentBinding = binding.activitySearchShoutcastContent
        // The header is looked up by id in the activity's view tree, not through the binding, so
        // requireViewById throws if header_layout is not in the inflated layout.
        val headerBinding = HeaderBinding.bind(ActivityCompat.requireViewById<View>(this, R.id.header_layout))
        setSupportActionBar(appBarLayoutBinding.toolbar)

        with(headerBinding) {
            headerVersionType.text = app.versionController.currentVersion.versionName
        }

        genresList = contentBinding.searchList
        goByContent = contentBinding.searchContentButton
        goRandom = contentBinding.searchRandomButton
        goByStation = contentBinding.searchStationButton
        titleSearch = contentBinding.searchContentText
        stationSearch = contentBinding.searchStationText
        // Registered only after goRandom is assigned, because the callback writes to goRandom.
        observeRandomSearchVisibility()

        genresList.onItemClickListener =
            OnItemClickListener { _, _, position, _ ->
                val genre = app.sCGenres[position].name
                AnalyticsHelper.logUiAction(
                    context = this@SearchShoutcastActivity,
                    app = app,
                    screen = this@SearchShoutcastActivity.javaClass.simpleName,
                    action = "search_genre_tap",
                    target = genre
                )
                AnalyticsHelper.logSearchSubmit(
                    context = this@SearchShoutcastActivity,
                    app = app,
                    provider = "shoutcast",
                    searchType = "genre",
                    query = genre
                )
                val intent = Intent(this@SearchShoutcastActivity, SearchResultsShoutcastActivity::class.java)
                intent.putExtra(Constants.SCSEARCH_TYPE, Constants.SCSEARCH_BY_GENRE)
                intent.putExtra(Constants.SCSEARCH_STRING, genre)
                startActivity(intent)
            }

        goByContent.setOnClickListener {
            val searchWord = titleSearch.text.toString()
            // Only an empty string is rejected; text made only of spaces is still submitted.
            if (searchWord.isEmpty()) {
                makeShortToast(getString(R.string.please_enter_search_word))
                return@setOnClickListener
            }

            // The UI action records only the query length (for example, 4 for "rock"); the full
            // text goes to logSearchSubmit below.
            AnalyticsHelper.logUiAction(
                context = this@SearchShoutcastActivity,
                app = app,
                screen = this@SearchShoutcastActivity.javaClass.simpleName,
                action = "search_content_submit",
                target = null,
                valueInt = searchWord.length.toLong()
            )
            AnalyticsHelper.logSearchSubmit(
                context = this@SearchShoutcastActivity,
                app = app,
                provider = "shoutcast",
                searchType = "content",
                query = searchWord
            )
            val intent = Intent(this@SearchShoutcastActivity, SearchResultsShoutcastActivity::class.java)
            intent.putExtra(Constants.SCSEARCH_TYPE, Constants.SCSEARCH_BY_CONTENT)
            intent.putExtra(Constants.SCSEARCH_STRING, searchWord)
            startActivity(intent)
        }

        // The random search needs no input, so it has no empty check.
        goRandom.setOnClickListener {
            AnalyticsHelper.logUiAction(
                context = this@SearchShoutcastActivity,
                app = app,
                screen = this@SearchShoutcastActivity.javaClass.simpleName,
                action = "search_random_submit"
            )
            AnalyticsHelper.logSearchSubmit(
                context = this@SearchShoutcastActivity,
                app = app,
                provider = "shoutcast",
                searchType = "random",
                query = ""
            )
            val intent = Intent(this@SearchShoutcastActivity, SearchResultsShoutcastActivity::class.java)
            // No SCSEARCH_STRING extra is added, so the results screen gets only the random search
            // type.
            intent.putExtra(Constants.SCSEARCH_TYPE, Constants.SCSEARCH_RANDOM)
            startActivity(intent)
        }

        goByStation.setOnClickListener {
            val searchWord = stationSearch.text.toString()
            if (searchWord.isEmpty()) {
                makeShortToast(getString(R.string.please_enter_search_word))
                return@setOnClickListener
            }

            AnalyticsHelper.logUiAction(
                context = this@SearchShoutcastActivity,
                app = app,
                screen = this@SearchShoutcastActivity.javaClass.simpleName,
                action = "search_station_submit",
                target = null,
                valueInt = searchWord.length.toLong()
            )
            AnalyticsHelper.logSearchSubmit(
                context = this@SearchShoutcastActivity,
                app = app,
                provider = "shoutcast",
                searchType = "station",
                query = searchWord
            )
            val intent = Intent(this@SearchShoutcastActivity, SearchResultsShoutcastActivity::class.java)
            intent.putExtra(Constants.SCSEARCH_TYPE, Constants.SCSEARCH_BY_STATION)
            intent.putExtra(Constants.SCSEARCH_STRING, searchWord)
            startActivity(intent)
        }

        // The view model and its observer are set up last, after every view field they use has
        // been assigned.
        initGenresViewModel()
    }

    override fun onDestroy() {
        // Unregistering removes the callback so ShoutcastTransitionConfig keeps no reference to
        // this destroyed activity or its button.
        randomSearchVisibilityListenerId?.let {
            ShoutcastTransitionConfig.unregisterShowRandomShoutcastSearchListener(it)
        }
        randomSearchVisibilityListenerId = null
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, including the first one after onCreate, so genresViewModel is
        // always initialised by then.
        readGenres()
    }

    private fun readGenres() {
        genresViewModel.ensurePrimaryGenresLoaded()
    }

    private fun observeRandomSearchVisibility() {
        randomSearchVisibilityListenerId = ShoutcastTransitionConfig.registerShowRandomShoutcastSearchListener { shouldShow ->
            runOnUiThread {
                // INVISIBLE hides the button but keeps its space in the layout.
                goRandom.visibility = if (shouldShow) View.VISIBLE else View.INVISIBLE
            }
        }
    }

    private fun refreshSCGenres() {
        // The list comes from app.sCGenres, not from the UI state.
        refreshSCGenres(app.sCGenres)
    }

    /**
     * Maps each genre to its name in order and installs a new adapter on every call instead of
     * updating the old one; an empty list gives an empty ListView.
     */
    private fun refreshSCGenres(genres: List<SCGenreTO>) {
        val genreNames = mutableListOf<String>()
        for (i in genres.indices) {
            genreNames.add(genres[i].name)
        }

        genresAdapter = SearchAdapter(this, genreNames)
        genresList.setAdapter(genresAdapter)
        genresAdapter.notifyDataSetChanged()
    }

    private fun initGenresViewModel() {
        genresViewModel = ViewModelProvider(
            this,
            KoinJavaComponent.get<SearchShoutcastGenresViewModelFactory>(SearchShoutcastGenresViewModelFactory::class.java)
        )[SearchShoutcastGenresViewModel::class.java]
        // Null states are ignored; every other state is rendered in full.
        genresViewModel.uiState.observe(this) { state ->
            if (state == null) {
                return@observe
            }
            renderGenreUiState(state)
        }
    }

    private fun renderGenreUiState(state: SearchShoutcastGenresUiState) {
        // While loading, only the progress dialog is shown and the list is left as it was.
        if (state.loading) {
            renderManagedProgressDialog(R.string.loading, false, null)
            return
        }

        // The progress dialog is closed and the list rebuilt before any error is handled, so the
        // genres already loaded stay visible behind the retry dialog.
        dismissDialog()
        refreshSCGenres()

        if (state.showLoadErrorDialog) {
            // The view model is told the error dialog is shown before it opens; the dialog's
            // buttons then report either a retry or a dismissal.
            genresViewModel.onLoadErrorDialogShown()
            showGenreLoadRetryDialog()
        }
    }

    private fun showGenreLoadRetryDialog() {
        // The positive button retries the load; both the negative button and cancelling the dialog
        // report a dismissal to the view model.
        showDialog(
            getString(R.string.temporary_communication_problem),
            getString(R.string.communication_err_cant_load_genres) + " " + getString(R.string.do_you_want_to_try_again),
            { _, _ -> genresViewModel.onRetryFromLoadErrorDialog() },
            { _, _ -> genresViewModel.onLoadErrorDialogDismissed() },
            { genresViewModel.onLoadErrorDialogDismissed() }
        )
    }
}
