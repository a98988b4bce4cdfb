/*
 * Declares how the stored alarm is loaded, saved and cleared.
 */
package com.obvevia.android.core.repository.persistence

import com.obvevia.android.core.to.AlarmTO

interface AlarmRepository {
    fun loadAlarm(): AlarmTO
    fun saveAlarm(alarm: AlarmTO)
    fun clearAlarm(): Boolean
}
