/*
 * Drives the wake-up alarm end to end under Robolectric. Each test builds the editor or ringing
 * activity and clicks real views. It then reads the shadowed AlarmManager and NotificationManager
 * and the stored alarm to see what the app did. The main looper is paused, so every click or
 * broadcast is followed by idle() or Host.run before anything is asserted. Firing is simulated by
 * handing a due time to Host.fireDueAlarms, not by waiting on the clock. Host.setUp and
 * Host.tearDown bracket every test.
 */
package com.obvevia.android.core

import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import android.media.AudioManager
import android.media.SoundPool
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TimePicker
import com.obvevia.android.core.activity.CheckWakeUpAlarmStatusActivity
import com.obvevia.android.core.activity.EditWakeUpAlarmActivity
import com.obvevia.android.core.activity.HomeActivity
import com.obvevia.android.core.activity.StartWakeUpAlarmActivity
import com.obvevia.android.core.receiver.WakeUpAlarmReceiver
import com.obvevia.android.core.repository.persistence.LegacySqliteRepositoryBridge
import com.obvevia.android.core.service.AlarmForegroundService
import com.obvevia.android.core.service.EcoPlayerService
import com.obvevia.android.core.to.AlarmTO
import com.obvevia.android.core.to.FavoritesTO
import com.obvevia.android.core.to.StationTO
import com.obvevia.android.core.util.RBApplication
import com.obvevia.android.core.util.SystemUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Calendar

/** Issue 9: the wake-up alarm, from the editor through firing, the ringing screen, snooze and reboot. */
@RunWith(RobolectricTestRunner::class)
class AlarmTest {
    /**
     * These are getters, not stored values. Each use reads the current application and shadowed
     * managers, and builds a new station after Host.setUp; that station's stream URL is what the
     * later assertions compare against.
     */
    private val app get() = Host.app as RBApplication
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val notes get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    private val station get() = StationTO().apply { name = "Test Station"; streamingUrl = Host.servers.stream.streamUrl("test") }

    @Before fun setUp() = Host.setUp()
    @After fun tearDown() = Host.tearDown()

