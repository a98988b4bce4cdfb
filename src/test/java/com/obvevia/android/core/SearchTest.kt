/*
 * Drives the station search screens under Robolectric against a local directory server with a
 * fixed station list, so each expected result can be worked out by hand. SearchScreens holds the
 * shared steps. It builds the search or results activity, waits through Host until the list is
 * filled and no dialog is open, and reads row texts straight from each adapter. The directory
 * address is the system property named by DIRECTORY. directoryDown points it at a stopped server,
 * and tearDown points it back at the live one. The last test calls HttpUtil directly on its own
 * loopback server.
 */
package com.obvevia.android.core

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.obvevia.android.core.activity.HomeActivity
import com.obvevia.android.core.activity.SearchResultsShoutcastActivity
import com.obvevia.android.core.activity.SearchShoutcastActivity
import com.obvevia.android.core.service.EcoPlayerService
import com.obvevia.android.core.standin.DirectoryServer
import com.obvevia.android.core.util.HttpUtil
import com.obvevia.android.core.util.RBApplication
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Issue 6: station search in the Shoutcast directory (direct route), against the directory stand-in. */
@RunWith(RobolectricTestRunner::class)
class SearchTest : SearchScreens() {
    @Before fun setUp() = Host.setUp()
    /**
     * directoryDown leaves the property naming a stopped server, so it is reset here before
     * Host.tearDown.
     */
    @After fun tearDown() {
        System.setProperty(DIRECTORY, Host.servers.directory.baseUrl())
        Host.tearDown()
    }

