/*
 * Adapts one DBAdapter to the favorites, settings, global and alarm data-source interfaces, so
 * callers can depend on one narrow interface while every call forwards unchanged to the same
 * shared adapter.
 */
package com.obvevia.android.core.data.source.sqlite

import com.obvevia.android.core.db.DBAdapter
import com.obvevia.android.core.to.AlarmTO
import com.obvevia.android.core.to.FavoritesTO
import com.obvevia.android.core.to.GlobalTO
import com.obvevia.android.core.to.SettingsTO

/**
 * Wraps the legacy DBAdapter object and exposes it through the SQLite data-source interfaces.
 */
class DbAdapterLegacySqliteDataSource(private val dbAdapter: DBAdapter) :
    FavoritesSqliteDataSource,
    SettingsSqliteDataSource,
    GlobalSqliteDataSource,
    AlarmSqliteDataSource {

    override fun getFavorites(): FavoritesTO? = dbAdapter.getFavorites()

    override fun setFavorites(favorites: FavoritesTO) {
        dbAdapter.setFavorites(favorites)
    }

    override fun getSettings(): SettingsTO? = dbAdapter.getSettings()

    override fun setSettings(settings: SettingsTO) {
        dbAdapter.setSettings(settings)
    }

    /**
     * How defaultMaxFavorites is used is decided by DBAdapter; this layer adds no fallback of its
     * own.
     */
    override fun getGlobal(defaultMaxFavorites: Int): GlobalTO? = dbAdapter.getGlobal(defaultMaxFavorites)

    override fun setGlobal(global: GlobalTO) {
        dbAdapter.setGlobal(global)
    }

    override fun getAlarm(): AlarmTO? = dbAdapter.getAlarm()

    override fun setAlarm(alarm: AlarmTO) {
        dbAdapter.setAlarm(alarm)
    }

    /**
     * DBAdapter's Boolean result is passed through unchanged; nothing here checks it.
     */
    override fun removeAlarm(): Boolean = dbAdapter.removeAlarm()
}
