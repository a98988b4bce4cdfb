/*
 * Contract for saving the primary genre list and reading it back, where the read side may return
 * null.
 */
package com.obvevia.android.core.data.source.shoutcast

import com.obvevia.android.core.to.SCGenreTO

import java.util.ArrayList

interface ShoutcastGenresCacheDataSource {
    fun getPrimaryGenres(): ArrayList<SCGenreTO>?

    fun savePrimaryGenres(genres: ArrayList<SCGenreTO>)
}