    /**
     * Reads the alarm persisted through the legacy SQLite bridge; the tests treat an empty url as
     * no alarm stored.
     */
    private fun stored() = LegacySqliteRepositoryBridge.alarmRepository(app).loadAlarm()
    /**
     * Advances the paused main looper by s seconds, running every task due in that span; the
     * default 0 runs only what is already due.
     */
    private fun idle(s: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s))
    /**
     * Drains the looper after the click, so toasts, dialogs and alarms it causes are visible to
     * the next assertion; the !! fails the test at once if the view is missing.
     */
    private fun click(a: Activity, id: Int) = a.findViewById<View>(id)!!.performClick().also { idle() }
    /**
     * Both conditions are needed: a matching URL alone does not show that playback has started.
     */
    private fun playing(url: String?) = EcoPlayerService.currentStationStream?.url == url &&
        EcoPlayerService.currentActionState == EcoPlayerService.ACTION_PLAYER_IS_PLAYING

    /** Opens the editor with the stand-in's station as the only favourite and the picker at now + minutes. */
    private fun editorAt(minutes: Int, favourites: Boolean = true): Pair<EditWakeUpAlarmActivity, Calendar> {
        // Replacing the favourites with an empty FavoritesTO first means the editor sees either no
        // favourite or exactly this one station.
        app.setFavorites(FavoritesTO())
        if (favourites) app.addStationToFavorites(station)
        // Seconds and milliseconds are zeroed because the picker holds only hour and minute; e.g.
        // at 10:41:37 with minutes = 2 the expected trigger is 10:43:00.000.
        val at = Calendar.getInstance().apply { add(Calendar.MINUTE, minutes); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        val editor = Robolectric.buildActivity(EditWakeUpAlarmActivity::class.java).setup().get()
        pick(editor, at)
        return editor to at
    }

    /**
     * Only hour and minute are copied; which day the alarm falls on is left to the editor.
     */
    private fun pick(editor: Activity, at: Calendar) =
        editor.findViewById<TimePicker>(R.id.time_picker)!!.apply { hour = at.get(Calendar.HOUR_OF_DAY); minute = at.get(Calendar.MINUTE) }

    /**
     * The default intent carries no extras; the first test instead passes the intent taken from
     * the foreground notification, checking the screen the alarm itself opens.
     */
    private fun ringingScreen(intent: Intent = Intent(app, StartWakeUpAlarmActivity::class.java)) =
        Robolectric.buildActivity(StartWakeUpAlarmActivity::class.java, intent).setup()

    @Test
    fun alarmSetInTheEditorFiresPlaysTheStationShowsTheRingingScreenAndStopStopsIt() {
        val (editor, at) = editorAt(2)
        click(editor, R.id.set_alarm_button)
        // Takes the earliest pending alarm; the !! fails the test if the click scheduled nothing.
        val alarm = alarms.peekNextScheduledAlarm()!!
        assertEquals(at.timeInMillis / 1000, alarm.triggerAtMs / 1000) // on the minute, to the second
        // The alarm's PendingIntent must target the receiver, since that is what
        // Host.fireDueAlarms delivers to.
        assertEquals(WakeUpAlarmReceiver::class.java.name, shadowOf(alarm.operation).savedIntent.component!!.className)
        assertEquals(station.streamingUrl, stored().url)
        // Notification 8 exists while an alarm is set; its content intent, the last saved one,
        // must reopen the editor.
        val edit = shadowOf(notes.getNotification(8).contentIntent).savedIntents.last()
        assertEquals(EditWakeUpAlarmActivity::class.java.name, edit.component!!.className)

        // Delivering alarms due at exactly the trigger time starts the chain of receiver,
        // AlarmForegroundService and player; each later wait gives one step its own time budget.
        Host.fireDueAlarms(alarm.triggerAtMs)
        assertTrue(Host.run(2000) { Host.service(AlarmForegroundService::class.java) != null })
        val service = shadowOf(Host.service(AlarmForegroundService::class.java)!!)
        assertTrue(Host.run(8000) { playing(station.streamingUrl) })
        assertEquals(888, service.lastForegroundNotificationId)
        // After firing, the stored url is empty, notification 8 is gone and nothing stays
        // scheduled, so the alarm does not ring again.
        assertEquals("", stored().url)
        assertNull(notes.getNotification(8))
        assertTrue(alarms.scheduledAlarms.isEmpty())

        // Building the screen from the notification's full-screen intent checks that the
        // foreground notification points at the ringing activity.
        val ringing = ringingScreen(shadowOf(service.lastForegroundNotification.fullScreenIntent).savedIntent).get()
        assertTrue(Host.texts(ringing.window.decorView).contains("Test Station"))
        assertTrue(shadowOf(ringing).showWhenLocked && shadowOf(ringing).turnScreenOn)
        click(ringing, R.id.button_stop)
        assertTrue(ringing.isFinishing)
        // Stop finishes the screen at once, but the player reaches the stopped state only
        // asynchronously, hence the wait.
        assertTrue(Host.run(3000) { EcoPlayerService.currentActionState == EcoPlayerService.ACTION_PLAYER_IS_STOPPED })
    }

    @Test
    fun anAlarmWithoutAStationRingsTheAlarmClockSound() {
        // onReceive is called directly with a bare intent and no alarm saved in this test, so
        // there is no station to play.
        WakeUpAlarmReceiver().onReceive(app, Intent(app, WakeUpAlarmReceiver::class.java))
        Host.run(200)
        assertNotNull(Host.service(AlarmForegroundService::class.java))
        idle(3)
        // soundPool is a private field of SystemUtil, read by reflection so its shadow can report
        // which raw resource was played; renaming the field breaks this test at runtime.
        val pool = SystemUtil::class.java.getDeclaredField("soundPool").apply { isAccessible = true }.get(SystemUtil) as SoundPool
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.alarm_clock))
    }

    @Test
    fun editorRefusesWithoutFavouritesNotificationsOrExactAlarms() {
        // The refusals are checked in order: no favourite, then notifications off, then exact
        // alarms denied; each later step meets the earlier conditions, so only one is missing at a
        // time.
        val (bare, _) = editorAt(5, favourites = false)
        click(bare, R.id.set_alarm_button)
        assertEquals(app.getString(R.string.you_need_to_have_at_least_one_favorite), ShadowToast.getTextOfLatestToast())

        val (editor, _) = editorAt(5)
        notes.setNotificationsEnabled(false)
        click(editor, R.id.set_alarm_button)
        assertEquals("Please, enable the notifications for ObveVia", ShadowToast.getTextOfLatestToast())

        notes.setNotificationsEnabled(true)
        // With exact alarms denied, the editor both shows a toast and opens the system screen that
        // requests the permission.
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        click(editor, R.id.set_alarm_button)
        assertEquals("Please allow exact alarm permission to set wake-up alarms", ShadowToast.getTextOfLatestToast())
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(editor).nextStartedActivity.action)

        // After every refusal the toggle is unchecked and neither the AlarmManager nor storage
        // holds an alarm.
        assertFalse(editor.findViewById<android.widget.ToggleButton>(R.id.set_alarm_button)!!.isChecked)
        assertTrue(alarms.scheduledAlarms.isEmpty())
        assertEquals("", stored().url)
    }

    @Test
    fun togglingOffClearsTheAlarm() {
        val (editor, _) = editorAt(30)
        click(editor, R.id.set_alarm_button)
        assertNotNull(notes.getNotification(8))
        // A second click turns the toggle off and must undo all three effects of setting: the
        // scheduled alarm, notification 8 and the stored url.
        click(editor, R.id.set_alarm_button)
        assertTrue(alarms.scheduledAlarms.isEmpty())
        assertNull(notes.getNotification(8))
        assertEquals("", stored().url)
    }

    @Test
    fun backSavesAChangedTimeOfASetAlarm() {
        val (editor, at) = editorAt(30)
        click(editor, R.id.set_alarm_button)
        // The picker moves after the alarm was set, and Back alone must persist and reschedule it;
        // e.g. set for 10:30 and moved to 10:35, the stored minute and the trigger both become 35.
        at.add(Calendar.MINUTE, 5)
        pick(editor, at)
        editor.onBackPressedDispatcher.onBackPressed()
        assertTrue(editor.isFinishing)
        assertEquals(at.get(Calendar.MINUTE), stored().minute)
        assertEquals(at.timeInMillis / 1000, alarms.peekNextScheduledAlarm()!!.triggerAtMs / 1000)
    }

    @Test
    fun snoozeSchedulesTheLastStationTenMinutesLater() {
        app.lastStation = station // what the service leaves after clearing the stored alarm
        val ringing = ringingScreen().get()
        val now = System.currentTimeMillis()
        click(ringing, R.id.button_snooze)
        assertTrue(Host.texts(ringing.window.decorView).contains("Snoozed for 10 minutes"))
        assertFalse(ringing.isFinishing)
        idle(3)
        assertTrue(ringing.isFinishing)
        // The delay is measured from before the click. Ten minutes is 600,000 ms, and the range
        // accepts a trigger up to 60 s earlier or 1 s later.
        val next = alarms.peekNextScheduledAlarm()!!.triggerAtMs - now
        assertTrue("$next", next in 540_000..601_000)
        assertEquals(station.streamingUrl, stored().url)
        assertNotNull(notes.getNotification(8))
    }

    @Test
    fun ringingScreenRaisesTheVolumeAndRestoresItWhenItCloses() {
        // Auto-adjust with "60" means 60 % of the music stream's maximum, e.g. a maximum of 15
        // gives (15 * 0.6).toInt() = 9. Starting at 2 lets the test see both the raise and the
        // restore.
        app.settings.setAutoAdjustAlarmVolume(true)
        app.settings.alarmVolume = "60"
        val audio = app.getSystemService(AudioManager::class.java)!!
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0)
        val ringing = ringingScreen()
        assertEquals((audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.6f).toInt(), audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        click(ringing.get(), R.id.button_stop)
        // The restore is checked after the full pause, stop and destroy lifecycle, together with
        // the release of audio focus.
        ringing.pause().stop().destroy()
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        assertNotNull(shadowOf(audio).lastAbandonedAudioFocusRequest)
    }

    @Test
    fun ringingScreenOpensTheRadioOrTheEditorAndClosesWhenUnanswered() {
        val radio = ringingScreen().get()
        click(radio, R.id.button_obvevia)
        assertTrue(radio.isFinishing)
        assertEquals(HomeActivity::class.java.name, shadowOf(radio).nextStartedActivity.component!!.className)
        val edit = ringingScreen().get()
        click(edit, R.id.button_edit)
        assertEquals(EditWakeUpAlarmActivity::class.java.name, shadowOf(edit).nextStartedActivity.component!!.className)
        // Neither way out may send ACTION_STOP_PLAYER, so the station keeps playing when the user
        // moves to Home or to the editor.
        assertTrue(shadowOf(app).allStartedServices.none { it.action == EcoPlayerService.ACTION_STOP_PLAYER })

        val unanswered = ringingScreen().get()
        // Still open after 599 s and closed by 629 s, which brackets a timeout of about ten
        // minutes.
        idle(599)
        assertFalse(unanswered.isFinishing)
        idle(30) // the looper runs the view model's 1-s delays a little late
        assertTrue(unanswered.isFinishing)
    }

    @Test
    fun storedAlarmIsReArmedAfterBootAndByTheCheckScreen() {
        // Saving directly, without the editor, sets up what storage holds when the device boots.
        LegacySqliteRepositoryBridge.alarmRepository(app).saveAlarm(AlarmTO().apply {
            name = "Test Station"; url = station.streamingUrl!!; hour = 7; minute = 30
        })
        // The boot broadcast alone must schedule 07:30 and post notification 8.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        idle()
        val at = Calendar.getInstance().apply { timeInMillis = alarms.peekNextScheduledAlarm()!!.triggerAtMs }
        assertEquals(7 to 30, at.get(Calendar.HOUR_OF_DAY) to at.get(Calendar.MINUTE))
        assertNotNull(notes.getNotification(8))

        // Cancelling every pending alarm through the real manager leaves only the stored row, so
        // the check screen can only re-arm the alarm from storage.
        alarms.scheduledAlarms.forEach { app.getSystemService(AlarmManager::class.java)!!.cancel(it.operation!!) }
        val check = Robolectric.buildActivity(CheckWakeUpAlarmStatusActivity::class.java).setup().get()
        assertTrue(check.isFinishing)
        assertNotNull(alarms.peekNextScheduledAlarm())
    }
}