    @Test
    fun homeFabOpensSearchWithTheDirectoryGenres() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.search_stations_fab)!!.performClick()
        val search = Host.launchNext(home, SearchShoutcastActivity::class.java).get()
        // The genres arrive after the screen opens. The assertion needs Host.run to see a filled
        // genre list and no open dialog, which rules out a retry alert.
        assertTrue(Host.describe(search), Host.run(5000) { genres(search).isNotEmpty() && Host.openDialog() == null })
        assertEquals(DirectoryServer.GENRES, genres(search))
        assertEquals(DirectoryServer.GENRES, app.sCGenres.map { it.name })
        // With the server now unreachable, a second screen must still list all seven genres.
        directoryDown()
        assertEquals(DirectoryServer.GENRES, genres(openSearch()))
    }

    @Test
    fun genreTapListsTheGenresStations() {
        val search = openSearch()
        // Jazz sits at position 3 of GENRES, and the rows follow that order.
        search.findViewById<ListView>(R.id.search_list)!!.let { it.performItemClick(it, DirectoryServer.GENRES.indexOf("Jazz"), 0) }
        val results = Host.launchNext(search, SearchResultsShoutcastActivity::class.java).get()
        // The directory has four Jazz stations. Late Set FM, the only audio/aacp one, is missing,
        // so with default settings the search asks for MP3 only.
        assertEquals(listOf("Blue Note Cellar FM", "Swing Street FM", "Smooth Corner FM"), names(loaded(results)))
        val row = Host.texts(results.findViewById<ListView>(R.id.stations_list)!!.getChildAt(0))
        assertTrue(row.toString(), row.containsAll(listOf("Blue Note Cellar FM", "Jazz", "audio/mpeg", "256", "27", "Miles Avenue - Smoke Rings")))
    }

    @Test
    fun contentAndStationFieldsSearchAndPage() {
        // Turning the encoding limit off lets AAC stations through, so the counts below cover all
        // 25 stations.
        app.settings.setLimitByEncoding(false)
        val search = openSearch()
        search.findViewById<View>(R.id.search_content_button)!!.performClick()
        assertEquals(search.getString(R.string.please_enter_search_word), ShadowToast.getTextOfLatestToast())

        search.findViewById<EditText>(R.id.search_content_text)!!.setText("thunder")
        search.findViewById<View>(R.id.search_content_button)!!.performClick()
        val byContent = Host.launchNext(search, SearchResultsShoutcastActivity::class.java).get()
        // Only Classic Rock FM has a current track containing "thunder" (Thunder Road), matched
        // regardless of case.
        assertEquals(listOf("Classic Rock FM"), names(loaded(byContent)))

        search.findViewById<EditText>(R.id.search_station_text)!!.setText("fm")
        search.findViewById<View>(R.id.search_station_button)!!.performClick()
        val byName = Host.launchNext(search, SearchResultsShoutcastActivity::class.java).get()
        // "fm" appears in 22 of the 25 names; all but Night Owl Blues, Punk Alley and News Desk 24
        // have it. The first page shows 20 of them, ending at Indie Basement FM, and paging
        // forward leaves City Talk FM and Sports Line FM.
        assertEquals(20, names(loaded(byName)).size)
        byName.findViewById<View>(R.id.search_forward)!!.performClick()
        assertEquals(listOf("City Talk FM", "Sports Line FM"), names(loaded(byName)))
        byName.findViewById<View>(R.id.search_back)!!.performClick()
        assertEquals("Blue Harbor FM", names(loaded(byName)).first())

        search.findViewById<EditText>(R.id.search_station_text)!!.setText("polka")
        search.findViewById<View>(R.id.search_station_button)!!.performClick()
        val none = loaded(Host.launchNext(search, SearchResultsShoutcastActivity::class.java).get())
        assertTrue(names(none).isEmpty())
        // An empty result must also show the no_results view.
        assertEquals(View.VISIBLE, none.findViewById<View>(R.id.no_results)!!.visibility)
    }

    @Test
    fun searchLimitsFromSettingsFilterTheResults() {
        app.settings.encoding = "aac"
        app.settings.setLimitByBitrate(true)
        app.settings.maxBitrate = "64"
        val results = loaded(openResults(2, "fm"))
        // With encoding aac and a bitrate limit of 64, searching "fm" keeps AAC stations at 64 or
        // below: Crossroads Blues FM (64), Honky Tonk FM (48) and Chart Wave FM (64). Nocturne FM
        // and Garage Rock FM (96) and Late Set FM (128) drop out, and News Desk 24 (32) lacks
        // "fm".
        assertEquals(listOf("Crossroads Blues FM", "Honky Tonk FM", "Chart Wave FM"), names(results))
    }

    @Test
    fun resultTapTunesChoosesAStreamAndPlays() {
        // Top Hits FM is the first Pop result. With 120 listeners it reaches the directory's
        // threshold of 50, so its tune-in playlist lists the station and a relay.
        val results = loaded(openResults(3, "Pop"))
        val list = results.findViewById<ListView>(R.id.stations_list)!!
        // Each call taps the first row afresh so a new stream chooser opens. The first dialog text
        // is dropped, leaving one line per playlist entry.
        fun choose(entry: Int, toast: Int) {
            list.performItemClick(list, 0, 0)
            assertTrue(Host.run(5000) { alert() != null })
            assertEquals(listOf("Top Hits FM", "Top Hits FM (relay)"), Host.texts(alert()!!.window!!.decorView).drop(1))
            shadowOf(alert()).clickOnItem(entry)
            assertTrue(Host.describe(results), Host.run(15000) { ShadowToast.getTextOfLatestToast() == results.getString(toast) })
        }
        // Picking the relay (entry 1) must end in the please_try_again toast, and picking the main
        // stream (entry 0) must then give the playing toast.
        choose(1, R.string.please_try_again)
        choose(0, R.string.playing)
        assertEquals("Top Hits FM", app.lastStation.name)
        // The stored URL must be the station's /stream/ path, not the relay's.
        assertEquals(Host.servers.stream.streamUrl("top-hits-fm"), app.lastStation.streamingUrl)
        assertTrue(Host.service(EcoPlayerService::class.java) != null)
    }

    @Test
    fun directoryDownGivesRetryDialogThenYesListsGenres() {
        directoryDown()
        val search = Robolectric.buildActivity(SearchShoutcastActivity::class.java).setup().get()
        assertTrue(Host.run(5000) { alert() != null })
        assertTrue(Host.describe(search), Host.describe(search).contains(search.getString(R.string.temporary_communication_problem)))
        // The property points back at the live server before Yes is pressed, so the retry has a
        // server to reach.
        System.setProperty(DIRECTORY, Host.servers.directory.baseUrl())
        alert()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(Host.run(5000) { genres(search) == DirectoryServer.GENRES })
    }

    @Test
    fun failedLoadShowsTechnicalError() {
        directoryDown()
        // No loaded() call here, since that needs every dialog closed and an error alert is
        // expected.
        val results = openResults(1, "news")
        assertTrue(Host.run(5000) { alert() != null })
        assertTrue(Host.describe(results), Host.describe(results).contains(results.getString(R.string.technical_error)))
    }

    @Test
    fun aSoapAnswerKeepsItsUtf8Text() {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/soap") { exchange ->
            val body = "<r>Café Zürich</r>".toByteArray()
            // toByteArray encodes in UTF-8, where é and ü take two bytes each, so these 18
            // characters are 20 bytes. The reply names no charset, so the equal string shows that
            // makeSoapRequest decodes it as UTF-8.
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            assertEquals("<r>Café Zürich</r>", HttpUtil.makeSoapRequest("http://127.0.0.1:${server.address.port}/soap", "<q/>", "urn:q"))
        } finally {
            // Stopped in finally so the server ends even when the assertion fails.
            server.stop(0)
        }
    }
}

