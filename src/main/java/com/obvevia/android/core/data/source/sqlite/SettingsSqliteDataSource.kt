/*
 * Declares reading settings, which may be null, and writing a settings object.
 */
package com.obvevia.android.core.data.source.sqlite

import com.obvevia.android.core.to.SettingsTO

interface SettingsSqliteDataSource {
    fun getSettings(): SettingsTO?
    fun setSettings(settings: SettingsTO)
}
