package com.obvevia.android.core

import android.app.Activity
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.media.session.MediaSession
import android.media.session.MediaSessionManager.RemoteUserInfo
import android.net.Uri
import android.os.BatteryManager
import android.telephony.TelephonyManager
import android.view.View
import android.widget.TextView
import com.obvevia.android.core.activity.HomeActivity
import com.obvevia.android.core.activity.SearchShoutcastActivity
import com.obvevia.android.core.activity.SplashScreenActivity
import com.obvevia.android.core.media.LocalServer
import com.obvevia.android.core.service.EcoPlayerService
import com.obvevia.android.core.to.StationTO
import com.obvevia.android.core.util.RBApplication
import java.net.Socket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/** Issue 4: the player service plays the stream stand-in's stations and every screen follows it. */
@RunWith(RobolectricTestRunner::class)
class PlaybackTest {
    private val app get() = Host.app as RBApplication
    private val stream get() = Host.servers.stream

    @Before fun setUp() = Host.setUp()

    /**
     * killPlayer only asks for the stop; runServices then destroys the service, before
     * Host.tearDown clears the static fields.
     */
    @After fun tearDown() {
        // The service's state is static: leave it stopped for the next test.
        if (Host.service(EcoPlayerService::class.java) != null) app.killPlayer()
        Host.runServices()
        Host.tearDown()
    }