/** The search screens as the tests of both routes drive them. */
abstract class SearchScreens {
    val app get() = Host.app as RBApplication

    fun directoryDown() {
        // A freshly started directory is stopped at once and only its base URL is kept, leaving an
        // address where nothing answers.
        System.setProperty(DIRECTORY, DirectoryServer(Host.servers.stream.baseUrl()).apply { stop() }.baseUrl())
    }

    fun openSearch(): SearchShoutcastActivity {
        val search = Robolectric.buildActivity(SearchShoutcastActivity::class.java).setup().get()
        assertTrue(Host.describe(search), Host.run(5000) { genres(search).isNotEmpty() && Host.openDialog() == null })
        return search
    }

    fun openResults(type: Int, text: String): SearchResultsShoutcastActivity {
        val intent = Intent(Host.app, SearchResultsShoutcastActivity::class.java)
            .putExtra("scsearch_type", type).putExtra("scsearch_string", text)
        // Returned without waiting; callers wrap it in loaded or wait for an alert.
        return Robolectric.buildActivity(SearchResultsShoutcastActivity::class.java, intent).setup().get()
    }

    fun <T : Activity> loaded(results: T): T {
        // Results count as loaded once no dialog is open, so a progress dialog still showing or an
        // error alert both fail this.
        assertTrue(Host.describe(results), Host.run(5000) { Host.openDialog() == null })
        return results
    }

    fun genres(search: Activity) = rows(search, R.id.search_list, R.id.search_name)

    fun names(results: Activity) = rows(results, R.id.stations_list, R.id.station_name)

    /** One text of each row the list's adapter makes, whether it is scrolled into view or not. */
    fun rows(activity: Activity, listId: Int, textId: Int): List<String> {
        val list = activity.findViewById<ListView>(listId)!!
        // A list with no adapter yet reads as empty, which the waits treat as not loaded.
        val adapter = list.adapter ?: return emptyList()
        // getView for every position reaches rows past the visible area, so a page of 20 is
        // counted in full.
        return (0 until adapter.count).map { adapter.getView(it, null, list).findViewById<TextView>(textId)!!.text.toString() }
    }

    /**
     * ProgressDialog extends AlertDialog, so it is excluded so that a loading spinner is not taken
     * for a chooser or error alert.
     */
    fun alert() = (Host.openDialog() as? AlertDialog)?.takeIf { it !is ProgressDialog }

    companion object {
        const val DIRECTORY = "obvevia.shoutcastApiBaseUrl"
    }
}
