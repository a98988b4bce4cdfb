/*
 * Checks station search when Remote Config sends it through the gateway rather than the directory.
 * Remote Config values are written to a temporary file named by a system property, and the runtime
 * switch is then reinitialized. The search screen helpers used here (loaded, names, openResults,
 * genres, alert, directoryDown) come from SearchScreens. startWith must run before any search so
 * the route is fixed. tearDown clears the property, restores the directory URL and resets the
 * runtime, so the next test starts fresh.
 */
package com.obvevia.android.core

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.obvevia.android.core.activity.SearchResultsShoutcastActivity
import com.obvevia.android.core.activity.SearchShoutcastActivity
import com.obvevia.android.core.standin.DirectoryServer
import com.obvevia.android.core.util.ShoutcastProxyAppCheckAuth
import com.obvevia.android.core.util.ShoutcastTransitionConfig
import com.obvevia.android.core.version.VersionType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Issue 7: search through the gateway stand-in when Remote Config turns useShoutcastDirectApi off,
 * with App Check tokens (GP and Kindle), and the Random button. The direct directory is made
 * unreachable in proxy tests, so a result can only have come through the gateway, which refuses
 * requests without an X-Firebase-AppCheck header.
 */
@RunWith(RobolectricTestRunner::class)
class GatewaySearchTest : SearchScreens() {
    /**
     * TemporaryFolder deletes the values files after each test.
     */
    @get:Rule val tmp = TemporaryFolder()
    @Before fun setUp() = Host.setUp()

    /**
     * Undoes both system properties this class or directoryDown may change, then resets the
     * runtime so the next startWith initializes it again.
     */
    @After fun tearDown() {
        System.clearProperty(FILE)
        System.setProperty(DIRECTORY, Host.servers.directory.baseUrl())
        ShoutcastTransitionConfig.resetRemoteConfigRuntimeForTests()
        Host.tearDown()
    }

    @Test
    fun proxyRouteSearchesAndTunesThroughTheGateway() {
        startWith("useShoutcastDirectApi=false")
        directoryDown()
        val search = Robolectric.buildActivity(SearchShoutcastActivity::class.java).setup().get()
        // The genre list must match DirectoryServer.GENRES within the wait; Host.describe is the
        // failure message, showing the screen if it does not.
        assertTrue(Host.describe(search), Host.run(5000) { genres(search) == DirectoryServer.GENRES })
        search.findViewById<EditText>(R.id.search_content_text)!!.setText("weather")
        search.findViewById<View>(R.id.search_content_button)!!.performClick()
        val results = Host.launchNext(search, SearchResultsShoutcastActivity::class.java).get()
        assertEquals(listOf("City Talk FM"), names(loaded(results)))
        // Clicking the first result tunes it; lastStation's stream URL shows that the gateway's
        // answer carried the right stream.
        results.findViewById<ListView>(R.id.stations_list)!!.let { it.performItemClick(it, 0, 0) }
        assertTrue(Host.run(5000) { app.lastStation.name == "City Talk FM" })
        assertEquals(Host.servers.stream.streamUrl("city-talk-fm"), app.lastStation.streamingUrl)
    }

    @Test
    fun kindleVersionGetsItsTokenFromTheGatewayExchange() {
        // Initializing with VersionType.KINDLE_LITE before startWith selects the gateway exchange
        // as the token source.
        ShoutcastProxyAppCheckAuth.initialize(app, VersionType.KINDLE_LITE, false)
        startWith("useShoutcastDirectApi=false")
        directoryDown()
        // Counting tokens before the search lets the assertion require exactly one new token for
        // one search.
        val issued = Host.servers.gateway.issuedTokens().size
        assertEquals(listOf("Blue Harbor FM", "Night Owl Blues"), names(loaded(openResults(3, "Blues"))))
        assertEquals(issued + 1, Host.servers.gateway.issuedTokens().size)
    }

    @Test
    fun withoutTokenTheSearchShowsTechnicalError() {
        // As when App Check could not be set up: no token source.
        ShoutcastProxyAppCheckAuth::class.java.getDeclaredField("tokenProvider").apply { isAccessible = true }.set(null, null)
        // directoryDown is not called here, so the error can only come from the missing token, not
        // from an unreachable directory.
        startWith("useShoutcastDirectApi=false")
        val results = openResults(2, "jazz")
        assertTrue(Host.run(5000) { alert() != null })
        val screen = Host.describe(results)
        assertTrue(screen, screen.contains(results.getString(R.string.technical_error)) && screen.contains("App Check token is missing"))
        assertTrue(names(results).isEmpty())
    }

    @Test
    fun randomButtonFollowsTheFlagAndReturnsStationsOnBothRoutes() {
        startWith()
        val search = Robolectric.buildActivity(SearchShoutcastActivity::class.java).setup().get()
        val random = search.findViewById<View>(R.id.search_random_button)!!
        // startWith() with no values leaves showRandomShoutcastSearch unset, so the button starts
        // invisible.
        assertEquals(View.INVISIBLE, random.visibility)

        // update goes through fetchAndActivate; the visibility changes without recreating the
        // screen, so the listener applies the flag while the screen is open.
        update("showRandomShoutcastSearch=true")
        assertTrue(Host.run(1000) { random.visibility == View.VISIBLE })
        random.performClick()
        val direct = names(loaded(Host.launchNext(search, SearchResultsShoutcastActivity::class.java).get()))
        assertTrue(direct.isNotEmpty())

        // Both flags are given again because each update writes a new file holding only the values
        // passed.
        update("showRandomShoutcastSearch=true", "useShoutcastDirectApi=false")
        directoryDown()
        random.performClick()
        // The gateway is asked for the same page size, so it answers as many stations.
        assertEquals(direct.size, names(loaded(Host.launchNext(search, SearchResultsShoutcastActivity::class.java).get())).size)

        update("showRandomShoutcastSearch=false")
        assertTrue(Host.run(1000) { random.visibility == View.INVISIBLE })
    }

    /** The values file as fetched at app start. */
    private fun startWith(vararg values: String) {
        // Each value becomes one line of a new temporary file; resetting before initializing makes
        // the switch read this file rather than keep an earlier test's values.
        System.setProperty(FILE, tmp.newFile().apply { writeText(values.joinToString("\n")) }.path)
        ShoutcastTransitionConfig.resetRemoteConfigRuntimeForTests()
        ShoutcastTransitionConfig.initializeRemoteConfigRuntimeSwitch()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** New values while the app runs: the update listener picks them up. */
    private fun update(vararg values: String) {
        System.setProperty(FILE, tmp.newFile().apply { writeText(values.joinToString("\n")) }.path)
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
        shadowOf(Looper.getMainLooper()).idle()
    }

    companion object {
        /**
         * Name of the system property that points at the values file.
         */
        const val FILE = "obvevia.remoteConfigFile"
    }
}
