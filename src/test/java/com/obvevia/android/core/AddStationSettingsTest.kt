/*
 * Drives the Add station and Settings screens under Robolectric as a user would. Each screen is
 * opened from Home's menu, its fields are filled and its buttons clicked. Results are read back
 * from dialogs, toasts, field errors, the player service state and the stored settings. The
 * station tests cover a stream URL, a .pls URL, blank fields and a URL with no station behind it.
 * The settings tests check that choices survive leaving, reopening and an app restart, and that a
 * fresh install can leave the screen at once.
 */
package com.obvevia.android.core

import android.os.SystemClock
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.ToggleButton
import com.obvevia.android.core.activity.AddStationActivity
import com.obvevia.android.core.activity.HomeActivity
import com.obvevia.android.core.activity.SettingsActivity
import com.obvevia.android.core.service.EcoPlayerService
import com.obvevia.android.core.util.RBApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Issue 8: Add station (by URL, by .pls, field errors, failed start) and Settings (save, reopen, restart). */
@RunWith(RobolectricTestRunner::class)
class AddStationSettingsTest {
    @Before fun setUp() = Host.setUp()
    @After fun tearDown() = Host.tearDown()

    /**
     * Cast so the tests can reach lastStation, settings, dbAdapter and versionController.
     */
    private val app get() = Host.app as RBApplication
    private val stream get() = Host.servers.stream

    /** Opens a screen from Home's menu, as the user does. */
    private fun <T : android.app.Activity> fromMenu(itemId: Int, cls: Class<T>): ActivityController<T> {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        shadowOf(home).clickMenuItem(itemId)
        // The screen comes from what Home's menu item started, so the test goes through the same
        // menu path as the user.
        return Host.launchNext(home, cls)
    }

    /**
     * Only fills both fields and presses Go; each caller does its own waiting for what follows.
     */
    private fun submit(name: String, url: String): AddStationActivity {
        val screen = fromMenu(R.id.menu_add_station, AddStationActivity::class.java).get()
        screen.requireViewById<EditText>(R.id.enter_station_name).setText(name)
        screen.requireViewById<EditText>(R.id.enter_station_url).setText(url)
        screen.requireViewById<Button>(R.id.button_go).performClick()
        return screen
    }

    /** Tuning dialog, the player started 3 s later on the stream, then the "playing" toast. */
    private fun assertPlays(screen: AddStationActivity, streamUrl: String) {
        val tuning = screen.getString(R.string.tuning)
        // Holds only once an open dialog shows the tuning text within the 5000 ms given to
        // Host.run. No dialog, or a dialog without that text, keeps the condition false.
        assertTrue(Host.run(5000) { Host.openDialog()?.let { Host.texts(it.window!!.decorView).contains(tuning) } == true })
        // Taken as soon as the tuning dialog is seen, so the check below measures the delay from
        // there to the playing toast.
        val tuningAt = SystemClock.uptimeMillis()
        assertEquals(streamUrl, app.lastStation.streamingUrl)
        val playing = screen.getString(R.string.playing)
        assertTrue(Host.describe(screen), Host.run(15000) { ShadowToast.showedToast(playing) })
        // A gap of 3000 ms or more shows that the player start waited out its delay after tuning.
        assertTrue(SystemClock.uptimeMillis() - tuningAt >= 3000)
        assertEquals(EcoPlayerService.ACTION_PLAYER_IS_PLAYING, EcoPlayerService.currentActionState)
        // Once playing, no dialog may still be open.
        assertNull(Host.openDialog())
    }

    @Test
    fun stationAddedByUrlPlays() {
        // The returned URL is both what the user types and what lastStation must hold afterwards.
        val url = stream.addStation("added-url", "Added By Url", "Pop", 128)
        assertPlays(submit("My Url Station", url), url)
        assertEquals("My Url Station", app.lastStation.name)
    }

    @Test
    fun stationAddedByPlsUrlPlaysItsFirstStream() {
        val screen = submit("My Pls Station", stream.plsUrl("added-pls"))
        // A fast lookup may have moved on to the tuning dialog already, so any dialog shown counts.
        val loading = screen.getString(R.string.loading)
        assertTrue(ShadowDialog.getShownDialogs().any { Host.texts(it.window!!.decorView).contains(loading) })
        // The playlist behind the .pls URL must be resolved to the stream URL of added-pls before
        // playing.
        assertPlays(screen, stream.streamUrl("added-pls"))
    }

    @Test
    fun emptyNameOrUrlShowsItsErrorAndAddsNothing() {
        // Kept to prove that rejected input leaves lastStation untouched.
        val before = app.lastStation.streamingUrl
        // A name of two spaces counts as empty. Only the name field gets an error, and the valid
        // URL gets none.
        val screen = submit("  ", stream.streamUrl("x"))
        Host.run(200)
        assertEquals(screen.getString(R.string.enter_station_name_required), screen.requireViewById<EditText>(R.id.enter_station_name).error)
        assertNull(screen.requireViewById<EditText>(R.id.enter_station_url).error)

        screen.requireViewById<EditText>(R.id.enter_station_name).setText("Name")
        screen.requireViewById<EditText>(R.id.enter_station_url).setText(" ")
        screen.requireViewById<Button>(R.id.button_go).performClick()
        Host.run(500)
        // Filling in the name clears its earlier error, and now only the one-space URL is refused.
        assertNull(screen.requireViewById<EditText>(R.id.enter_station_name).error)
        assertEquals(screen.getString(R.string.enter_valid_url), screen.requireViewById<EditText>(R.id.enter_station_url).error)
        assertNull(Host.openDialog())
        // No player service was started for either rejected form.
        assertNull(Host.service(EcoPlayerService::class.java))
        assertEquals(before, app.lastStation.streamingUrl)
    }

