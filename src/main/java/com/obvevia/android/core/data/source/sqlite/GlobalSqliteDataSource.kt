/*
 * Declares global-record access; getGlobal takes defaultMaxFavorites from its caller and may
 * return null.
 */
package com.obvevia.android.core.data.source.sqlite

import com.obvevia.android.core.to.GlobalTO

interface GlobalSqliteDataSource {
    fun getGlobal(defaultMaxFavorites: Int): GlobalTO?
    fun setGlobal(global: GlobalTO)
}