    private fun station(name: String, url: String) = StationTO().apply { this.name = name; streamingUrl = url }
    // The first playback in a JVM loads ExoPlayer's classes through Robolectric's class loader: allow for it.
    private fun playing() = Host.run(20000) { EcoPlayerService.currentActionState == EcoPlayerService.ACTION_PLAYER_IS_PLAYING }
    /**
     * Stopped means both the stopped state and no running service; callers pass a short limit when
     * they expect it to stay false.
     */
    private fun stopped(ms: Long = 3000) = Host.run(ms) {
        EcoPlayerService.currentActionState == EcoPlayerService.ACTION_PLAYER_IS_STOPPED && Host.service(EcoPlayerService::class.java) == null
    }
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id)!!.text.toString()
    private fun click(a: Activity, id: Int) = a.findViewById<View>(id)!!.performClick()
    private fun shown(a: Activity, id: Int) = a.findViewById<View>(id)!!.visibility == View.VISIBLE
    /**
     * The service posts its player notification under id 207; null means that notification is
     * gone.
     */
    private fun notification() = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(207)
    /**
     * The stream URL goes in u and the name in n, each URL-encoded.
     */
    private fun link(u: String, n: String) = Intent(Intent.ACTION_VIEW,
        Uri.parse("https://share.example/play?u=${Uri.encode(u)}&n=${Uri.encode(n)}"))

    @Test
    fun homePlaysTheLastStationSharesItAndStops() {
        app.lastStation = station("Test Station", stream.streamUrl("test"))
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        click(home, R.id.play_icon)
        // The status changes as soon as the button is clicked, before any service has run.
        assertEquals("One moment…", text(home, R.id.player_status))

        assertTrue(playing())
        assertEquals("Playing", text(home, R.id.player_status))
        assertEquals("Playing Test Station", text(home, R.id.menu_playback_status))
        assertFalse(shown(home, R.id.menu_button_play))
        val service = Host.service(EcoPlayerService::class.java)!!
        // The first foreground notification shows the tuning text; the one posted later shows the
        // station name.
        assertEquals("Tuning station…", shadowOf(service).lastForegroundNotification.extras.getString("android.text"))
        assertEquals("Test Station", notification()!!.extras.getString("android.text"))
        val tap = shadowOf(notification()!!.contentIntent).savedIntents.last()
        assertEquals(SplashScreenActivity::class.java.name, tap.component!!.className)
        assertEquals("com.obvevia.android.action.SHOW_SPLASH_FROM_NOTIFICATION", tap.action)

        click(home, R.id.menu_button_share)
        val chooser = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)
        // The shared link adds v=1 between the two parameters and encodes the space in the name as
        // %20.
        assertEquals("https://share.example/play?u=${Uri.encode(stream.streamUrl("test"))}&v=1&n=Test%20Station", shared)

        click(home, R.id.stop_icon)
        assertTrue(stopped())
        assertEquals("Stopped", text(home, R.id.player_status))
        assertNull(notification())
        assertNull(Host.service(EcoPlayerService::class.java))
        assertTrue(shown(home, R.id.menu_button_play))
        assertFalse(shown(home, R.id.menu_button_stop) || shown(home, R.id.menu_button_share))
    }

    @Test
    fun playWithoutALastStationPlaysTheFirstFavourite() {
        app.addStationToFavorites(station("Fav FM", stream.streamUrl("fav")))
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        click(home, R.id.play_icon)
        // peek leaves the intent queued, and the service is never run, so tearDown finds nothing
        // to stop.
        assertEquals(stream.streamUrl("fav"), shadowOf(app).peekNextStartedService()!!
            .getStringExtra(EcoPlayerService.EXTRA_STATION_URL_TO_BE_PLAYED))
        assertEquals("Fav FM", app.lastStation.name)
    }

    @Test
    fun playWithNothingPlayableOffersTheSearch() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        click(home, R.id.play_icon)
        val dialog = Host.openDialog() as AlertDialog
        assertTrue(Host.texts(dialog.window!!.decorView).contains("Please select a station first"))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Lets the button's click handler run before the started activity is read.
        Host.run(50)
        assertEquals(SearchShoutcastActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        assertNull(shadowOf(app).peekNextStartedService())
    }

    @Test
    fun deepLinksPlayTheirStationColdAndWarm() {
        // Cold start: the link comes with the intent that creates the activity, and the .pls
        // address must come out as the station's stream URL.
        val controller = Robolectric.buildActivity(HomeActivity::class.java, link(stream.plsUrl("deep"), "Deep FM")).setup()
        assertTrue(playing())
        assertEquals(stream.streamUrl("deep"), EcoPlayerService.currentStationStream!!.url)
        assertEquals("Deep FM", text(controller.get(), R.id.station_name))

        // Warm start: the running activity receives the second link as a new intent.
        controller.newIntent(link(stream.streamUrl("warm"), "Warm FM"))
        assertTrue(Host.run(8000) {
            EcoPlayerService.currentStationStream?.title == "Warm FM" &&
                EcoPlayerService.currentActionState == EcoPlayerService.ACTION_PLAYER_IS_PLAYING
        })
        assertEquals(stream.streamUrl("warm"), app.lastStation.streamingUrl)
    }

    @Test
    fun badDeepLinksShowToastsAndPlayNothing() {
        // A link without the u parameter is refused at once, so its toast is read without waiting.
        val controller = Robolectric.buildActivity(HomeActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("https://share.example/play?n=Nothing"))).setup()
        assertEquals("The shared link holds no valid station URL", ShadowToast.getTextOfLatestToast())

        // A .pls address that answers with no playlist in it.
        controller.newIntent(link(Host.servers.directory.baseUrl() + "/list.pls", "Not a playlist"))
        assertTrue(Host.run(3000) { ShadowToast.getTextOfLatestToast() == "Please check the station URL" })
        assertNull(shadowOf(app).peekNextStartedService())
    }

    @Test
    fun theLastStationSurvivesARestart() {
        app.lastStation = station("Saved FM", stream.streamUrl("saved")).apply { genre = "Jazz" }
        app.setRBID("rb-42")
        // The restart: the application's state is loaded again from storage.
        stopKoin()
        app.onCreate()

        assertEquals("rb-42", app.getSavedRBID())
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        assertEquals("Saved FM", text(home, R.id.station_name))
        assertEquals("Jazz", text(home, R.id.station_genre))
        click(home, R.id.play_icon)
        assertTrue(playing())
        assertEquals(stream.streamUrl("saved"), EcoPlayerService.currentStationStream!!.url)
    }

    @Test
    fun aCallOrLowBatteryStopsPlaybackOnlyWhenItsSettingIsOn() {
        fun call(state: String) = app.sendBroadcast(
            Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state))
        // 15 of 100 while discharging counts as low here, and stops playback only once battery
        // checking is on.
        val lowBattery = Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 15)
            .putExtra(BatteryManager.EXTRA_SCALE, 100)
            .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
        app.setSettings(app.settings.apply { stopOnIncomingCall = false; setCheckBattery(false) })
        app.startPlayer(station("Call FM", stream.streamUrl("call")))
        assertTrue(playing())
        call(TelephonyManager.EXTRA_STATE_RINGING)
        app.sendBroadcast(lowBattery)
        // With both settings off, neither the ringing call nor the low battery stops playback
        // within 500 ms.
        assertFalse(stopped(500))

        app.setSettings(app.settings.apply { stopOnIncomingCall = true })
        call(TelephonyManager.EXTRA_STATE_OFFHOOK)
        assertTrue(stopped())

        // Playback starts again with battery checking on, so this time the low-battery broadcast
        // alone has to stop it.
        app.setSettings(app.settings.apply { setCheckBattery(true) })
        app.startPlayer(station("Call FM", stream.streamUrl("call")))
        assertTrue(playing())
        app.sendBroadcast(lowBattery)
        assertTrue(stopped())
    }

    @Test
    fun aTvRemoteStopStopsPlayback() {
        // Reports the device as a TV before playback starts.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        app.startPlayer(station("TV FM", stream.streamUrl("tv")))
        assertTrue(playing())
        val session: MediaSession = ReflectionHelpers.getField(Host.service(EcoPlayerService::class.java), "mediaSession")
        // What the system calls when a remote control sends "stop" to the session.
        ReflectionHelpers.callInstanceMethod<Any>(session, "dispatchStop",
            ClassParameter.from(RemoteUserInfo::class.java, RemoteUserInfo("com.android.systemui", 0, 0)))
        assertTrue(stopped())
        assertNull(Host.service(EcoPlayerService::class.java))
    }

    @Test
    fun theLocalServerGivesAReturningClientCleanAudioAndReleasesItsPort() {
        val server = LocalServer(stream.streamUrl("relay"), true)
        // The server's string ends in the address's port, for example ":54321/", which becomes
        // 54321.
        val port = server.toString().substringAfterLast(':').trimEnd('/').toInt()
        // Sends an HTTP/1.0 request, reads the response head byte by byte up to the blank line,
        // then reads the given number of audio bytes and closes.
        fun listen(bytes: Int): ByteArray = Socket("127.0.0.1", port).use { s ->
            s.getOutputStream().write("GET / HTTP/1.0\r\n\r\n".toByteArray())
            var head = ""
            while (!head.endsWith("\r\n\r\n")) head += s.getInputStream().read().toChar()
            s.getInputStream().readNBytes(bytes)
        }
        // The first client leaves after 20000 bytes; the second must still get audio whose frames
        // line up from its first frame.
        listen(20000)
        val audio = listen(50000)
        // The stand-in's silent frames follow each other: 417 bytes, one more with the padding bit.
        fun at(i: Int) = audio[i].toInt() and 0xFF
        var frame = (0 until audio.size - 1).first { at(it) == 0xFF && at(it + 1) == 0xFB }
        while (frame + 2 < audio.size) {
            assertEquals(frame.toString(), listOf(0xFF, 0xFB), listOf(at(frame), at(frame + 1)))
            // Each frame is 417 bytes, plus one when bit 1 of its third byte is set; for example a
            // third byte of 0x92 gives (0x92 shr 1) and 1 = 1, so the next frame starts 418 bytes
            // on.
            frame += 417 + (at(frame + 2) shr 1 and 1)
        }
        server.release()
        // After release, a new connection to the port must fail.
        assertTrue(runCatching { Socket("127.0.0.1", port).close() }.isFailure)
    }
}
