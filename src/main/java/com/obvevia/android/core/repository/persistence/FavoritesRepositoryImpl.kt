/*
 * Implements the favorites repository by passing each call to a SQLite favorites data source. A
 * default record stands in when none is stored.
 */
package com.obvevia.android.core.repository.persistence

import com.obvevia.android.core.data.source.sqlite.FavoritesSqliteDataSource
import com.obvevia.android.core.to.FavoritesTO

class FavoritesRepositoryImpl(
    private val dataSource: FavoritesSqliteDataSource,
) : FavoritesRepository {
    /**
     * A null from getFavorites becomes an empty-constructed FavoritesTO.
     */
    override fun loadFavorites(): FavoritesTO = dataSource.getFavorites() ?: FavoritesTO()

    override fun saveFavorites(favorites: FavoritesTO) {
        dataSource.setFavorites(favorites)
    }
}
