/*
 * Builds persistence repositories for callers that hold an RBApplication. Each repository wraps a
 * DbAdapterLegacySqliteDataSource built around that application's dbAdapter. Every factory call
 * constructs a new data source and a new repository, so repeated calls return distinct instances.
 * @JvmStatic lets Java code call each factory as a static method.
 */
package com.obvevia.android.core.repository.persistence

import com.obvevia.android.core.data.source.sqlite.DbAdapterLegacySqliteDataSource
import com.obvevia.android.core.util.RBApplication

/**
 * Builds repositories backed by the application's legacy DbAdapter.
 */
object LegacySqliteRepositoryBridge {
    /**
     * The same data source type is passed to all four repository implementations, so it must
     * satisfy each of their data source parameter types.
     */
    private fun dataSource(application: RBApplication) = DbAdapterLegacySqliteDataSource(application.dbAdapter)

    @JvmStatic
    fun favoritesRepository(application: RBApplication): FavoritesRepository =
        FavoritesRepositoryImpl(dataSource(application))

    @JvmStatic
    fun settingsRepository(application: RBApplication): SettingsRepository =
        SettingsRepositoryImpl(dataSource(application))

    @JvmStatic
    fun globalRepository(application: RBApplication): GlobalRepository =
        GlobalRepositoryImpl(dataSource(application))

    @JvmStatic
    fun alarmRepository(application: RBApplication): AlarmRepository = AlarmRepositoryImpl(dataSource(application))
}
