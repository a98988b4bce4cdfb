/*
 * Implements HomeRepository on top of RBApplication's favorites and last-station properties. After
 * each successful add or remove, it saves the favorites through FavoritesRepository. Adds and
 * removes go through FavoriteUtil, keep the last station's favorite flag in step when it is the
 * same station, and log an analytics event. Reads simply return the application's current values.
 */
package com.obvevia.android.core.repository.home

import com.obvevia.android.core.R
import com.obvevia.android.core.repository.persistence.FavoritesRepository
import com.obvevia.android.core.to.FavoritesTO
import com.obvevia.android.core.to.StationTO
import com.obvevia.android.core.util.AnalyticsHelper
import com.obvevia.android.core.util.FavoriteUtil
import com.obvevia.android.core.util.RBApplication
import com.obvevia.android.core.util.StationUtil

class HomeRepositoryImpl(
    private val app: RBApplication,
    private val favoritesRepository: FavoritesRepository
) : HomeRepository {

    override fun getFavorites(): FavoritesTO {
        return app.favoritesProperty
    }

    override fun getLastStation(): StationTO {
        return app.lastStationProperty
    }

    override fun setLastStation(station: StationTO) {
        app.setLastStation(station)
    }

    /**
     * Maps the add attempt to a result. A false return gives ALREADY_ADDED. An exception whose
     * message matches the license string, ignoring case, gives LICENSE_LIMIT, and any other
     * exception gives GENERIC_LIMIT_OR_ERROR. Nothing is saved or logged unless the add succeeds.
     */
    override fun addStationToFavorites(station: StationTO): HomeAddFavoriteResult {
        return try {
            val stationAdded = FavoriteUtil.addStation(app, app.favoritesProperty, station)
            if (stationAdded) {
                favoritesRepository.saveFavorites(app.favoritesProperty)
                AnalyticsHelper.logFavoriteMutation(
                    app,
                    app,
                    "favorite_add_success",
                    station.name,
                    station.streamingUrl,
                    "home_add_favorite"
                )
                HomeAddFavoriteResult.ADDED
            } else {
                // Marks the matching last station as favorite again and stores it, so its flag
                // agrees with the list.
                if (StationUtil.areEqualStations(app.lastStationProperty, station)) {
                    app.lastStationProperty.setAsFavorite(true)
                    app.setLastStation(app.lastStationProperty)
                }
                HomeAddFavoriteResult.ALREADY_ADDED
            }
        } catch (e: Exception) {
            val licenseError = app.getString(R.string.can_not_add_more_favorites_license)
            if (e.message.equals(licenseError, ignoreCase = true)) {
                HomeAddFavoriteResult.LICENSE_LIMIT
            } else {
                HomeAddFavoriteResult.GENERIC_LIMIT_OR_ERROR
            }
        }
    }

    /**
     * Returns false and leaves storage untouched when FavoriteUtil removes nothing. On success, it
     * clears the last station's favorite flag if that station is the one removed, and does this
     * before saving.
     */
    override fun removeStationFromFavorites(station: StationTO): Boolean {
        val removalResult = FavoriteUtil.removeStation(app, app.favoritesProperty, station)
        if (removalResult) {
            if (StationUtil.areEqualStations(station, app.lastStationProperty)) {
                app.lastStationProperty.setAsFavorite(false)
                app.setLastStation(app.lastStationProperty)
            }
            favoritesRepository.saveFavorites(app.favoritesProperty)
            AnalyticsHelper.logFavoriteMutation(
                app,
                app,
                "favorite_delete_success",
                station.name,
                station.streamingUrl,
                "home_delete_favorite"
            )
            return true
        }
        return false
    }

    override fun isPlayerPlaying(): Boolean {
        return app.isPlayerPlaying
    }
}
