/*
 * Implements the settings repository by passing each call to a SQLite settings data source. A
 * default SettingsTO stands in when none is stored.
 */
package com.obvevia.android.core.repository.persistence

import com.obvevia.android.core.data.source.sqlite.SettingsSqliteDataSource
import com.obvevia.android.core.to.SettingsTO

class SettingsRepositoryImpl(
    private val dataSource: SettingsSqliteDataSource,
) : SettingsRepository {
    /**
     * A null from getSettings becomes a newly built SettingsTO.
     */
    override fun loadSettings(): SettingsTO = dataSource.getSettings() ?: SettingsTO()

    override fun saveSettings(settings: SettingsTO) {
        dataSource.setSettings(settings)
    }
}
