/*
 * Exercises Home's favourites list under Robolectric. Stations are added through RBApplication or
 * Home's own add action, and the test touches rows, clicks views and answers dialogs. Each check
 * compares three views of the same data: the list's visible rows, what DBUtil.loadFavorites reads
 * back, and the card and add action for the current station. The current station changes by
 * setting app.lastStation and cycling Home through pause and resume. Every interaction is followed
 * by idling the main looper so the UI catches up.
 */
package com.obvevia.android.core

import android.app.AlertDialog
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.obvevia.android.core.activity.HomeActivity
import com.obvevia.android.core.service.EcoPlayerService
import com.obvevia.android.core.to.StationTO
import com.obvevia.android.core.util.DBUtil
import com.obvevia.android.core.util.RBApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.time.Duration

/** Issue 5: favourites on Home — play, add, limit, delete, details — on stations of the stream stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen: the list gets room below the expanded card
class FavouritesTest {
    @Before fun setUp() = Host.setUp()
    @After fun tearDown() = Host.tearDown()

    private val app get() = Host.app as RBApplication
    /**
     * Assigned by openHome; any helper that touches list or addAction before that throws.
     */
    private lateinit var home: ActivityController<HomeActivity>
    private val list get() = home.get().requireViewById<ListView>(R.id.favorites_list)
    private val addAction get() = home.get().requireViewById<View>(R.id.add_as_favorite)

    private fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * Each call builds a new object; two calls with the same slug share only the name and stream
     * URL, which the duplicate check relies on.
     */
    private fun station(slug: String) =
        StationTO().apply { name = "Station $slug"; streamingUrl = Host.servers.stream.streamUrl(slug) }
    private fun openHome() { home = Robolectric.buildActivity(HomeActivity::class.java).setup(); idle() }
    /**
     * Index i counts visible child views, not adapter positions.
     */
    private fun row(i: Int) = list.getChildAt(i).requireViewById<TextView>(R.id.favorite_name)
    private fun rows() = (0 until list.childCount).map { row(it).text.toString() }
    /**
     * Reads storage back by index; comparing the result with rows() shows whether the list and the
     * database agree.
     */
    private fun saved() = DBUtil.loadFavorites(app).let { f -> (0 until f.size).map { f[it].name } }
    private fun dialogTexts() = Host.texts(Host.openDialog()!!.window!!.decorView)
    /**
     * Idles after the click so its result, or any follow-up dialog, is on screen before the next
     * check.
     */
    private fun answer(button: Int) { (Host.openDialog() as AlertDialog).getButton(button).performClick(); idle() }

    /** The station now playing, as search or the add-station screen leave it, shown when Home resumes. */
    private fun play(station: StationTO) { app.lastStation = station; home.pause().resume(); idle() }

    /**
     * Down time and event time are both now and the meta state is 0; the list dispatches the event
     * itself, so long press and swipe take the same path as a finger.
     */
    private fun touch(action: Int, x: Float, y: Float) =
        list.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0))

    @Test
    fun tappingAFavouritePlaysItHighlightsTheRowAndShowsItOnTheCard() {
        app.addStationToFavorites(station("jazz"))
        app.addStationToFavorites(station("rock"))
        openHome()
        // Position 1 is the second favourite added, rock.
        shadowOf(list).performItemClick(1)
        idle()

        // The tap asks EcoPlayerService to start, with the rock URL in the station-url extra; only
        // the start intent is checked, not playback.
        val start = shadowOf(app).nextStartedService
        assertEquals(EcoPlayerService.ACTION_START_PLAYER, start.action)
        assertEquals(station("rock").streamingUrl,
            start.getStringExtra("com.obvevia.android.sdk.intent.EXTRA_STATION_URL_TO_BE_PLAYED"))
        assertEquals(app.getColor(R.color.yellow_1), row(1).currentTextColor)
        assertEquals(app.getColor(R.color.white), row(0).currentTextColor)
        assertEquals("Station rock", home.get().requireViewById<TextView>(R.id.station_name).text.toString())
        // Hidden because the station now playing is already a favourite.
        assertFalse(addAction.isShown)
    }

    @Test
    fun addingTheCurrentStationListsAndSavesItOnceOnly() {
        openHome()
        play(station("jazz"))
        addAction.performClick()
        idle()
        assertEquals(listOf("Station jazz"), rows())
        assertEquals(listOf("Station jazz"), saved())
        assertFalse(addAction.isShown)

        // The same stream played again (a new station object) is already a favourite.
        play(station("jazz"))
        home.get().requireViewById<View>(R.id.favorite_shoutcast_icon).performClick()
        assertTrue(dialogTexts().contains(app.getString(R.string.this_station_is_already_added)))
        assertEquals(listOf("Station jazz"), saved())

        // A station without a stream is refused and left out of the list.
        assertFalse(app.addStationToFavorites(StationTO().apply { name = "No stream" }))
        // The refusal returns false and leaves the in-memory list at one station.
        assertEquals(1, app.favorites.size)
    }

    @Test
    fun theSixthFavouriteIsRefusedWithTheUpgradeDialogWhichLeadsToTheStore() {
        openHome()
        // Six attempts against a limit of five: the first five are saved, and the sixth opens the
        // limit dialog instead.
        for (i in 1..6) {
            play(station("s$i"))
            addAction.performClick()
            idle()
        }
        assertEquals(5, saved().size)
        assertEquals(5, rows().size)
        val texts = dialogTexts()
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.registration_limitation)))
        assertTrue(texts.contains(app.getString(R.string.can_not_add_more_favorites_license) + app.getString(R.string.do_you_want_to_upgrade)))

        // Yes leads to a second dialog about buying Pro, whose Yes opens the store; neither click
        // raises maxFavorites above 5.
        answer(AlertDialog.BUTTON_POSITIVE)
        assertTrue(dialogTexts().contains(app.getString(R.string.please_purchase_obvevia_pro)))
        answer(AlertDialog.BUTTON_POSITIVE)
        assertEquals("market://details?id=com.obvevia.android.pro", shadowOf(app).nextStartedActivity.dataString)
        assertEquals(5, app.getGlobalTO().maxFavorites)
    }

    @Test
    fun longPressOrSwipeDeletesAfterConfirmingAndTheCardOffersToAddAgain() {
        val jazz = station("jazz")
        listOf(jazz, station("rock"), station("pop")).forEach { app.addStationToFavorites(it) }
        app.lastStation = jazz
        openHome()
        assertFalse(addAction.isShown)

        // y is the vertical centre of the first row, taken from its container's top plus half the
        // text height. Later touches reuse it, so after each deletion they land on the station
        // that moved up into that row.
        val y = row(0).let { (it.parent as View).top + it.height / 2f }
        touch(MotionEvent.ACTION_DOWN, 20f, y)
        // 1000 ms of looper time between down and up is enough for a long press.
        idle(1000)
        touch(MotionEvent.ACTION_UP, 20f, y)
        assertTrue(dialogTexts().contains(app.getString(R.string.do_you_want_to_delete_this_station_from_favorites)))
        answer(AlertDialog.BUTTON_POSITIVE)
        assertEquals(listOf("Station rock", "Station pop"), rows())
        // Jazz was both playing and a favourite, so deleting it makes the card offer to add it
        // again.
        assertTrue(addAction.isShown)

        // A 200-px horizontal drag counts as a swipe and asks for the same confirmation; No keeps
        // both rows.
        touch(MotionEvent.ACTION_DOWN, 20f, y)
        touch(MotionEvent.ACTION_MOVE, 120f, y)
        touch(MotionEvent.ACTION_UP, 220f, y)
        answer(AlertDialog.BUTTON_NEGATIVE)
        assertEquals(listOf("Station rock", "Station pop"), rows())
        // Down and up 200 px apart, with no move event between them, also count as a swipe.
        touch(MotionEvent.ACTION_DOWN, 20f, y)
        touch(MotionEvent.ACTION_UP, 220f, y)
        answer(AlertDialog.BUTTON_POSITIVE)
        assertEquals(listOf("Station pop"), rows())
        assertEquals(listOf("Station pop"), saved())
    }

    @Test
    fun detailsOfTheCurrentStationOpenAndClose() {
        app.lastStation = station("jazz").apply { genre = "Jazz"; bitrate = "128"; encoding = "audio/mpeg" }
        openHome()
        val toggle = home.get().requireViewById<View>(R.id.current_station_details)
        val details = home.get().requireViewById<View>(R.id.more_details_layout)
        assertTrue(details.isShown)
        assertTrue(Host.texts(details).containsAll(listOf("Jazz", "128", "audio/mpeg")))
        // createdFromResId tells which drawable the toggle's background came from: "up" while the
        // details are open, "down" when they are closed.
        assertEquals(R.drawable.current_station_up, shadowOf(toggle.background).createdFromResId)
        toggle.performClick()
        assertFalse(details.isShown)
        assertEquals(R.drawable.current_station_down, shadowOf(toggle.background).createdFromResId)
        toggle.performClick()
        assertTrue(details.isShown)
    }
}
