package com.obvevia.android.core

import android.app.Activity
import android.app.ProgressDialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import com.obvevia.android.core.activity.CurrentPartnerActivity
import com.obvevia.android.core.activity.EnterPromoCodeActivity
import com.obvevia.android.core.activity.HelpActivity
import com.obvevia.android.core.activity.NotValidLicenseActivity
import com.obvevia.android.core.activity.SearchActivity
import com.obvevia.android.core.activity.SearchPartnersActivity
import com.obvevia.android.core.activity.SearchResultsPartnersActivity
import com.obvevia.android.core.activity.SearchShoutcastActivity
import com.obvevia.android.core.to.PartnerTO
import com.obvevia.android.core.util.LicenseUtil
import com.obvevia.android.core.util.RBApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The older Java screens (issue 10), each started by its explicit intent, against the partner API stand-in. */
@RunWith(RobolectricTestRunner::class)
class OlderScreensTest {
    @Before fun setUp() = Host.setUp()
    @After fun tearDown() = Host.tearDown()

    private val app get() = Host.app as RBApplication
    private fun str(id: Int) = app.getString(id)
    /**
     * Robolectric's setup() takes the activity through create, start and resume and makes it
     * visible, so its views are laid out and can be clicked when this returns.
     */
    private fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent(app, cls)) =
        Robolectric.buildActivity(cls, intent).setup().get()
    /**
     * The !! makes a missing view id fail at once with a null-pointer error, not later in an
     * assertion.
     */
    private fun <T : View> Activity.v(id: Int): T = findViewById<T>(id)!!
    private fun texts(a: Activity) = Host.texts(a.window.decorView)
    /**
     * Polls for up to 8 s of real time; it returns false, rather than throwing, if the latest
     * toast never shows that text.
     */
    private fun toastSaid(id: Int) = Host.run(8000) { ShadowToast.getTextOfLatestToast() == str(id) }
    /**
     * Lists every ProgressDialog shown so far, closed ones included, so a count tells how many
     * times a message appeared.
     */
    private fun shownProgress() =
        ShadowDialog.getShownDialogs().filterIsInstance<ProgressDialog>().map { shadowOf(it).message.toString() }
    /**
     * Reading nextStartedActivity removes that intent from the queue, so each later call sees the
     * next started activity, or null.
     */
    private fun startedClass(a: Activity) = shadowOf(a).nextStartedActivity?.component?.className

    /** Taps the row of a ListView that shows the given text. */
    private fun tap(list: ListView, text: String) {
        // Lets the list lay out its rows first; only rows that exist as children are searched, and
        // first() throws if no row shows the text.
        Host.run(100)
        val i = (0 until list.childCount).first { Host.texts(list.getChildAt(it)).contains(text) }
        // The child index also serves as the adapter position, which holds only while the list is
        // scrolled to its top.
        list.performItemClick(list.getChildAt(i), i, i.toLong())
    }

    @Test
    fun hubListsTheSearchesForThePartnerStateAndOpensThem() {
        val controller = Robolectric.buildActivity(SearchActivity::class.java, Intent(app, SearchActivity::class.java)).setup()
        val hub = controller.get()
        val list = hub.v<ListView>(R.id.search_list)
        Host.run(100)
        // Only the four known labels are compared, so other texts in the window cannot break the
        // expected order.
        assertEquals(listOf(R.string.main_search_shoutcast, R.string.enter_promo_code).map(::str),
            texts(hub).filter { it in listOf(R.string.main_search_shoutcast, R.string.enter_promo_code,
                R.string.current_partner, R.string.main_search_others).map(::str) })
        tap(list, str(R.string.enter_promo_code))
        assertEquals(EnterPromoCodeActivity::class.java.name, startedClass(hub))

        app.setPartner(PartnerTO().apply { name = "Old Town Radio" })
        // Pausing and resuming gives the hub its onResume, where it sees the partner that was just
        // set.
        controller.pause().resume()
        Host.run(100)
        assertTrue(texts(hub).containsAll(listOf(R.string.main_search_shoutcast, R.string.current_partner,
            R.string.main_search_others).map(::str)))
        assertFalse(texts(hub).contains(str(R.string.enter_promo_code)))
        // Each tap starts one activity, and startedClass takes that intent off the queue before
        // the next row is tapped.
        for ((row, target) in listOf(R.string.main_search_shoutcast to SearchShoutcastActivity::class.java,
            R.string.current_partner to CurrentPartnerActivity::class.java,
            R.string.main_search_others to SearchPartnersActivity::class.java)) {
            tap(list, str(row))
            assertEquals(target.name, startedClass(hub))
        }
    }

    @Test
    fun partnerFoundByNamePagesAndPlays() {
        val search = start(SearchPartnersActivity::class.java)
        search.v<EditText>(R.id.search_text).setText("radio")
        search.v<View>(R.id.search_button).performClick()
        val results = Host.launchNext(search, SearchResultsPartnersActivity::class.java).get()
        // Waits for a station name from the first page and for the loading dialog to close.
        assertTrue(Host.run(8000) { texts(results).contains("Harbor City 101.5") && Host.openDialog() == null })
        // Exactly one progress dialog has been shown, and it carried the loading text.
        assertEquals(str(R.string.loading), shownProgress().single())
        val list = results.v<ListView>(R.id.stations_list)
        val back = results.v<View>(R.id.search_back)
        val forward = results.v<View>(R.id.search_forward)
        // The first page holds 20 rows; the forward button loads a second page of 2, and back
        // loads the 20 again.
        assertEquals(20, list.adapter.count)
        assertEquals(View.INVISIBLE, back.visibility)

        forward.performClick()
        assertTrue(Host.run(8000) { list.adapter.count == 2 })
        assertEquals(View.VISIBLE, back.visibility)
        assertTrue(Host.run(500) { texts(results).containsAll(listOf("Canal Jazz 95", "Desert Country")) })
        back.performClick()
        assertTrue(Host.run(8000) { list.adapter.count == 20 })

        tap(list, "Valley 94")
        // Choosing a station is expected to show the tuning progress dialog twice.
        assertTrue(Host.run(5000) { shownProgress().count { it == str(R.string.tuning) } == 2 })
        // The player's 3 s start delay and a cold ExoPlayer take a while; one toast: no spurious "try again".
        assertTrue(Host.run(20000) { ShadowToast.getTextOfLatestToast() == str(R.string.playing) })
        // One toast in the whole test means no failure toast came before the playing toast.
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals(null, Host.openDialog())
        assertEquals("Valley 94", app.lastStation.name)
        assertEquals(Host.servers.stream.streamUrl("valley-94"), app.lastStation.streamingUrl)
    }

    @Test
    fun nameWithoutPartnersShowsNoResults() {
        val intent = Intent(app, SearchResultsPartnersActivity::class.java).putExtra("scsearch_string", "XYZ")
        val results = start(SearchResultsPartnersActivity::class.java, intent)
        val noResults = results.v<View>(R.id.no_results)
        assertTrue(Host.run(8000) { noResults.visibility == View.VISIBLE })
        assertEquals(View.INVISIBLE, results.v<View>(R.id.search_forward).visibility)
    }

    @Test
    fun rejectedKeyShowsTheKeyErrorToast() {
        val key = Class.forName("com.obvevia.android.core.util.RBAPIUtil").getDeclaredField("DEV_KEY").apply { isAccessible = true }
        val devKey = key.get(null)
        key.set(null, "WRONG_KEY")
        try {
            val intent = Intent(app, SearchResultsPartnersActivity::class.java).putExtra("scsearch_string", "radio")
            start(SearchResultsPartnersActivity::class.java, intent)
            assertTrue(toastSaid(R.string.response_key_error))
        } finally {
            // The old key is restored even when the assertion fails, since the static field
            // outlives this test.
            key.set(null, devKey)
        }
    }

    /**
     * Shared by both code paths: the screen must finish and start the current-partner screen, and
     * the partner, its station, the last station and the favourites must all be set.
     */
    private fun assertPartnerChosen(screen: Activity) {
        assertTrue(Host.run(8000) { screen.isFinishing })
        val current = Host.launchNext(screen, CurrentPartnerActivity::class.java).get()
        val partner = app.getPartner()
        assertEquals("Old Town Radio", partner.name)
        assertEquals("P110", partner.number)
        assertNotNull(partner.partnerImage)
        val station = Host.servers.stream.streamUrl("old-town-jazz")
        assertEquals(station, app.lastStation.streamingUrl)
        assertTrue((0 until app.favorites.size()).any { app.favorites[it].streamingUrl == station })
        val shown = texts(current)
        assertTrue(shown.toString(), shown.containsAll(listOf("Old Town Radio", "P110", "Old Town Jazz", station)))
        // Four texts exactly: the partner's name, its number, the station name and the stream URL,
        // with nothing else visible.
        assertEquals(4, shown.size)
        assertEquals(View.VISIBLE, current.v<ImageView>(R.id.logo).visibility)
        assertNotNull(current.v<ImageView>(R.id.logo).drawable)
    }

    @Test
    fun typedCodeOpensTheCurrentPartner() {
        val screen = start(EnterPromoCodeActivity::class.java)
        // The surrounding spaces must not stop the code from being accepted.
        screen.v<EditText>(R.id.promo_code).setText(" P110 ")
        screen.v<View>(R.id.button_go).performClick()
        assertPartnerChosen(screen)
    }

    @Test
    fun scannedCodeOpensTheCurrentPartner() {
        // The host's part: a barcode scanner app installed on the device.
        val scanner = ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(scanner)
        // The scan intent has to resolve, so the scanner is registered for the SCAN action with
        // the default category that an implicit activity intent needs.
        shadowOf(app.packageManager).addIntentFilterForActivity(scanner,
            IntentFilter("com.google.zxing.client.android.SCAN").apply { addCategory(Intent.CATEGORY_DEFAULT) })
        val screen = start(EnterPromoCodeActivity::class.java)
        screen.v<View>(R.id.button_scan).performClick()
        val asked = shadowOf(screen).nextStartedActivityForResult
        assertEquals(scanner.packageName, asked.intent.`package`)
        // Delivers the scanner's answer as the result of the request that was just read.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "P110"))
        assertPartnerChosen(screen)
    }

    @Test
    fun emptyUnknownAndCancelledCodesSetNoPartner() {
        val screen = start(EnterPromoCodeActivity::class.java)
        val code = screen.v<EditText>(R.id.promo_code)
        val go = screen.v<View>(R.id.button_go)
        // An empty code is refused at once without a request, so the toast can be read without
        // waiting.
        go.performClick()
        assertEquals(str(R.string.invalid_partner_data), ShadowToast.getTextOfLatestToast())
        // The next toast has the same text, so without this reset toastSaid would pass on the old
        // one.
        ShadowToast.reset()
        code.setText("XYZ")
        go.performClick()
        assertTrue(toastSaid(R.string.invalid_partner_data))
        // A cancelled scan with no data is sent straight to the result handler.
        screen.onActivityResult(0xc0de, Activity.RESULT_CANCELED, null)
        assertEquals(str(R.string.partner_not_found), ShadowToast.getTextOfLatestToast())
        assertEquals("", app.getPartner().name)
        assertFalse(screen.isFinishing)
    }

    @Test
    fun helpShowsItsText() {
        val help = start(HelpActivity::class.java)
        // The shadow records the arguments of the last loadData call.
        val page = shadowOf(help.v<WebView>(R.id.help_webview)).lastLoadData
        assertEquals("text/html", page.mimeType)
        assertTrue(page.data.contains("ObveVia Radio help"))
    }

    @Test
    fun notValidLicenceScreenShowsItsTextAndTheLicenceStaysValid() {
        val screen = start(NotValidLicenseActivity::class.java)
        assertEquals(listOf(str(R.string.license_not_valid)), texts(screen))
        // Opening this screen must not mark the licence as invalid.
        assertTrue(LicenseUtil.isLicenseValid(screen))
    }
}
