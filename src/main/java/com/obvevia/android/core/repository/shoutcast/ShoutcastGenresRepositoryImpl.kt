/*
 * Serves primary SHOUTcast genres cache-first. A non-empty cache answers immediately. Otherwise
 * the list is fetched remotely on the IO dispatcher, written back to the cache and returned.
 * getCachedPrimaryGenres reads the same cache but never fetches, so it returns an empty list until
 * a load has filled the cache.
 */
package com.obvevia.android.core.repository.shoutcast

import com.obvevia.android.core.data.source.shoutcast.ShoutcastGenresCacheDataSource
import com.obvevia.android.core.data.source.shoutcast.ShoutcastGenresRemoteDataSource
import com.obvevia.android.core.presentation.common.CoroutineDispatcherProvider
import com.obvevia.android.core.to.SCGenreTO

import kotlinx.coroutines.withContext

class ShoutcastGenresRepositoryImpl(
    private val cacheDataSource: ShoutcastGenresCacheDataSource,
    private val remoteDataSource: ShoutcastGenresRemoteDataSource,
    private val dispatcherProvider: CoroutineDispatcherProvider,
) : ShoutcastGenresRepository {
    override fun getCachedPrimaryGenres(): List<SCGenreTO> = cacheDataSource.getPrimaryGenres().orEmpty()

    override suspend fun loadPrimaryGenres(): List<SCGenreTO> {
        val cachedGenres = cacheDataSource.getPrimaryGenres().orEmpty()
        // An empty cached list counts as a miss, so an empty cache triggers a remote fetch on
        // every call.
        if (cachedGenres.isNotEmpty()) {
            return cachedGenres
        }
        val remoteGenres =
            withContext(dispatcherProvider.io) {
                remoteDataSource.getPrimaryGenres()
            }
        // The save runs back on the caller's dispatcher and is unconditional, so an empty remote
        // list is saved as well.
        cacheDataSource.savePrimaryGenres(remoteGenres)
        return remoteGenres
    }
}
