/*
 * Picks the legacy or the proxy genre source on each call by reading the migrated-call switch
 * every time, so a toggle affects the next request without rebuilding this object. Both sources
 * and the switch can be replaced through the constructor.
 */
package com.obvevia.android.core.data.source.shoutcast

import com.obvevia.android.core.to.SCGenreTO
import com.obvevia.android.core.util.ShoutcastMigratedCallSwitch
import com.obvevia.android.core.util.ShoutcastTransitionConfig

import java.util.ArrayList

internal class SwitchableShoutcastGenresRemoteDataSource(
    private val legacyDataSource: ShoutcastGenresRemoteDataSource = ScApiShoutcastGenresRemoteDataSource(),
    private val proxyDataSource: ShoutcastGenresRemoteDataSource = RbProxyShoutcastGenresRemoteDataSource(),
    private val migratedCallSwitch: ShoutcastMigratedCallSwitch =
        ShoutcastTransitionConfig.migratedCallSwitch(),
) : ShoutcastGenresRemoteDataSource {
    /**
     * Exceptions from whichever source is picked pass through unchanged, and there is no fallback
     * to the other source.
     */
    override fun getPrimaryGenres(): ArrayList<SCGenreTO> =
        if (migratedCallSwitch.useObveViaProxyForMigratedCalls()) {
            proxyDataSource.getPrimaryGenres()
        } else {
            legacyDataSource.getPrimaryGenres()
        }
}
