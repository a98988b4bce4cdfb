/*
 * Keeps a single wake-up alarm: the station name, stream URL, hour and minute are stored through
 * the alarm repository, and the same values drive an AlarmManager alarm clock and an ongoing
 * notification. Turning the alarm on writes the record first, cancels any earlier broadcast,
 * schedules one for the next occurrence of hour:minute, then posts the notification with the
 * computed time. Turning it off clears the record, the broadcast and the notification.
 * Rescheduling after boot and snoozing both read the stored record back and go through the same
 * private scheduling helper.
 */
package com.obvevia.android.core.util

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log

import com.obvevia.android.core.R
import com.obvevia.android.core.activity.EditWakeUpAlarmActivity
import com.obvevia.android.core.inf.Constants
import com.obvevia.android.core.receiver.WakeUpAlarmReceiver
import com.obvevia.android.core.repository.persistence.LegacySqliteRepositoryBridge
import com.obvevia.android.core.to.AlarmTO
import com.obvevia.android.core.to.StationTO

import java.util.Date

class AlarmUtil {
    companion object {
        @JvmStatic
        fun isWakeUpAlarmScheduled(app: RBApplication): Boolean {
            val alarm = loadAlarm(app)
            if (alarm == null || alarm.url.isEmpty()) {
                return false
            }
            return true
        }

        @JvmStatic
        fun getAlarmTime(app: RBApplication): Date {
            // Builds today's date with the stored hour and minute while the seconds stay those of
            // the current time; if reading the record throws, the error is logged and the date
            // keeps whatever fields were already set.
            val date = Date()
            val alarm = loadAlarm(app)

            try {
                date.time = System.currentTimeMillis()
                date.minutes = alarm.minute
                date.hours = alarm.hour
            } catch (e: Exception) {
                Logger.e(Log.getStackTraceString(e))
            }

            return date
        }

        @JvmStatic
        fun reinstantiateAlarmFromDbOnBoot(app: RBApplication) {
            // AlarmManager alarms do not survive a device restart, so the stored record is used to
            // put back both the alarm clock and its notification.
            if (isWakeUpAlarmScheduled(app)) {
                val alarm = loadAlarm(app)
                val scheduledTime = scheduleAlarmService(app, alarm.hour, alarm.minute)
                Logger.d("reschedule the saved alarm again for $scheduledTime")
                showWakeUpAlarmNotification(app, scheduledTime)
            } else {
                Logger.d("no scheduled rb alarm at the moment")
            }
        }

        @JvmStatic
        fun setAlarmOn(
            app: RBApplication,
            alarmStation: StationTO,
            hour: Int,
            minute: Int,
            source: String = "unknown",
        ) {
            Logger.d("trying to set alarm for station : +${alarmStation.name}")
            Logger.d("hour : $hour, minute: $minute")

            // The record holds only the name, URL and time; null station fields are saved as empty
            // strings, and an empty URL makes isWakeUpAlarmScheduled report false.
            val alarm = AlarmTO()
            alarm.name = alarmStation.name ?: ""
            alarm.url = alarmStation.streamingUrl ?: ""
            alarm.hour = hour
            alarm.minute = minute

            Logger.d("saving alarm into db")
            saveAlarm(app, alarm)
            Logger.d("clearing the alarm service")
            // Cancelling before scheduling leaves at most one pending broadcast, since both calls
            // build the same receiver intent with the same request code.
            clearAlarmService(app)
            Logger.d("schedule the alarm service for $hour:$minute")

            val scheduledTime = scheduleAlarmService(app, hour, minute)

            AnalyticsHelper.logAlarmSet(
                source = source,
                stationName = alarmStation.name,
                stationUrl = alarmStation.streamingUrl,
                hour = hour,
                minute = minute,
                context = app,
                app = app
            )

            // The notification shows the time string returned by the scheduler, read back from the
            // computed trigger time rather than from the requested hour and minute.
            showWakeUpAlarmNotification(app, scheduledTime)
        }

        @JvmStatic
        fun setAlarmOff(app: RBApplication) {
            clearAlarm(app)
            clearAlarmService(app)
            deleteWakeUpAlarmNotification(app)
        }

        @JvmStatic
        fun getScheduledAlarmStation(app: RBApplication): StationTO {
            // Only the name and streaming URL are filled from the stored record; other station
            // fields keep their StationTO defaults.
            val station = StationTO()
            val alarm = loadAlarm(app)

            station.name = alarm.name ?: ""
            station.streamingUrl = alarm.url ?: ""

            return station
        }

        @JvmStatic
        fun snoozeAlarmInMinites(app: RBApplication, minuteInterval: Int) {
            var station = getScheduledAlarmStation(app)

            // With no stored stream, the last played station is used instead, provided it has a
            // non-empty URL.
            if (station.streamingUrl == null || station.streamingUrl!!.length < 1) {
                val last_station = app.getLastStation()
                if (last_station != null && last_station.streamingUrl != null && last_station.streamingUrl!!.length > 0) {
                    station = last_station
                }
            }

            // The current alarm, its broadcast and its notification are removed before the new
            // time is computed, so when no station with a URL is found the alarm simply stays off.
            setAlarmOff(app)
            val date: Date = Date()
            date.time = System.currentTimeMillis()

            var hours = date.hours
            // Adds the interval to the current minute with one carry into the hour: at 23:55 plus
            // 10, the minutes are 65, which becomes 5, and the hour is 24, which wraps to 0,
            // giving 00:05.
            var minutes = date.minutes + minuteInterval
            if (minutes > 59) {
                minutes -= 60
                hours = date.hours + 1
                if (hours > 23) {
                    hours = 0
                }
            }

            if (station.streamingUrl != null && station.streamingUrl!!.length > 0) {
                setAlarmOn(app, station, hours, minutes)
            }
        }


        private fun scheduleAlarmService(
            app: RBApplication,
            hour: Int,
            minute: Int
        ): String {
            // Returns the trigger time as a string for the notification; the receiver intent and
            // request code match clearAlarmService, so both refer to the same PendingIntent.
            val alarmManager = app.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val alarm_intent = Intent(app, WakeUpAlarmReceiver::class.java)
            val pendingIntent = PendingIntent.getBroadcast(
                app, Constants.ALARM_FIRE_PENDING_INTENT_REQUEST_CODE, alarm_intent,
                getPendingIntentFlags()
            )
            val editAlarmIntent = Intent(app, EditWakeUpAlarmActivity::class.java)
            val showIntent = PendingIntent.getActivity(
                app,
                Constants.ALARM_SHOW_PENDING_INTENT_REQUEST_CODE,
                editAlarmIntent,
                getPendingIntentFlags()
            )
            val start_at_milis = System.currentTimeMillis()
            // The current time truncated to whole minutes, expressed in seconds.
            val start_at_minutes = 60 * (start_at_milis / 1000 / 60)
            // seconds already elapsed in the current minute, subtracted so the alarm fires on the minute
            val difference_for_seconds = start_at_milis / 1000 - start_at_minutes
            Logger.d("seconds now = $difference_for_seconds")

            val calendar = Date()
            calendar.time = start_at_milis

            // The hour and minute offsets are taken modulo 24 and 60, borrowing one hour when the
            // minute difference is negative, so the target lies between the start of the current
            // minute and just under 24 hours ahead.
            var hours = hour - calendar.hours
            if (hours < 0) {
                hours += 24
            }

            // At 22:50:20 with a 07:15 target, 7 - 22 = -15 becomes 9 hours, and 15 - 50 = -35
            // becomes 25 minutes with the hours reduced to 8, giving 8 h 25 min ahead.
            var minutes2 = minute - calendar.minutes
            if (minutes2 < 0) {
                minutes2 += 60
                hours -= 1
                if (hours < 0) {
                    hours += 24
                }
            }

            Logger.d("hour offset = $hours, minute offset = $minutes2")

            // Subtracting the elapsed seconds lands on second zero, so 22:50:20 plus 8 h 25 min
            // minus 20 s is 07:15:00. When the target equals the current hour and minute, both
            // offsets are zero and the trigger is the start of the current minute.
            val scheduled_at_milis = 60L * 60L * 1000L * hours + 60L * 1000L * minutes2 -
                    difference_for_seconds * 1000L + start_at_milis


            Logger.d("current time milis = $start_at_milis, scheduled offset = $scheduled_at_milis")
            // setAlarmClock registers an exact, user-visible alarm, and showIntent is what the
            // system opens when the user taps that alarm, here the edit screen.
            val info = AlarmManager.AlarmClockInfo(scheduled_at_milis, showIntent)
            alarmManager.setAlarmClock(info, pendingIntent)
            Logger.d("Alarm scheduled using setAlarmClock.")

            Logger.d(
                "alarm scheduled after $hours hours, $minutes2 minutes, "
                        + " minus " + difference_for_seconds + " seconds"
            )

            val date = Date()
            date.time = scheduled_at_milis

            val minites = StringUtil.getDoubleDigitValue(date.minutes)
            val seconds = StringUtil.getDoubleDigitValue(date.seconds)

            // The hour is written as a plain number, followed by StringUtil's formatting of the
            // minutes and seconds of the scheduled time.
            val now = date.hours.toString() + ":" +
                    minites + ":" + seconds

            Logger.d("scheduled verification : $now")

            return now
        }

        private fun loadAlarm(app: RBApplication): AlarmTO {
            return LegacySqliteRepositoryBridge.alarmRepository(app).loadAlarm()
        }

        private fun saveAlarm(app: RBApplication, alarm: AlarmTO) {
            LegacySqliteRepositoryBridge.alarmRepository(app).saveAlarm(alarm)
        }

        private fun clearAlarm(app: RBApplication) {
            LegacySqliteRepositoryBridge.alarmRepository(app).clearAlarm()
        }

        private fun clearAlarmService(app: RBApplication) {
            // The cancel matches the scheduled broadcast because the intent and request code are
            // identical to those in scheduleAlarmService.
            val alarmManager = app.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val alarm_intent = Intent(app, WakeUpAlarmReceiver::class.java)
            val pendingIntent = PendingIntent.getBroadcast(
                app, Constants.ALARM_FIRE_PENDING_INTENT_REQUEST_CODE,
                alarm_intent, getPendingIntentFlags()
            )
            alarmManager.cancel(pendingIntent)
        }

        private fun deleteWakeUpAlarmNotification(app: RBApplication) {
            app.notificationManager
                .cancel(Constants.WAKE_UP_ALARM_NOTIFICATION)
        }

        private fun showWakeUpAlarmNotification(app: RBApplication, scheduledTime: String) {
            val intent = Intent(app, EditWakeUpAlarmActivity::class.java)
            // Tapping the notification opens the edit screen with this action.
            intent.setAction("com.obvevia.android.action.EDIT_ALARM")
            val sb = StringBuilder()
            sb.append(app.getText(R.string.alarm_is_on).toString())
            sb.append(" -> ").append(scheduledTime)

            app.showNotification(
                Constants.WAKE_UP_ALARM_NOTIFICATION,
                R.drawable.wake_alarm_schedule_mono_notification,
                System.currentTimeMillis(),
                intent,
                sb.toString(),
                app.getText(R.string.click_to_edit_alarm)
            )
        }

        private fun getPendingIntentFlags(): Int {
            // FLAG_IMMUTABLE states the required mutability when targeting Android 12 or later,
            // and FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent while replacing
            // its extras.
            return PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        }
    }
}
