/*
 * Declares access to primary genres, either from the cache alone or loaded with a remote fallback.
 */
package com.obvevia.android.core.repository.shoutcast

import com.obvevia.android.core.to.SCGenreTO

interface ShoutcastGenresRepository {
    fun getCachedPrimaryGenres(): List<SCGenreTO>
    suspend fun loadPrimaryGenres(): List<SCGenreTO>
}
