/*
 * Declares reading a favorites record, which may be null, and writing one.
 */
package com.obvevia.android.core.data.source.sqlite

import com.obvevia.android.core.to.FavoritesTO

interface FavoritesSqliteDataSource {
    fun getFavorites(): FavoritesTO?
    fun setFavorites(favorites: FavoritesTO)
}
