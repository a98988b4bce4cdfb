/*
 * Contract for fetching the primary genre list, where any Exception may be thrown to the caller.
 */
package com.obvevia.android.core.data.source.shoutcast

import com.obvevia.android.core.to.SCGenreTO

import java.util.ArrayList

interface ShoutcastGenresRemoteDataSource {
    @Throws(Exception::class)
    fun getPrimaryGenres(): ArrayList<SCGenreTO>
}
