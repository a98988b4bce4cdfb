/*
 * Implements the global repository on top of a SQLite data source, supplying a default record when
 * none is stored.
 */
package com.obvevia.android.core.repository.persistence

import com.obvevia.android.core.data.source.sqlite.GlobalSqliteDataSource
import com.obvevia.android.core.to.GlobalTO

class GlobalRepositoryImpl(
    private val dataSource: GlobalSqliteDataSource,
) : GlobalRepository {
    /**
     * defaultMaxFavorites goes both to the data source read and to the fallback GlobalTO, so a
     * missing record still carries the caller's limit.
     */
    override fun loadGlobal(defaultMaxFavorites: Int): GlobalTO = dataSource.getGlobal(defaultMaxFavorites) ?: GlobalTO(defaultMaxFavorites)

    override fun saveGlobal(global: GlobalTO) {
        dataSource.setGlobal(global)
    }
}