    @Test
    fun failedStartShowsCheckStationUrl() {
        // A path on the stream server with no station, so the start fails and only the toast
        // explains why.
        val screen = submit("Nowhere", stream.baseUrl() + "/no-such-station")
        val message = screen.getString(R.string.check_station_url)
        assertTrue(Host.describe(screen), Host.run(15000) { ShadowToast.showedToast(message) })
        assertNull(Host.openDialog())
    }

    /**
     * Reads the form in a fixed order: three spinner selections, then the six toggles' checked
     * states. This matches the order of expected and of the settings fields compared against it.
     */
    private class Form(val screen: SettingsActivity) {
        fun spinner(id: Int) = screen.requireViewById<Spinner>(id)
        fun toggle(id: Int) = screen.requireViewById<ToggleButton>(id)
        fun shown() = listOf(
            spinner(R.id.spinner_encoding).selectedItem, spinner(R.id.spinner_bitrate).selectedItem,
            spinner(R.id.spinner_alarm).selectedItem,
        ) + listOf(
            R.id.button_encoding_limitation_required, R.id.button_bitrate_limitation_required,
            R.id.button_stop_if_battery_is_low, R.id.button_stop_on_income_call, R.id.button_enable_song_tags,
            R.id.button_auto_adjust_alarm_volume_required,
        ).map { toggle(it).isChecked }
    }

    private fun openSettings() = fromMenu(R.id.menu_settings, SettingsActivity::class.java)

    @Test
    fun settingsLeftAndReopenedShowWhatWasSavedAlsoAfterRestart() {
        val controller = openSettings()
        val form = Form(controller.get())
        val phoneRow = controller.get().requireViewById<View>(R.id.income_phone_layout)
        // The phone row is visible exactly when the current version shows phone functions.
        assertEquals(app.versionController.currentVersion.showPhoneFunctions(), phoneRow.visibility == View.VISIBLE)
        val bitrate = form.spinner(R.id.spinner_bitrate)
        assertEquals(View.INVISIBLE, bitrate.visibility)

        form.spinner(R.id.spinner_encoding).setSelection(1)
        bitrate.setSelection(6)
        form.spinner(R.id.spinner_alarm).setSelection(3)
        listOf(
            R.id.button_encoding_limitation_required, R.id.button_bitrate_limitation_required,
            R.id.button_stop_if_battery_is_low, R.id.button_stop_on_income_call, R.id.button_enable_song_tags,
            R.id.button_auto_adjust_alarm_volume_required,
        ).forEach { form.toggle(it).performClick() }
        assertEquals(View.VISIBLE, bitrate.visibility)
        // Each spinner's visibility follows its limitation toggle. Encoding limitation is now off,
        // so its spinner is hidden, while bitrate limitation is on, so its spinner shows.
        assertEquals(View.INVISIBLE, form.spinner(R.id.spinner_encoding).visibility)
        // Selections 1, 6 and 3 give "aac", "128" and "40". The six flipped toggles read false,
        // true, false, false, true, false, so they opened as true, false, true, true, false, true.
        val expected = listOf("aac", "128", "40", false, true, false, false, true, false)
        assertEquals(expected, form.shown())
        // Leaving the screen is what saves; nothing is pressed to store the choices.
        controller.pause().stop().destroy()

        val stored = app.dbAdapter.getSettings()
        // The database and the app's in-memory settings must both hold the saved values.
        for (settings in listOf(stored, app.settings)) {
            assertEquals(expected, listOf(
                settings.encoding, settings.maxBitrate, settings.alarmVolume, settings.isLimitedByEncoding,
                settings.isLimitedByBitrate, settings.isCheckBatteryEnabled, settings.stopOnIncomingCall,
                settings.isMustRequestIcyTagsEnabled, settings.isAutoAdjustAlarmVolumeEnabled,
            ))
        }
        assertEquals(expected, Form(openSettings().get()).shown())

        // A restart: the app loads everything again from the database the first part wrote.
        stopKoin()
        app.onTerminate()
        app.onCreate()
        // A bitrate of "128" after the reload shows the value came back from storage.
        assertEquals("128", app.settings.maxBitrate)
        val reopened = Form(openSettings().get())
        assertEquals(expected, reopened.shown())
        assertEquals(View.VISIBLE, reopened.spinner(R.id.spinner_bitrate).visibility)
    }

    /** Slip: a stored value missing from its array (fresh install: bitrate "") selected -1, and leaving threw. */
    @Test
    fun freshInstallSettingsLeftBeforeTheFirstLayoutSaveTheFirstBitrate() {
        // Without setup's final visible step, the screen is left before its first layout.
        val controller = Robolectric.buildActivity(SettingsActivity::class.java).create().start().resume()
        assertEquals("", app.settings.maxBitrate)
        // The empty stored bitrate matches no array entry, yet position 0 is selected rather than
        // -1.
        assertEquals(0, controller.get().requireViewById<Spinner>(R.id.spinner_bitrate).selectedItemPosition)
        controller.pause().stop().destroy()
        // Leaving saves the bitrate at position 0, which is "24".
        assertEquals("24", app.dbAdapter.getSettings().maxBitrate)
    }
}
