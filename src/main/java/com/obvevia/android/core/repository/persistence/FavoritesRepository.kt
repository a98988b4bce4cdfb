/*
 * Declares how the favorites record is loaded and saved.
 */
package com.obvevia.android.core.repository.persistence

import com.obvevia.android.core.to.FavoritesTO

interface FavoritesRepository {
    fun loadFavorites(): FavoritesTO
    fun saveFavorites(favorites: FavoritesTO)
}
