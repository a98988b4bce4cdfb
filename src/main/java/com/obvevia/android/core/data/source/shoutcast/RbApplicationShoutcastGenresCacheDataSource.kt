/*
 * Keeps the primary Shoutcast genre list in a field of the RBApplication instance, so the cached
 * list lasts as long as that object.
 */
package com.obvevia.android.core.data.source.shoutcast

import com.obvevia.android.core.to.SCGenreTO
import com.obvevia.android.core.util.RBApplication

class RbApplicationShoutcastGenresCacheDataSource(
    private val application: RBApplication
) : ShoutcastGenresCacheDataSource {
    override fun getPrimaryGenres(): ArrayList<SCGenreTO>? = application.sCGenres

    override fun savePrimaryGenres(genres: ArrayList<SCGenreTO>) {
        application.sCGenres = genres
    }
}
