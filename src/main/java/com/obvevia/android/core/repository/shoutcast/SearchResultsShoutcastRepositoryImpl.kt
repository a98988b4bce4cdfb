/*
 * Runs SHOUTcast station searches and playlist lookups on the IO dispatcher, with each remote call
 * wrapped in a single retry. searchStations picks one of four remote queries from the search type
 * and turns a page index into a result offset. It returns an empty list when the remote call
 * yields null. loadStreamOptions passes the fetched playlist through StringUtil.getPlsElements and
 * returns the entries as a list.
 */
package com.obvevia.android.core.repository.shoutcast

import com.obvevia.android.core.data.source.shoutcast.ShoutcastStationsRemoteDataSource
import com.obvevia.android.core.inf.Constants
import com.obvevia.android.core.presentation.common.CoroutineDispatcherProvider
import com.obvevia.android.core.to.PlsTO
import com.obvevia.android.core.to.SettingsTO
import com.obvevia.android.core.to.StationTO
import com.obvevia.android.core.util.StringUtil

import java.util.concurrent.CancellationException

import kotlinx.coroutines.withContext

class SearchResultsShoutcastRepositoryImpl(
    private val remoteDataSource: ShoutcastStationsRemoteDataSource,
    private val dispatcherProvider: CoroutineDispatcherProvider,
) : SearchResultsShoutcastRepository {
    override suspend fun searchStations(
        settings: SettingsTO,
        searchType: Int,
        limit: Int,
        page: Int,
        searchString: String?
    ): List<StationTO> =
        withContext(dispatcherProvider.io) {
            // The whole query is retried with identical arguments. A null result from either
            // attempt becomes an empty list after the block.
            runWithSingleRetry {
                // 1 = now playing, 2 = general, 3 = genre, anything else = random
                when (searchType) {
                    // The offset is page * limit: with limit 20 and page 2, results start at 40.
                    // Only the random branch receives the raw page instead of an offset.
                    Constants.SCSEARCH_BY_CONTENT ->
                        remoteDataSource.getStationsByNowPlayingSearch(settings, limit, page * limit, searchString)
                    Constants.SCSEARCH_BY_STATION ->
                        remoteDataSource.getStationsByGeneralSearch(settings, limit, page * limit, searchString)
                    Constants.SCSEARCH_BY_GENRE ->
                        remoteDataSource.getStationsByGenreSearch(settings, limit, page * limit, searchString)
                    else ->
                        remoteDataSource.getRandomStations(settings, limit, page)
                }
            }?.toList().orEmpty()
        }

    override suspend fun loadStreamOptions(station: StationTO): List<PlsTO> =
        withContext(dispatcherProvider.io) {
            // Only the playlist fetch is retried. getPlsElements runs outside the retry, so an
            // exception it throws propagates at once.
            StringUtil.getPlsElements(runWithSingleRetry { remoteDataSource.getStreamingPlaylist(station) }).toList()
        }

    /**
     * Runs the operation and retries it once on an exception; cancellation and errors are rethrown.
     */
    private fun <T> runWithSingleRetry(operation: () -> T): T =
        try {
            // The operation runs on the calling thread, which is the IO dispatcher for both
            // callers here.
            operation()
        } catch (cause: CancellationException) {
            // This clause comes before the Exception clause, so coroutine cancellation propagates
            // instead of triggering a retry.
            throw cause
        } catch (cause: Error) {
            throw cause
        } catch (cause: Exception) {
            // The second attempt sits outside any try, so its exception reaches the caller and the
            // first exception is discarded.
            operation()
        }
}
