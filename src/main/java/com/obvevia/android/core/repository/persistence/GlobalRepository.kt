/*
 * Declares how the global record is loaded with a fallback limit and saved.
 */
package com.obvevia.android.core.repository.persistence

import com.obvevia.android.core.to.GlobalTO

interface GlobalRepository {
    fun loadGlobal(defaultMaxFavorites: Int): GlobalTO
    fun saveGlobal(global: GlobalTO)
}
