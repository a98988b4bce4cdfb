/*
 * Implements the alarm repository by passing each call straight to a SQLite alarm data source. A
 * default AlarmTO stands in when nothing is stored.
 */
package com.obvevia.android.core.repository.persistence

import com.obvevia.android.core.data.source.sqlite.AlarmSqliteDataSource
import com.obvevia.android.core.to.AlarmTO

class AlarmRepositoryImpl(
    private val dataSource: AlarmSqliteDataSource,
) : AlarmRepository {
    /**
     * A null from getAlarm becomes a newly built AlarmTO, so callers never receive null.
     */
    override fun loadAlarm(): AlarmTO = dataSource.getAlarm() ?: AlarmTO()

    override fun saveAlarm(alarm: AlarmTO) {
        dataSource.setAlarm(alarm)
    }

    override fun clearAlarm(): Boolean = dataSource.removeAlarm()
}
