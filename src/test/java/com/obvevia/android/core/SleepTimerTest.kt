/*
 * Drives the sleep timer screen and the timer behind it under Robolectric. screenWith sets the
 * seek bar to a minute count, presses the toggle and runs the main looper. The tests then read the
 * timer state through TimerUtil and the notification under id 7 through Robolectric's
 * NotificationManager shadow. The last test starts playback first, then lets a short timer run out
 * and expects the player service to stop.
 */
package com.obvevia.android.core

import android.app.NotificationManager
import android.os.Looper
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import android.widget.ToggleButton
import com.obvevia.android.core.activity.SleepTimerActivity
import com.obvevia.android.core.service.EcoPlayerService
import com.obvevia.android.core.to.StationTO
import com.obvevia.android.core.util.RBApplication
import com.obvevia.android.core.util.TimerUtil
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
import org.robolectric.shadows.ShadowToast

/** Issue 9: the sleep timer screen and the timer that stops the player. */
@RunWith(RobolectricTestRunner::class)
class SleepTimerTest {
    private val app get() = Host.app as RBApplication
    private val notes get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    @Before fun setUp() = Host.setUp()
    @After fun tearDown() {
        // TimerUtil is called without an instance, so a timer left on would carry into the next
        // test.
        if (TimerUtil.isSleepTimerOn()) TimerUtil.stopSleepTimer()
        Host.tearDown()
    }

    private fun screenWith(minutes: Int): SleepTimerActivity {
        val screen = Robolectric.buildActivity(SleepTimerActivity::class.java).setup().get()
        screen.findViewById<SeekBar>(R.id.time_bar)!!.progress = minutes
        screen.findViewById<View>(R.id.sleep_timer_button)!!.performClick()
        // Idling the main looper runs the work the click posted, so the checks that follow see its
        // result.
        shadowOf(Looper.getMainLooper()).idle()
        return screen
    }

    @Test
    fun toggleOnShowsTheNotificationAndRemainingTimeAndOffCancels() {
        val screen = screenWith(15)
        assertTrue(TimerUtil.isSleepTimerOn())
        // The notification's tap intent must reopen this screen.
        val open = shadowOf(notes.getNotification(7).contentIntent).savedIntents.last()
        assertEquals(SleepTimerActivity::class.java.name, open.component!!.className)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.layout_remaining_time)!!.visibility)
        // Just after a 15-minute start, the screen shows 14, not 15.
        assertEquals("14", screen.findViewById<TextView>(R.id.remaining_minutes)!!.text.toString())

        screen.findViewById<View>(R.id.sleep_timer_button)!!.performClick()
        assertFalse(TimerUtil.isSleepTimerOn())
        assertNull(notes.getNotification(7))
    }

    @Test
    fun zeroMinutesIsRefused() {
        val screen = screenWith(0)
        assertEquals(app.getString(R.string.select_right_time), ShadowToast.getTextOfLatestToast())
        assertFalse(screen.findViewById<ToggleButton>(R.id.sleep_timer_button)!!.isChecked)
        assertFalse(TimerUtil.isSleepTimerOn())
    }

    @Test
    fun runningOutStopsThePlayer() {
        val url = Host.servers.stream.streamUrl("test")
        app.startPlayer(StationTO().apply { name = "Test Station"; streamingUrl = url })
        assertTrue(Host.run(8000) {
            EcoPlayerService.currentStationStream?.url == url &&
                EcoPlayerService.currentActionState == EcoPlayerService.ACTION_PLAYER_IS_PLAYING
        })
        // The timer starts only once playback is confirmed, so the stop comes from the timer. The
        // service must then be gone within the 3000 given to Host.run.
        TimerUtil.startSleepTimer(app, 300)
        assertNotNull(notes.getNotification(7))
        assertTrue(Host.run(3000) { Host.service(EcoPlayerService::class.java) == null })
        assertEquals(EcoPlayerService.ACTION_PLAYER_IS_STOPPED, EcoPlayerService.currentActionState)
        assertFalse(TimerUtil.isSleepTimerOn())
        // Running out must clear the timer state and its notification, as the manual toggle-off
        // does.
        assertNull(notes.getNotification(7))
    }
}
