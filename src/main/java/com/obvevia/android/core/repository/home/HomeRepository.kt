/*
 * Contract for reading and changing favorites, the last played station and player state;
 * HomeRepositoryImpl backs it with RBApplication.
 */
package com.obvevia.android.core.repository.home

import com.obvevia.android.core.to.FavoritesTO
import com.obvevia.android.core.to.StationTO

interface HomeRepository {
    fun getFavorites(): FavoritesTO
    fun getLastStation(): StationTO
    fun setLastStation(station: StationTO)
    fun addStationToFavorites(station: StationTO): HomeAddFavoriteResult
    fun removeStationFromFavorites(station: StationTO): Boolean
    fun isPlayerPlaying(): Boolean
}
