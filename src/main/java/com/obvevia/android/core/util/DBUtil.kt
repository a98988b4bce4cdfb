/*
 * Stores favorites, settings and global data through the legacy SQLite repositories, and stores
 * the last played station and an ID string as CacheUtil objects under fixed names. The load
 * methods catch Throwable and the save methods catch only Exception, so an Error thrown while
 * saving still reaches the caller.
 */
package com.obvevia.android.core.util

import com.obvevia.android.core.repository.persistence.LegacySqliteRepositoryBridge
import com.obvevia.android.core.to.FavoritesTO
import com.obvevia.android.core.to.GlobalTO
import com.obvevia.android.core.to.SettingsTO
import com.obvevia.android.core.to.StationTO

/**
 * Thin helpers over the legacy SQLite repositories; failures are logged and defaults returned.
 */
class DBUtil {
    companion object {
        @JvmStatic
        fun loadFavorites(app: RBApplication): FavoritesTO =
            try {
                LegacySqliteRepositoryBridge.favoritesRepository(app).loadFavorites()
            } catch (e: Throwable) {
                Logger.e(android.util.Log.getStackTraceString(e))
                // An empty list is returned on failure, so the caller cannot tell a failed load
                // from having no favorites.
                FavoritesTO()
            }

        @JvmStatic
        fun saveFavorites(app: RBApplication, favorites: FavoritesTO) {
            try {
                LegacySqliteRepositoryBridge.favoritesRepository(app).saveFavorites(favorites)
            } catch (e: Exception) {
                Logger.e("set favs : " + android.util.Log.getStackTraceString(e))
            }
        }

        /**
         * The as? cast turns a null result or an object of another type into a new StationTO
         * rather than a ClassCastException.
         */
        @JvmStatic
        fun loadLastPlayedStation(app: RBApplication): StationTO =
            CacheUtil.retrieveCachedObject(app, LAST_STATION_FILE) as? StationTO ?: StationTO()

        @JvmStatic
        fun loadSettings(app: RBApplication): SettingsTO =
            try {
                LegacySqliteRepositoryBridge.settingsRepository(app).loadSettings()
            } catch (e: Throwable) {
                Logger.e(android.util.Log.getStackTraceString(e))
                SettingsTO()
            }

        @JvmStatic
        fun saveSettings(app: RBApplication, settings: SettingsTO) {
            try {
                LegacySqliteRepositoryBridge.settingsRepository(app).saveSettings(settings)
            } catch (e: Exception) {
                Logger.e("savesettings: " + android.util.Log.getStackTraceString(e))
            }
        }

        /**
         * Yields an empty string whenever the cached object is not a String.
         */
        @JvmStatic
        fun loadRBID(app: RBApplication): String = CacheUtil.retrieveCachedObject(app, RBID_FILE) as? String ?: ""

        @JvmStatic
        fun saveGlobal(app: RBApplication, global: GlobalTO) {
            try {
                LegacySqliteRepositoryBridge.globalRepository(app).saveGlobal(global)
            } catch (e: Exception) {
                // Unlike the other failure paths, this one logs at debug level.
                Logger.d("saveGLobal :" + android.util.Log.getStackTraceString(e))
            }
        }

        @JvmStatic
        fun loadGlobal(app: RBApplication): GlobalTO {
            // The limit is read outside the try, so the fallback gets the same maximum as a real
            // load. For example, a limit of 10 yields GlobalTO(10) if the repository throws. An
            // exception from the version controller itself is not caught.
            val maxFav = app.versionController.maxAllowedFavorites
            return try {
                LegacySqliteRepositoryBridge.globalRepository(app).loadGlobal(maxFav)
            } catch (e: Throwable) {
                Logger.e(android.util.Log.getStackTraceString(e))
                GlobalTO(maxFav)
            }
        }

        @JvmStatic
        fun saveLastPlayedStation(app: RBApplication, lastStation: StationTO) {
            // Neither cache save has a try/catch, so any exception thrown by
            // CacheUtil.saveObjectToCache propagates.
            CacheUtil.saveObjectToCache(app, lastStation, LAST_STATION_FILE)
        }

        @JvmStatic
        fun saveRBID(app: RBApplication, id: String) {
            CacheUtil.saveObjectToCache(app, id, RBID_FILE)
        }

        /**
         * Each load shares its name with the matching save, so both must change together or saved
         * values will no longer be found.
         */
        private const val LAST_STATION_FILE = "last_station"
        private const val RBID_FILE = "rbid"
    }
}
