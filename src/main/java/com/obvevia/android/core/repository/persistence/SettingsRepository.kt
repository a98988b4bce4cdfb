/*
 * Declares how the settings record is loaded and saved.
 */
package com.obvevia.android.core.repository.persistence

import com.obvevia.android.core.to.SettingsTO

interface SettingsRepository {
    fun loadSettings(): SettingsTO
    fun saveSettings(settings: SettingsTO)
}
