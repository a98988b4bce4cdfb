/*
 * Implements ShoutcastGenresRemoteDataSource by returning SCAPIUtil.getPrimaryGenres directly,
 * with no proxy, headers or parsing of its own.
 */
package com.obvevia.android.core.data.source.shoutcast

import com.obvevia.android.core.to.SCGenreTO
import com.obvevia.android.core.util.SCAPIUtil

import java.util.ArrayList

class ScApiShoutcastGenresRemoteDataSource : ShoutcastGenresRemoteDataSource {
    override fun getPrimaryGenres(): ArrayList<SCGenreTO> {
        return SCAPIUtil.getPrimaryGenres()
    }
}
