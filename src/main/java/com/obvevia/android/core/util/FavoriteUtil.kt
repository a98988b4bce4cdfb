/*
 * Adds and removes stations in a FavoritesTO list. addStation checks the maximum from the
 * application's GlobalTO, then rejects empty stations and duplicates matched by StationUtil, and
 * only then marks and appends the station.
 */
package com.obvevia.android.core.util

import com.obvevia.android.core.R
import com.obvevia.android.core.to.FavoritesTO
import com.obvevia.android.core.to.StationTO

object FavoriteUtil {
    @JvmStatic
    @Throws(Exception::class)
    fun addStation(app: RBApplication, favorites: FavoritesTO, station: StationTO): Boolean {
        var result = true

        Logger.d("favs util : status = " + app.versionController.currentVersion.versionName + ", fav size : " + favorites.size())

        // The limit check runs first, so a full list throws even for an empty or duplicate
        // station. With maxFavorites 5 and 5 entries, the method throws.
        if (favorites.size() >= app.getGlobalTO().maxFavorites) {
            throw Exception(app.getResources().getString(R.string.can_not_add_more_favorites_license))
        } else if (StationUtil.isEmptyStation(station)) {
            return false
        } else {
            val size = favorites.size()
            for (index in 0..<size) {
                // Already a favorite: leave the list unchanged.
                if (StationUtil.areEqualStations(station, favorites.get(index))) {
                    return false
                }
            }
        }

        station.setAsFavorite(true)
        favorites.add(station)

        return result
    }

    @JvmStatic
    fun removeStation(app: RBApplication, favorites: FavoritesTO, station: StationTO): Boolean {
        // Removal uses FavoritesTO.remove matching, not StationUtil.areEqualStations.
        return favorites.remove(station)
    }
}
