/*
 * Declares reading, storing and removing one alarm; getAlarm may return null.
 */
package com.obvevia.android.core.data.source.sqlite

import com.obvevia.android.core.to.AlarmTO

interface AlarmSqliteDataSource {
    fun getAlarm(): AlarmTO?
    fun setAlarm(alarm: AlarmTO)
    fun removeAlarm(): Boolean
}
